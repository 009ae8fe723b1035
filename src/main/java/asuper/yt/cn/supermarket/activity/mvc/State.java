package asuper.yt.cn.supermarket.activity.mvc;

/**
 * 状态标志
 */
public interface State {

}
