package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for DanmakuFlameMaster, a danmaku renderer not served here: see README.
 */
public interface IDanmakus extends Iterable<BaseDanmaku> {
    void addItem(BaseDanmaku item);

    void clear();
}
