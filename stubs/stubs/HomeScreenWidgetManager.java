// Stand-in for the home screen's side of AppWidgetManager, the part that Robolectric's shadow
// leaves out: an update by provider redraws each placed widget of it, a partial update adds to the
// system's copy of a widget, and a widget can be removed.
package stubs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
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

    @Implementation
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        // The system keeps a copy, as Android's binder hands it one.
        super.updateAppWidget(appWidgetId, new RemoteViews(views));
    }

    /**
     * Ignored before a full update, as Android documents; else the system's copy takes the changes
     * and the home screen applies them to the widget it shows.
     */
    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews held = ReflectionHelpers.getField(widgetInfos().get(appWidgetId), "lastRemoteViews");
            if (held == null) continue;
            held.mergeRemoteViews(views);
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    /**
     * Only drops the record, unlike Android, where deleting a widget sends its provider
     * ACTION_APPWIDGET_DELETED.
     */
    public void removeWidget(int appWidgetId) {
        widgetInfos().remove(appWidgetId);
    }

    private Map<Integer, ?> widgetInfos() {
        return ReflectionHelpers.getField(this, "widgetInfos");
    }
}
