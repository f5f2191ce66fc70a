/*
 * Two int constants for a switch, ON as 1 and OFF as 0, plus a source-only marker annotation.
 */
package com.easefun.polyvsdk.rtmp.core.video;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Flag {
    /**
     * 打开
     */
    public static final int ON = 1;
    /**
     * 关闭
     */
    public static final int OFF = 0;

    @Retention(RetentionPolicy.SOURCE)
    public @interface FlagDef {
    }
}
