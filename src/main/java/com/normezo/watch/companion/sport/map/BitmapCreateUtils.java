/*
 * Draws a small map marker: a dark grey circle with centred white text, a black outline and a
 * short stem below it, all scaled by screen density.
 */
package com.normezo.watch.companion.sport.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * bitmap 转换工具
 */
public class BitmapCreateUtils {

    /**
     * Values of three digits and above get the smaller size: 99 gives 10, while 100 gives 8.
     */
    public static int getTextSize(int kilomarked) {
        return kilomarked > 99 ? 8 : 10;
    }

    /**
     * 生成带文字的椭圆图片
     */
    public static Bitmap createOvalBitmapWithText(String text, int textSize, float density) {
        final int textSizePX = (int) (textSize * density);
        // Marker diameter in pixels, rounded: density 2 gives (int) 30.5 = 30.
        final int sizePx = (int) (15 * density + 0.5f);

        // The extra height of a sixth of the size holds the stem; with a 30 px size the bitmap is
        // 30 wide and 35 high.
        Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx + sizePx / 6, Bitmap.Config.ARGB_8888);
        Canvas commandCanvas = new Canvas(bitmap);

        /** step 1 draw a grey oval **/
        final Paint commandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        commandPaint.setColor(Color.argb(255, 66, 66, 66));
        // Despite its name, this is the oval's right and bottom edge, inset half a pixel like the
        // left and top edges.
        float radius = sizePx - 0.5f;
        RectF oval = new RectF(0.5f, 0.5f, radius, radius);
        commandCanvas.drawOval(oval, commandPaint);

        /** step 2 draw text on oval **/
        final Paint commandTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        commandTextPaint.setColor(Color.WHITE);
        commandTextPaint.setTextSize(textSizePX);
        commandTextPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fm = commandTextPaint.getFontMetricsInt();
        // This baseline centres the text vertically: fm.top is negative, so subtracting top and
        // bottom places the middle of the glyphs at sizePx/2.
        int y = (sizePx - fm.bottom - fm.top) / 2;
        commandCanvas.drawText(text, sizePx / 2f, y, commandTextPaint);

        /** step 3 draw outline of the oval and a line under it **/
        final Paint commandLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The fill paint is reused as a 1-pixel black stroke for the outline, while the stem uses
        // the new default paint.
        commandPaint.setStrokeWidth(1);
        commandPaint.setStyle(Paint.Style.STROKE);
        commandPaint.setColor(Color.argb(255, 0, 0, 0));
        commandCanvas.drawOval(oval, commandPaint);
        // The stem is a 2-pixel-wide bar centred under the circle, running from the circle's
        // bottom to the bottom of the bitmap.
        commandCanvas.drawRect(sizePx / 2f - 1f, sizePx, sizePx / 2f + 1f,
                sizePx + sizePx / 6, commandLinePaint);
        /** save canvas **/
        commandCanvas.save(Canvas.ALL_SAVE_FLAG);
        commandCanvas.restore();
        return bitmap;
    }
}
