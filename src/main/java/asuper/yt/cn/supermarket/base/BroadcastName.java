/*
 * Holds two constant action strings, details and updateapply, used as broadcast names shared by
 * senders and receivers.
 */
package asuper.yt.cn.supermarket.base;

/**
 * Description: 广播名称
 */
public class BroadcastName {
    public final static String details = "asuper.yt.cn.supermarket.activity.DetailsActivity.details";
    public final static String updateapply = "asuper.yt.cn.supermarket.activity.DetailsActivity.updateapply";
}
