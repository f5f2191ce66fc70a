/*
 * Draws a drawable inside text as a span, with a choice of vertical placements and extra
 * horizontal space around the image. getSize reserves the width and, when given font metrics, the
 * line height that draw later fills. Both methods read the drawable's current bounds, so the
 * bounds must be set before the span is measured. draw translates the canvas to place the image
 * and restores it afterwards.
 */
package com.easefun.polyvrtmp.danmaku;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class AlignedImageSpan extends ImageSpan {

    public static final int ALIGN_BOTTOM = 0;
    public static final int ALIGN_BASELINE = 1;
    public static final int ALIGN_BASELINE_OFFSET = 2;
    public static final int ALIGN_CENTER = 3;
    /**
     * Only ALIGN_CENTER changes getSize; every other value takes its default branch there.
     */
    private int alignment = ALIGN_BOTTOM;
    private float scale = 1;
    /**
     * -1 means unset. The four-argument constructor sets both paddings and the other constructors
     * set neither, so draw (which tests paddingLeft) and getSize (which tests paddingRight) take
     * matching branches.
     */
    private int paddingLeft = -1;
    private int paddingRight = -1;

    public AlignedImageSpan(Drawable b) {
        super(b);
    }

    public AlignedImageSpan(Drawable b, int alignment) {
        super(b, alignment);
        this.alignment = alignment;
    }

    public AlignedImageSpan(Drawable b, int alignment, float scale) {
        super(b, alignment);
        this.alignment = alignment;
        this.scale = scale;
    }

    public AlignedImageSpan(Drawable b, int alignment, int paddingLeft, int paddingRight) {
        super(b, alignment);
        this.alignment = alignment;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        int transY = 0;
        switch (alignment) {
            case ALIGN_BOTTOM:
                transY = bottom - b.getBounds().bottom;
                break;
            case ALIGN_BASELINE:
                transY = bottom - b.getBounds().bottom - paint.getFontMetricsInt().descent;
                break;
            case ALIGN_BASELINE_OFFSET:
                transY = bottom - b.getBounds().bottom - (paint.getFontMetricsInt().descent - bottom / 4);
                break;
            case ALIGN_CENTER:
                // Centers the image between the top and bottom of the line: top 0, bottom 40 and a
                // bounds bottom of 20 give transY 10.
                transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;
                break;
        }

        // 空出左边的区域
        if (paddingLeft != -1)
            canvas.translate(x + paddingLeft, transY);
        else
            canvas.translate(x + 3 * scale, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        // The width returned below is the bounds' right edge plus side space. With no padding and
        // scale 1, a right edge of 30 gives 36, and draw's 3-pixel shift leaves 3 on each side.
        // Paddings of 4 and 6 give 40.
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        switch (alignment) {
            case ALIGN_CENTER:
                if (fm != null) {
                    //获取字体绘制高度和图片绘制高度
                    Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
                    int fontHeight = pfm.bottom - pfm.top;
                    int drHeight = rect.bottom - rect.top;

                    //获取上下调整距离
                    int top = drHeight / 2 - fontHeight / 4;
                    // The line spans the image height around the baseline, shifted down by a
                    // quarter of the font height. A font height of 40 and an image height of 30
                    // give top 5 and bottom 25, so ascent is -25 and descent is 5.
                    int bottom = drHeight / 2 + fontHeight / 4;
                    fm.ascent = -bottom;
                    fm.top = -bottom;
                    fm.bottom = top;
                    fm.descent = top;
                }
                break;
            default:
                if (fm != null) {
                    // Reserves exactly the image height above the baseline and nothing below it.
                    fm.ascent = -rect.bottom;
                    fm.descent = 0;

                    fm.top = fm.ascent;
                    fm.bottom = 0;
                }
                break;
        }

        // 空出右边的区域
        if (paddingRight == -1)
            return rect.right + (int) (3 * scale * 2);
        else
            return rect.right + paddingRight + paddingLeft;
    }
}
