/*
 * Provides a text span that paints its characters in white over a rounded badge exactly as wide as
 * the text and as tall as the line.
 */
package com.sellanex.nicm.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/** Draws the spanned text (a count) in white on a rounded red badge. */
public class BadgeBackgroundSpan extends ReplacementSpan {
    /**
     * ARGB with FF alpha, so the badge is fully opaque.
     */
    private static final int BADGE_COLOR = 0xFFE53935;
    private final float radius;

    public BadgeBackgroundSpan(Context context) {
        // An 8 dp corner radius turned into pixels, e.g. 16 px on a screen of density 2.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Reports width only and leaves fm untouched, so the line keeps the text's own height.
        return Math.round(paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        // The paint is shared with the surrounding text, so its colour is saved here and put back
        // at the end.
        int color = paint.getColor();
        paint.setColor(BADGE_COLOR);
        // Same width as getSize measures, from top to bottom of the line.
        canvas.drawRoundRect(new RectF(x, top, x + paint.measureText(text, start, end), bottom), radius, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, start, end, x, y, paint);
        paint.setColor(color);
    }
}
