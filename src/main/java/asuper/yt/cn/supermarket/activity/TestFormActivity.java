/*
 * Loads a test layout, looks up four FormCombineItemView widgets by their ids and disables the
 * first one; it loads no data and does no lifecycle work.
 */
package asuper.yt.cn.supermarket.activity;

import android.content.Context;
import android.view.View;

import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.base.BaseActivity;
import asuper.yt.cn.supermarket.view.FormCombineItemView;

public class TestFormActivity extends BaseActivity {
    private FormCombineItemView input;
    private FormCombineItemView input_l;
    private FormCombineItemView check;
    private FormCombineItemView spinner;
    @Override
    public int bindLayout() {
        return R.layout.layout_test;
    }

    @Override
    public void initView(View view) {
        // The widgets are found through the root view that initView receives rather than through
        // the activity.
        input = (FormCombineItemView) view.findViewById(R.id.test_input);
        input_l = (FormCombineItemView) view.findViewById(R.id.test_input_l);
        check = (FormCombineItemView) view.findViewById(R.id.test_input_check);
        spinner = (FormCombineItemView) view.findViewById(R.id.test_input_spinner);
        input.disable();
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }
}
