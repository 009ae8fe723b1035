package asuper.yt.cn.supermarket.activity.mvc;

import android.content.Context;

/**
 * Controller接口
 */
public interface Controller {

    /**
     * 供Model调用的context
     *
     * @return
     */
    Context getContext();


}
