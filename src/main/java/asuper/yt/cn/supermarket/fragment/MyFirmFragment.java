/*
 * Shows the user's expansion counts. bindLayout creates the model with a callback, initView finds
 * the two count labels and the row container, and doBusiness sends one request with empty
 * parameters. On success the callback passes the model's state to setView, which fills both labels
 * and builds one inflated row per monthly entry. On failure it shows the message as a toast
 * instead.
 */
package asuper.yt.cn.supermarket.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.model.MyFirmModel;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;
import asuper.yt.cn.supermarket.base.BaseFragmentV4;
import asuper.yt.cn.supermarket.entity.FirmAccount;
import asuper.yt.cn.supermarket.tools.ToolAlert;

import java.util.HashMap;

/**
 * 我的业绩：本月、累计拓展家数和每月家数
 */
public class MyFirmFragment extends BaseFragmentV4 {
    private MyFirmModel model;
    private TextView devCountMonth;
    private TextView devCountTotal;
    private LinearLayout firmList;

    @Override
    public int bindLayout() {
        // The callback reads the model's state only on success, and that state may be null, which
        // setView ignores.
        model = new MyFirmModel(this, new ModelImpl.DataRequestCallback() {
            @Override
            public void onComplete(String msg, boolean isSuccess) {
                if (isSuccess) {
                    setView(model.getState());
                } else {
                    ToolAlert.toastError(getContext(), msg);
                }
            }
        });
        return R.layout.fragment_my_firm;
    }

    @Override
    public void initView(View view) {
        devCountMonth = (TextView) view.findViewById(R.id.devCountMonth);
        devCountTotal = (TextView) view.findViewById(R.id.devCountTotal);
        firmList = (LinearLayout) view.findViewById(R.id.firm_list);
    }

    @Override
    public void doBusiness(Context mContext) {
        model.requestData(new HashMap<String, Object>());
    }

    /**
     * 返回中没有resultObject时model的状态为null，不显示
     */
    private void setView(FirmAccount account) {
        if (account == null) {
            return;
        }
        devCountMonth.setText(account.getDevCountMonth() + "家");
        devCountTotal.setText(account.getDevCountTotal() + "家");
        // Clearing first means a repeated successful response replaces the rows instead of
        // appending a second copy.
        firmList.removeAllViews();
        // A null monthly list still leaves both totals shown and an empty list.
        if (account.getData() != null) {
            for (FirmAccount.Firm firm : account.getData()) {
                // The list is passed as parent with attachToRoot false, so the row gets the
                // container's layout params and is attached only once, by addView.
                View row = LayoutInflater.from(getContext()).inflate(R.layout.item_my_firm, firmList, false);
                ((TextView) row.findViewById(R.id.firm_month)).setText(firm.getMonth());
                ((TextView) row.findViewById(R.id.firm_num)).setText(firm.getSysNumber() + "家");
                firmList.addView(row);
            }
        }
    }
}
