package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for DanmakuFlameMaster, a danmaku renderer not served here: see README.
 * One danmaku: its text and looks, and its size once measured.
 */
public class BaseDanmaku {
    public CharSequence text;
    public int padding;
    public byte priority;
    public float textSize;
    public int textColor;
    public float paintWidth;
    public float paintHeight;
    private long time;

    public void setTime(long time) {
        this.time = time;
    }
}
