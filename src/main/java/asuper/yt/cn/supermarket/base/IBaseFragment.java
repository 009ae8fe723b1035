/*
 * Declares fragment hooks: a layout id, view setup and business start.
 */
package asuper.yt.cn.supermarket.base;

import android.content.Context;
import android.view.View;

public interface IBaseFragment {
    int bindLayout();
    void initView(final View view);
    void doBusiness(Context mContext);

}
