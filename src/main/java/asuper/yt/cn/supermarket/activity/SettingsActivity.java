/*
 * Binds three stored settings to two switches and a text field, and adds a button that opens the
 * server address screen. Each listener writes the new value to ToolPreference and applies it to
 * the running app at once: capture through MApplication.enableGlobalCapture, the attachment
 * options through Config's static fields. Values are read from ToolPreference only in initView.
 */
package asuper.yt.cn.supermarket.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.base.BaseActivity;
import asuper.yt.cn.supermarket.common.ActionBarManager;
import asuper.yt.cn.supermarket.tools.ToolPreference;

/**
 * 设置：崩溃捕获、自动填充附件及其路径，服务器地址入口。改动即时写入配置并生效
 */
public class SettingsActivity extends BaseActivity {

    @Override
    public int bindLayout() {
        return R.layout.activity_settings;
    }

    @Override
    public void initView(View view) {
        ActionBarManager.initBackToolbar(this, "设置");
        Switch capture = (Switch) view.findViewById(R.id.settings_global_capture);
        // setChecked runs before the listener is attached, so showing the stored value neither
        // writes it back nor calls enableGlobalCapture again.
        capture.setChecked(ToolPreference.get().getBoolean("global_capture"));
        capture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ToolPreference.get().putBoolean("global_capture", isChecked);
                MApplication.enableGlobalCapture(isChecked);
            }
        });
        Switch autoFill = (Switch) view.findViewById(R.id.settings_auto_fill);
        // Set before its listener for the same reason, so opening the screen leaves Config
        // untouched.
        autoFill.setChecked(ToolPreference.get().getBoolean("auto_fill_attachment"));
        autoFill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ToolPreference.get().putBoolean("auto_fill_attachment", isChecked);
                Config.isAutoFillAttachment = isChecked;
            }
        });
        EditText path = (EditText) view.findViewById(R.id.settings_auto_fill_path);
        // The text is set before the watcher is added, so loading the stored path triggers no
        // save.
        path.setText(ToolPreference.get().getString("auto_fill_attachment_path"));
        path.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves on every keystroke, so a half-typed path is already live in Config; an
                // emptied field stores an empty path.
                ToolPreference.get().putString("auto_fill_attachment_path", s.toString());
                Config.autoFillAttachmentPath = s.toString();
            }
        });
        view.findViewById(R.id.settings_ip_config).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the activity's lazily made Operation.
                getOperation().forward(IPConfigActivity.class);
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
