/*
 * Loads one new task's detail by posting the intent's id and the stored userId, then fills seven
 * labelled text rows from resultObject. The progress circle is shown before the post and hidden on
 * each of the three handler outcomes. Only a successful answer that carries a resultObject sets
 * result 100, so leaving after a failure sends the caller no reload signal.
 */
package asuper.yt.cn.supermarket.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.base.BaseActivity;
import asuper.yt.cn.supermarket.common.ActionBarManager;
import asuper.yt.cn.supermarket.https.ModelJSONHandler;
import asuper.yt.cn.supermarket.tools.ToolHTTP;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新任务详情（extra "id"）。后台返回详情时标记为已读，返回码 100 让新任务列表重新加载
 */
public class NewMissionDetailActivity extends BaseActivity {

    @Override
    public int bindLayout() {
        return R.layout.activity_new_mission_detail;
    }

    @Override
    public void initView(View view) {
        ActionBarManager.initBackToolbar(this, "任务详情");
    }

    @Override
    public void doBusiness(Context mContext) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", getIntent().getStringExtra("id"));
        params.put("employeeId", MApplication.gainData("userId"));
        switchInnerProgressBar(true);
        ToolHTTP.post(this, Config.CLIENT_URL + Config.URL_NEW_MISSION_DETAIL, params, new ModelJSONHandler() {
            @Override
            public boolean avaliable() {
                // Ties the handler's availability to this activity not being destroyed.
                return !NewMissionDetailActivity.this.isDestroyed();
            }

            @Override
            public void success(JSONObject response) {
                switchInnerProgressBar(false);
                // 字段名同 NewMissionsActivity.NewMission
                JSONObject res = response.optJSONObject("resultObject");
                // An answer with success false or with no resultObject leaves every row empty and
                // sets no result.
                if (!response.optBoolean("success") || res == null) {
                    return;
                }
                show(R.id.new_mission_detail_shop, "店铺：", res.optString("shopName"));
                show(R.id.new_mission_detail_shopkeeper, "店主：", res.optString("shopkeeperName"));
                show(R.id.new_mission_detail_mobile, "电话：", res.optString("shopkeeperMobile"));
                // Joins province, city, county and street with no separator; optString gives an
                // empty string for a missing key, so absent parts just drop out.
                show(R.id.new_mission_detail_address, "地址：", res.optString("shopProvinces") + res.optString("shopCity")
                        + res.optString("shopCountry") + res.optString("shopAddress"));
                show(R.id.new_mission_detail_remark, "备注：", res.optString("remark"));
                show(R.id.new_mission_detail_giver, "分配人：", res.optString("updaterName"));
                // franchiseeTime is read as epoch milliseconds; a missing value gives 0, which
                // formats as the epoch start in the device's time zone.
                show(R.id.new_mission_detail_time, "分配时间：",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(res.optLong("franchiseeTime"))));
                // Reached only after the rows are filled, so the caller reloads only for a detail
                // that actually loaded.
                setResult(100);
            }

            @Override
            public void failure(int statusCode, String responseBody, Throwable error) {
                switchInnerProgressBar(false);
            }

            @Override
            public void succError() {
                switchInnerProgressBar(false);
            }
        });
    }

    /**
     * Every id passed here must name a TextView in this layout; the label is put before the value,
     * e.g. "店铺：" followed by the shop name.
     */
    private void show(int id, String label, String value) {
        ((TextView) findViewById(id)).setText(label + value);
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }
}
