/*
 * Screen for reassigning a client's follow-up employee. initView shows the first previous follower
 * from the historicalPersonnel extra and loads page 1 of the company phone list into the adapter.
 * doBusiness lists every previous follower when there are several and records which phone entry is
 * tapped. The phone header shows or hides the list, and OK posts the chosen employee with the
 * current user and the franchisee number, closing the screen on success.
 */
package asuper.yt.cn.supermarket.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.model.PhoneListMode;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;
import asuper.yt.cn.supermarket.base.BaseActivity;
import asuper.yt.cn.supermarket.base.BaseAdapter;
import asuper.yt.cn.supermarket.common.ActionBarManager;
import asuper.yt.cn.supermarket.entity.Phone;
import asuper.yt.cn.supermarket.https.JSONHandler;
import asuper.yt.cn.supermarket.tools.ToolAlert;
import asuper.yt.cn.supermarket.tools.ToolHTTP;
import asuper.yt.cn.supermarket.view.RadioGroupEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditEmployeeActivity extends BaseActivity implements View.OnClickListener {
    private ListView mListView;
    private MyAdapter adapter;
    private TextView tvName;
    private TextView employeeName;
    private ImageView imgRight;
    private RadioGroupEx ra_group;
    /**
     * User id of the chosen employee; it stays 0 if no row was tapped, and 0 is then what OK
     * sends.
     */
    private int employeeId;
    private ArrayList<String> historicalPersonnel;//之前跟进人员的姓名列表
    private PhoneListMode mode;

    @Override
    public int bindLayout() {
        return R.layout.activity_edit_employee;
    }

    @Override
    public void initView(View view) {
        ActionBarManager.initBackToolbar(this, "修改跟进人员");
        // The extra must hold at least one name, because get(0) is read directly below.
        historicalPersonnel = getIntent().getStringArrayListExtra("historicalPersonnel");
        mListView = (ListView) view.findViewById(R.id.mListView);
        imgRight = (ImageView) view.findViewById(R.id.imgRight);
        ra_group = (RadioGroupEx) findViewById(R.id.ra_group);
        employeeName = (TextView) view.findViewById(R.id.employeeName);
        tvName = (TextView) findViewById(R.id.tvName);
        tvName.setText(historicalPersonnel.get(0));

        view.findViewById(R.id.phone).setOnClickListener(this);
        view.findViewById(R.id.btnOk).setOnClickListener(this);
        adapter = new MyAdapter();
        // 候选人员为公司通讯录
        mode = new PhoneListMode(this, new ModelImpl.DataRequestCallback() {
            @Override
            public void onComplete(String msg, boolean isSuccess) {
                adapter.clear();
                adapter.addItem(mode.getState().getResultObject());
                adapter.notifyDataSetChanged();
            }
        });
        HashMap<String, Object> params = new HashMap<>();
        // Only the first page is requested; this screen fetches no further pages.
        params.put("pageNum", 1);
        mode.requestData(params);
        mListView.setAdapter(adapter);
    }

    @Override
    public void doBusiness(Context mContext) {
        // With one previous follower only the header name shows; with two or more, each name, the
        // first included, gets its own inflated row in ra_group.
        if (historicalPersonnel.size() > 1) {
            for (int i = 0; i < historicalPersonnel.size(); i++) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.view_employee, null);
                TextView tvName = (TextView) view.findViewById(R.id.tvName);
                tvName.setText(historicalPersonnel.get(i));
                ra_group.addView(view);
            }
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes straight into the adapter; a later tap overwrites the earlier
                // choice of id and name.
                Phone phone = (Phone) adapter.getItem(position);
                employeeId = phone.getUserId();
                employeeName.setText(phone.getEmployeeName());
            }
        });

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone:
                // Flips the list between shown and gone and swaps the arrow icon to match.
                if (mListView.isShown()) {
                    imgRight.setImageResource(R.mipmap.jt_hui);
                    mListView.setVisibility(View.GONE);
                } else {
                    imgRight.setImageResource(R.mipmap.binfo_bg_xia);
                    mListView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btnOk:
                Map<String, Object> map = new HashMap<>();
                map.put("updateEmployeeId", MApplication.gainData("userId"));
                // franchiseeNumber is read as an int extra, defaulting to 0 when absent.
                map.put("franchiseeNumber", getContext().getIntent().getIntExtra("franchiseeNumber", 0));
                map.put("employeeId", employeeId);
                ToolHTTP.post(getContext(), Config.CLIENT_URL + "oles/app/myClient/updateOwnerHistory.htm", map, new JSONHandler() {
                    @Override
                    public void success(JSONObject response) {
                        // Only a true success flag closes the screen; failure and succError do
                        // nothing, so the user stays on this screen.
                        if (response.optBoolean("success")){
                            ToolAlert.toastSuccess(getContext(),"修改成功");
                            finish();
                        }else{
                            ToolAlert.toastError(getContext(),"修改失败");
                        }
                    }

                    @Override
                    public void failure(int statusCode, String responseBody, Throwable e) {

                    }

                    @Override
                    public void succError() {

                    }
                });
                break;
        }
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHoder hoder;
            // A new row inflates its views once and stores the holder in the tag; recycled rows
            // reuse that holder.
            if (convertView == null) {
                hoder = new ViewHoder();
                convertView = getLayoutInflater().inflate(R.layout.adapter_phone_item, null);
                hoder.name = (TextView) convertView.findViewById(R.id.name);
                hoder.phone = (TextView) convertView.findViewById(R.id.phone);
                convertView.setTag(hoder);
            } else {
                hoder = (ViewHoder) convertView.getTag();
            }
            // Even positions get Cf0f0f0 and odd ones CFFFFFF, set on every bind because a
            // recycled row keeps its old color.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.Cf0f0f0));
            } else {
                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.CFFFFFF));
            }
            Phone phone = (Phone) getItem(position);
            hoder.name.setText(phone.getEmployeeName());
            return convertView;
        }

        class ViewHoder {
            TextView name;
            TextView phone;
        }
    }
}
