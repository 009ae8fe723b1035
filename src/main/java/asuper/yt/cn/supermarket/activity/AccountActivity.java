/*
 * Shows the signed-in user's phone, name and COMPANYID_HOME value from Config and routes taps on
 * the account rows. Each row opens AccountSecondaryActivity with the tapped view id as its "type"
 * parameter. The exit button asks for confirmation, then posts a logout request to the server.
 * Only when the server reports success are the saved credentials blanked, LoginActivity opened and
 * this screen closed.
 */
package asuper.yt.cn.supermarket.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.base.BaseActivity;
import asuper.yt.cn.supermarket.common.ActionBarManager;
import asuper.yt.cn.supermarket.https.JSONHandler;
import asuper.yt.cn.supermarket.tools.ToolAlert;
import asuper.yt.cn.supermarket.tools.ToolFile;
import asuper.yt.cn.supermarket.tools.ToolHTTP;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountActivity extends BaseActivity implements View.OnClickListener {

    private Button btnQxit;
    private TextView userPhone;
    private TextView userName;
    /**
     * Gets no click listener, so it only displays the company value and tapping it does nothing.
     */
    private TextView COMPANYID_HOME;
    private TextView userTransmit;
    private TextView userFinacialAccount;
    private TextView userModifyPwd;

    @Override
    public int bindLayout() {
        return R.layout.activity_account;
    }

    @Override
    public void initView(View view) {
        btnQxit = ((Button) view.findViewById(R.id.btnQxit));
        userName = ((TextView) view.findViewById(R.id.userName));
        // Every view registered here except btnQxit falls into onClick's default branch, so a new
        // row only needs a listener and a layout id to reach AccountSecondaryActivity.
        userName.setOnClickListener(this);
        userPhone = ((TextView) view.findViewById(R.id.userPhone));
        userPhone.setOnClickListener(this);
        COMPANYID_HOME = ((TextView) view.findViewById(R.id.COMPANYID_HOME));

        userTransmit = (TextView) view.findViewById(R.id.transmit);
        userTransmit.setOnClickListener(this);
        userFinacialAccount = (TextView) view.findViewById(R.id.finacial_account);
        userFinacialAccount.setOnClickListener(this);
        userModifyPwd = (TextView) view.findViewById(R.id.modifyPwd);
        userModifyPwd.setOnClickListener(this);
        ActionBarManager.initBackToolbar(this, "我的");
        btnQxit.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        // Config's static values are read afresh on every call, which is why resume can simply
        // call this method again.
        userPhone.setText(Config.PHONE);
        userName.setText(Config.NAME);
        COMPANYID_HOME.setText(Config.COMPANYID_HOME);
    }

    @Override
    public void resume() {
        // Back from AccountSecondaryActivity, show the values it may have changed.
        doBusiness(this);
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnQxit:
                ToolAlert.dialog(getContext(), getContext().getResources().getDrawable(R.mipmap.logo_xiaochao), "警告", "退出登录！", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        // The value stored under "login" in the "login" preferences is sent to
                        // identify which account the server should log out.
                        map.put("login", ToolFile.readShrePerface(getContext(),"login").get("login"));
                        ToolHTTP.post(getContext(), Config.CLIENT_URL + "app/sys/logout.htm", map, new JSONHandler() {
                            @Override
                            public void success(JSONObject response) {
                                // A missing or false "success" flag counts as failure, so the
                                // local credentials stay saved.
                                if (response.optBoolean("success")) {
                                    Map<String,String> map=new HashMap<String,String>();
                                    map.put("login", "");
                                    map.put("password", "");
                                    // Overwriting both keys with empty strings leaves no saved
                                    // login or password for the next sign-in.
                                    ToolFile.writeShrePerface(getContext(), "login",map);
                                    getOperation().forward(LoginActivity.class);
                                    // Finishing after the forward removes this screen, so going
                                    // back from LoginActivity does not return to a logged-out
                                    // account page.
                                    finish();
                                } else {
                                    // The user stays on this screen and sees the server's "errMsg"
                                    // text.
                                    MApplication.getToast().showErrorToast(response.optString("errMsg"));
                                }
                            }
                            @Override
                            public void failure(int statusCode, String content, Throwable error) {
                            }
                            @Override
                            public void succError() {
                            }
                        });
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                break;
            default:
                // The tapped view's id is passed as "type", so with R.id.modifyPwd the secondary
                // screen receives that id and can tell which row was chosen.
                getOperation().addParameter("type", view.getId());
                getOperation().forward(AccountSecondaryActivity.class);
                break;
        }
    }
}
