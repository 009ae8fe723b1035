package asuper.yt.cn.supermarket.activity.mvc;

import java.util.HashMap;

/**
 * Model接口<br>
 * Model本身是持有Controller的
 */
public interface Model<T> {

    /**
     * 获取Model持有的State
     *
     * @return
     */
    T getState();

    /**
     * 完成后续业务
     *
     * @param param
     */
    void requestData(HashMap<String, Object> param);

}
