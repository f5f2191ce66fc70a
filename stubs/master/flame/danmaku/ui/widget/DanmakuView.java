/*
 * Calls only the callback's prepared, and does so inside prepare itself, while the library calls
 * it later from its drawing thread and also reports timer updates and shown danmakus.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Stand-in for DanmakuFlameMaster, a danmaku renderer not served here: see README.
 * It keeps the danmakus added after prepare, sizes each through the context's cache stuffer and
 * draws each on its own row, from the top; it neither scrolls nor drops them until released.
 */
public class DanmakuView extends View implements IDanmakuView {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback callback;
    private DanmakuContext context;
    private IDanmakus danmakus;
    private long startTime = -1;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * FPS display is ignored here, unlike the library.
     */
    @Override
    public void showFPS(boolean show) {
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        this.context = context;
        danmakus = parser.getDanmakus();
        if (callback != null) {
            callback.prepared();
        }
    }

    @Override
    public void start() {
        startTime = SystemClock.uptimeMillis();
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        if (danmakus == null) {
            return;
        }
        context.cacheStuffer.measure(item, paintFor(item), false);
        danmakus.addItem(item);
        postInvalidate();
    }

    private TextPaint paintFor(BaseDanmaku item) {
        paint.setTextSize(item.textSize);
        paint.setColor(item.textColor);
        return paint;
    }

    @Override
    public long getCurrentTime() {
        return startTime < 0 ? 0 : SystemClock.uptimeMillis() - startTime;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void release() {
        if (danmakus != null) {
            for (BaseDanmaku item : danmakus) {
                if (context.cacheStufferProxy != null) {
                    context.cacheStufferProxy.releaseResource(item);
                }
            }
            danmakus.clear();
            danmakus = null;
        }
        startTime = -1;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (danmakus == null) {
            return;
        }
        float top = 0;
        for (BaseDanmaku item : danmakus) {
            context.cacheStuffer.drawDanmaku(item, canvas, 0, top, paintFor(item));
            top += item.paintHeight;
        }
    }
}
