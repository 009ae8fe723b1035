/*
 * Declares activity hooks: a layout id, view setup, business start, resume and teardown.
 */
package asuper.yt.cn.supermarket.base;

import android.content.Context;
import android.view.View;

public interface IBaseActivity {
    int bindLayout();

    void initView(View view);

    void doBusiness(Context mContext);

    void resume();

    void destroy();
}
