/*
 * Supplies the current moment as a new Date on each call.
 */
package asuper.yt.cn.supermarket.tools;

import java.util.Date;

/**
 * 日期时间。
 */
public class ToolDateTime {

    public static Date gainCurrentDate() {
        return new Date();
    }
}
