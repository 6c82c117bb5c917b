// Stand-in for the home screen's side of AppWidgetManager, the part that Robolectric's shadow
// leaves out: an update by provider redraws each placed widget of it, and a widget can be removed.
package stubs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@Implements(AppWidgetManager.class)
public class HomeScreenWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    public void removeWidget(int appWidgetId) {
        ReflectionHelpers.<Map<Integer, ?>>getField(this, "widgetInfos").remove(appWidgetId);
    }
}
