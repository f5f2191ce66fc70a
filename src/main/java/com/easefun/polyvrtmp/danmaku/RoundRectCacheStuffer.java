package com.easefun.polyvrtmp.danmaku;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;

/**
 * Fills a rounded rectangle of one fixed color as each item's background; radius, padding and
 * offset are fixed at construction.
 */
public class RoundRectCacheStuffer extends SpannedCacheStuffer {

    private int color;//圆角背景色
    private float radius;//半径
    private float padding;//左右间隔
    private float offset;//留白
    private final Paint paint = new Paint();

    public RoundRectCacheStuffer(int color, float radius, float padding, float offset) {
        this.color = color;
        this.radius = radius;
        this.padding = padding;
        this.offset = offset;
    }

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        // Set before the super call so the call already sees the padding; any padding given earlier,
        // such as the 0 from addDanmaku, is overwritten.
        danmaku.padding = (int) padding;
        super.measure(danmaku, paint, fromWorkerThread);
    }

    @Override
    public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
        // The one Paint is reused for every draw, so both settings are applied again each time.
        paint.setAntiAlias(true);
        paint.setColor(color);
        // Inset by offset on all four sides: left 10, offset 2 and danmaku.paintWidth 100 give a rectangle
        // from x 12 to 108.
        canvas.drawRoundRect(new RectF(left + offset, top + offset, left + danmaku.paintWidth - offset, top + danmaku.paintHeight - offset),
                radius, radius, paint);
    }

    /**
     * Left empty, so this overload draws nothing.
     */
    @Override
    public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {

    }
}
