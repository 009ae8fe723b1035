/*
 * Edits one account setting, or hands clients to another employee, as chosen by the int extra
 * "type". initView picks the title, the visible input group and the prefilled value. submit builds
 * the request for the same type, and after the model reports success, saved writes the new value
 * back to the local copies. The type is read once and both switches must agree case by case, since
 * any id other than the four account ids falls to the transfer branch. The recipient arrives later
 * as a TransmitVO on the EventBus, so the register in initView is paired with the unregister in
 * destroy.
 */
package asuper.yt.cn.supermarket.activity;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.model.SecondaryAccountModel;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;
import asuper.yt.cn.supermarket.base.BaseActivity;
import asuper.yt.cn.supermarket.common.ActionBarManager;
import asuper.yt.cn.supermarket.entity.TransmitVO;
import asuper.yt.cn.supermarket.tools.ToolAlert;
import asuper.yt.cn.supermarket.tools.ToolFile;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

/**
 * 账户子页面：按 "type"（AccountActivity 的控件 id 或侧滑菜单项 id）修改姓名、手机号、金融账户、密码，或移交客户
 */
public class AccountSecondaryActivity extends BaseActivity {

    /**
     * A missing extra yields 0, which matches none of the four resource-id cases, so both switches
     * take the transfer branch.
     */
    private int type;
    private EditText input;
    private EditText oldPwd;
    private EditText newPwd;
    private TextView transmitPeople;
    /**
     * TransmitPeopleInfosActivity 选中的接收人
     */
    private TransmitVO transmitVO;
    /**
     * 提交的新值，成功后写回本地
     */
    private String value;
    private SecondaryAccountModel model;

    @Override
    public int bindLayout() {
        // onComplete runs for each request result. Only a success whose msg is "final" counts as
        // saved; any other result just stops the spinner.
        model = new SecondaryAccountModel(this, new ModelImpl.DataRequestCallback() {
            @Override
            public void onComplete(String msg, boolean isSuccess) {
                switchInnerProgressBar(false);
                // 失败时 JSONHandler 已提示后台的 errorMessage
                if (isSuccess && "final".equals(msg)) {
                    saved();
                }
            }
        });
        return R.layout.activity_account_secondary;
    }

    @Override
    public void initView(View view) {
        type = getIntent().getIntExtra("type", 0);
        input = (EditText) view.findViewById(R.id.account_secondary_input);
        oldPwd = (EditText) view.findViewById(R.id.account_secondary_old_pwd);
        newPwd = (EditText) view.findViewById(R.id.account_secondary_new_pwd);
        transmitPeople = (TextView) view.findViewById(R.id.account_secondary_transmit_people);
        String title;
        // 按类型显示的输入区域
        View shown = input;
        switch (type) {
            case R.id.userName:
                title = "修改姓名";
                input.setText(Config.NAME);
                break;
            case R.id.userPhone:
                title = "修改手机号";
                input.setInputType(InputType.TYPE_CLASS_PHONE);
                input.setText(Config.PHONE);
                break;
            case R.id.finacial_account:
                title = "金融账户";
                input.setText(MApplication.gainData("mFinanceAccount"));
                break;
            case R.id.modifyPwd:
                title = "修改密码";
                shown = view.findViewById(R.id.account_secondary_pwd_group);
                break;
            default:
                // transmit，以及侧滑菜单中其余的菜单项（nav_over）
                title = "移交客户";
                shown = view.findViewById(R.id.account_secondary_transmit_group);
                break;
        }
        ActionBarManager.initBackToolbar(this, title);
        shown.setVisibility(View.VISIBLE);
        // The hint is set even when the text box is not the visible group.
        input.setHint(title);
        view.findViewById(R.id.account_secondary_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOperation().forward(TransmitPeopleInfosActivity.class);
            }
        });
        view.findViewById(R.id.account_secondary_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // onEvent can only be delivered after this registration, so a recipient picked on
        // TransmitPeopleInfosActivity reaches this screen while it is registered.
        EventBus.getDefault().register(this);
    }

    /**
     * 选择移交人员页面点选的人员
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TransmitVO vo) {
        transmitVO = vo;
        // The recipient is shown as name and phone separated by two spaces; the picked object is
        // kept for submit.
        transmitPeople.setText(vo.employeeName + "  " + vo.employeePhonenumber);
    }

    private void submit() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("employeeId", MApplication.gainData("userId"));
        // The text box value is trimmed, so an entry of only spaces becomes "" and fails the check
        // below.
        value = input.getText().toString().trim();
        switch (type) {
            case R.id.userName:
                params.put("url", Config.URL_UPDATE_NAME);
                params.put("employeeName", value);
                break;
            case R.id.userPhone:
                params.put("url", Config.URL_UPDATE_PHONE);
                params.put("employeePhonenumber", value);
                break;
            case R.id.finacial_account:
                params.put("url", Config.URL_UPDATE_FINANCE_ACCOUNT);
                params.put("financeAccount", value);
                break;
            case R.id.modifyPwd:
                // For a password change, value becomes "" when the old password is empty, so the
                // shared empty check also rejects a missing old password. The new password is
                // taken untrimmed. For example, old "" and new "abc" gives value "" and shows
                // 请填写完整.
                value = oldPwd.getText().toString().isEmpty() ? "" : newPwd.getText().toString();
                params.put("url", Config.URL_UPDATE_PASSWORD);
                params.put("oldPassword", oldPwd.getText().toString());
                params.put("newPassword", value);
                break;
            default:
                if (transmitVO == null) {
                    ToolAlert.toastError(this, "请选择移交人员");
                    return;
                }
                // value holds the recipient id as text only so the empty check passes; the request
                // sends the raw userId.
                value = String.valueOf(transmitVO.userId);
                params.put("url", Config.URL_TRANSMIT);
                params.put("transmitEmployeeId", transmitVO.userId);
                break;
        }
        if (value.isEmpty()) {
            ToolAlert.toastError(this, "请填写完整");
            return;
        }
        // The spinner shown here is hidden in onComplete, whether the request succeeded or failed.
        switchInnerProgressBar(true);
        model.requestData(params);
    }

    /**
     * 后台保存成功：更新本地信息，账户页和侧滑菜单头部随之显示
     */
    private void saved() {
        switch (type) {
            case R.id.userName:
                Config.NAME = value;
                break;
            case R.id.userPhone:
                Config.PHONE = value;
                break;
            case R.id.finacial_account:
                // Only the finance account is persisted through saveGlobalData. Name and phone
                // stay in the Config statics, where the account page and menu header read them.
                MApplication.assignData("mFinanceAccount", value);
                MApplication.saveGlobalData();
                break;
            case R.id.modifyPwd:
                Map<String, String> map = new HashMap<String, String>();
                map.put("password", value);
                // Writes only the "password" key into the "login" preferences that LoginActivity
                // uses to prefill its fields.
                ToolFile.writeShrePerface(this, "login", map);
                break;
            default:
                // A transfer keeps nothing locally; the success toast and finish still follow.
                break;
        }
        ToolAlert.toastSuccess(this, "操作成功");
        finish();
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {
        // Unregistering here matches the register in initView; the model is released afterwards.
        EventBus.getDefault().unregister(this);
        model.destroy();
    }
}
