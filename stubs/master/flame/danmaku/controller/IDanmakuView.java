/*
 * Only part of the library's IDanmakuView, which also has pause.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Stand-in for DanmakuFlameMaster, a danmaku renderer not served here: see README.
 */
public interface IDanmakuView {
    void showFPS(boolean show);

    void enableDanmakuDrawingCache(boolean enable);

    void setCallback(DrawHandler.Callback callback);

    void prepare(BaseDanmakuParser parser, DanmakuContext context);

    void start();

    void addDanmaku(BaseDanmaku item);

    long getCurrentTime();

    void show();

    void hide();

    void release();
}
