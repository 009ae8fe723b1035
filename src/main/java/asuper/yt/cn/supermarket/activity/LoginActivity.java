/*
 * Signs the user in: submit posts the account and password to the login path. On an accepted
 * response, the handler stores the user and company ids and the finance account in MApplication's
 * saved data, and the name, phone and company name in Config statics. It then writes the
 * credentials to the "login" preferences and opens NewScreenActivity. doBusiness prefills both
 * fields from those same preferences, which AccountSecondaryActivity also updates after a password
 * change.
 */
package asuper.yt.cn.supermarket.activity;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.base.BaseActivity;
import asuper.yt.cn.supermarket.common.ActionBarManager;
import asuper.yt.cn.supermarket.https.ModelJSONHandler;
import asuper.yt.cn.supermarket.tools.ToolAlert;
import asuper.yt.cn.supermarket.tools.ToolFile;
import asuper.yt.cn.supermarket.tools.ToolHTTP;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录：账号和密码提交后台，成功后保存用户信息并进入主界面
 */
public class LoginActivity extends BaseActivity {

    private EditText login;
    private EditText password;

    @Override
    public int bindLayout() {
        return R.layout.activity_login;
    }

    @Override
    public void initView(View view) {
        ActionBarManager.initTitleToolbar(this, "登录");
        login = (EditText) view.findViewById(R.id.login_name);
        password = (EditText) view.findViewById(R.id.login_password);
        view.findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        // 上次登录保存的账号密码（退出登录后为空）
        Map<String, ?> saved = ToolFile.readShrePerface(this, "login");
        // Each key is checked separately, so a stored account with no stored password still fills
        // the account field.
        if (saved.get("login") != null) {
            login.setText(saved.get("login").toString());
        }
        if (saved.get("password") != null) {
            password.setText(saved.get("password").toString());
        }
    }

    private void submit() {
        final String name = login.getText().toString().trim();
        // The account is trimmed but the password is not, so spaces typed in the password are sent
        // and saved as-is.
        final String pwd = password.getText().toString();
        if (name.isEmpty() || pwd.isEmpty()) {
            ToolAlert.toastError(this, "请输入账号和密码");
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("login", name);
        params.put("password", pwd);
        switchInnerProgressBar(true);
        ToolHTTP.post(this, Config.CLIENT_URL + Config.URL_LOGIN, params, new ModelJSONHandler() {
            @Override
            public boolean avaliable() {
                // Tells the handler whether the activity still exists, checked against
                // isDestroyed.
                return !LoginActivity.this.isDestroyed();
            }

            @Override
            public void success(JSONObject response) {
                switchInnerProgressBar(false);
                JSONObject res = response.optJSONObject("resultObject");
                // A response marked successful but with no resultObject is treated as a failure
                // too, showing errorMessage or 登录失败 by default.
                if (!response.optBoolean("success") || res == null) {
                    ToolAlert.toastError(getContext(), response.optString("errorMessage", "登录失败"));
                    return;
                }
                MApplication.assignData("userId", res.optString("userId"));
                MApplication.assignData("companyId", res.optString("companyId"));
                // 未绑定金融账户时不存值，主界面显示“未绑定金融账户”
                String account = res.optString("financeAccount");
                if (account.isEmpty()) {
                    // The key is removed rather than set to "", so a missing key is what marks the
                    // account as unbound.
                    MApplication.removeData("mFinanceAccount");
                } else {
                    MApplication.assignData("mFinanceAccount", account);
                }
                // This persists the assignments above in one save; the Config fields set next are
                // memory only.
                MApplication.saveGlobalData();
                Config.NAME = res.optString("employeeName");
                Config.PHONE = res.optString("employeePhonenumber");
                Config.COMPANYID_HOME = res.optString("companyName");
                Map<String, String> user = new HashMap<String, String>();
                user.put("login", name);
                user.put("password", pwd);
                ToolFile.writeShrePerface(getContext(), "login", user);
                // finish removes the login screen, so Back from the main screen does not return
                // here.
                getOperation().forward(NewScreenActivity.class);
                finish();
            }

            @Override
            public void failure(int statusCode, String responseBody, Throwable error) {
                switchInnerProgressBar(false);
            }

            @Override
            public void succError() {
                // 密码错误等：JSONHandler 已提示后台的 errorMessage
                switchInnerProgressBar(false);
            }
        });
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }
}
