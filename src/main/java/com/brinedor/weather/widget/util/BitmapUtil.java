/*
 * Bitmap helpers: decoding a file, a plain box blur over ARGB pixel arrays, and rendering one line
 * of text into a bitmap sized to fit it.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class BitmapUtil {

    /**
     * Null when the file is missing or not a picture.
     */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Box blur: each pixel becomes the mean of the square of the given radius around it. Null in,
     * null out.
     */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] blurred = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges, so it holds fewer pixels there: with radius
                // 1, a corner pixel averages 4 pixels and an inner one 9. Each pixel costs (2r+1)²
                // reads.
                for (int j = Math.max(0, y - radius); j <= Math.min(height - 1, y + radius); j++) {
                    for (int i = Math.max(0, x - radius); i <= Math.min(width - 1, x + radius); i++) {
                        int color = pixels[j * width + i];
                        // The unsigned shift keeps alpha in 0..255; a signed shift would make it
                        // negative for alpha 128 and above.
                        a += color >>> 24;
                        r += (color >> 16) & 0xff;
                        g += (color >> 8) & 0xff;
                        b += color & 0xff;
                        count++;
                    }
                }
                // Each channel mean is truncated by integer division; count is at least 1 whenever
                // radius is not negative, because the pixel is inside its own window.
                blurred[y * width + x] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
            }
        }
        return Bitmap.createBitmap(blurred, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Draws the text on a bitmap just large enough for it.
     */
    public static Bitmap createTextBitmap(Context context, String text, Typeface typeface, int size, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(size);
        paint.setColor(color);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Both sizes are kept at 1 or more because Bitmap.createBitmap rejects a zero size, which
        // an empty text would give.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, metrics.descent - metrics.ascent);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Ascent is negative, so the baseline at -ascent puts the text's top at row 0: ascent -28
        // and descent 7 give a 35-pixel-high bitmap with its baseline at row 28.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
