/*
 * Lets the user override the API base address and the image host. Each value is stored in
 * preferences under the two keys and written into the matching Config field, so requests built
 * from Config afterwards use it. The fields start with the saved value, or with Config's current
 * value when nothing is saved.
 */
package asuper.yt.cn.supermarket.activity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.base.BaseActivity;
import asuper.yt.cn.supermarket.tools.ToolPreference;

public class IPConfigActivity extends BaseActivity {

    public final static String KEY_HOST_PREF = "key_host_pref";
    public final static String KEY_IMG_HOST_PREF = "key_img_host_pref";

    private EditText host, imgHost;
    private Button confirm,recover;

    @Override
    public int bindLayout() {
        return R.layout.activity_ip_config;
    }

    @Override
    public void initView(View view) {
        enableToolBar(false);
        host = (EditText) view.findViewById(R.id.ip_config_host);
        imgHost = (EditText) view.findViewById(R.id.ip_config_img_host);
        confirm = (Button) view.findViewById(R.id.ip_config_confirm);
        recover=(Button)view.findViewById(R.id.ip_config_recover);

        String hostValue = ToolPreference.get().getString(KEY_HOST_PREF);
        String imgHostValue = ToolPreference.get().getString(KEY_IMG_HOST_PREF);

        // A null or empty saved value falls back to the address currently in Config.
        if (hostValue == null || hostValue.isEmpty()) {
            host.setText(Config.CLIENT_URL);
        } else {
            host.setText(hostValue);
        }

        if (imgHostValue == null || imgHostValue.isEmpty()) {
            imgHost.setText(Config.URL_IMG);
        } else {
            imgHost.setText(imgHostValue);
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field leaves both the stored and the live value unchanged; only
                // non-empty text is saved and applied.
                if(!"".equals(host.getText().toString())) {
                    ToolPreference.get().putString(KEY_HOST_PREF, host.getText().toString());
                    Config.CLIENT_URL = host.getText().toString();
                }
                if(!"".equals(imgHost.getText().toString())) {
                    ToolPreference.get().putString(KEY_IMG_HOST_PREF, imgHost.getText().toString());
                    Config.URL_IMG = imgHost.getText().toString();
                }
                finish();
            }
        });

        recover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores both defaults by writing them into preferences, not by clearing the
                // keys, so later reads find the default addresses.
                ToolPreference.get().putString(KEY_HOST_PREF, Config.DEFAULT_CLIENT_URL);
                Config.CLIENT_URL = Config.DEFAULT_CLIENT_URL;
                ToolPreference.get().putString(KEY_IMG_HOST_PREF, Config.DEFAULT_URL_IMG);
                Config.URL_IMG = Config.DEFAULT_URL_IMG;
                finish();
            }
        });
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
