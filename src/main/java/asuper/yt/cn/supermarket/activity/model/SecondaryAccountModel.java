/*
 * Manages sub-account data. requestData posts to a path the caller puts under "url" and reports
 * "final" or an empty message. getTransmitInfo pages through TransmitVO records, 20 at a time,
 * into AccountState and reports "get_transmit". The currentPage counter lives across calls:
 * isFresh restarts it, addPage asks canLoadmore first, and a failed load-more rolls it back.
 */
package asuper.yt.cn.supermarket.activity.model;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.activity.mvc.Controller;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;
import asuper.yt.cn.supermarket.entity.TransmitVO;
import asuper.yt.cn.supermarket.https.ModelJSONHandler;
import asuper.yt.cn.supermarket.tools.ToolGson;
import asuper.yt.cn.supermarket.tools.ToolHTTP;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 子账户管理层
 */
public class SecondaryAccountModel extends ModelImpl<SecondaryAccountModel.AccountState> {


    /**
     * canLoadmore starts false, so a load-more before the first successful load returns without
     * sending anything.
     */
    public class AccountState {
        public boolean canLoadmore = false;
        public List<TransmitVO> transmitVOs = new ArrayList<>();

    }
    /**
     * The same value is sent as PageSize and used to decide whether another page may exist.
     */
    private int pageSize = 20;
    /**
     * The last page number requested. It starts at 0, so the first increment asks for page 1.
     */
    private int currentPage;

    public SecondaryAccountModel(Controller controller, DataRequestCallback callback) {
        super(controller, callback);
        state = new AccountState();
    }

    @Override
    public void requestData(HashMap<String, Object> params) {
        // params must not be null. Without a "url" entry nothing is posted and no callback
        // follows.
        Object objUrl = params.get("url");
        if (null != objUrl) {
            String url = objUrl.toString();
            // The path is removed so it is not sent as a form field.
            params.remove("url");

            ToolHTTP.post(controller.getContext(), Config.CLIENT_URL + url, params, new ModelJSONHandler() {

                @Override
                public boolean avaliable() {
                    return SecondaryAccountModel.this.controller != null &&
                            SecondaryAccountModel.this.controller.getContext() != null &&
                            SecondaryAccountModel.this.state != null;
                }

                @Override
                public void success(JSONObject response) {
                    // A missing or false success flag reports an empty message rather than a
                    // server text.
                    if (response.optBoolean("success")) {
                        onComlete("final", true);
                    } else {
                        onComlete("", false);
                    }
                }

                @Override
                public void failure(int statusCode, String responseBody, Throwable error) {
                    onComlete(error.getMessage(), false);
                }

                @Override
                public void succError() {
                    onComlete(null, false);
                }
            });
        }
    }


    /**
     * 获取转发人信息
     */
    public void getTransmitInfo(final boolean addPage, final boolean isFresh) {

        if (addPage && !state.canLoadmore) return;            //如果不能加载跟多，返回

        final HashMap<String, Object> params = new HashMap<>();
        params.put("CompanyId", MApplication.gainData("companyId"));
        params.put("EmployeeType", 0);
        // Example: a refresh sets 0 and requests 1. A load-more then requests 2. If page 2 fails,
        // failed() drops the counter back to 1, so the next load-more asks for 2 again.
        if (isFresh) {
            currentPage = 0;
        }
        params.put("StartIndex", ++currentPage);    //当前页
        params.put("PageSize", pageSize);
        ToolHTTP.post(controller.getContext(), Config.CLIENT_URL + Config.URL_GET_TRANSMITINFO, params, new ModelJSONHandler() {
            /** A failed load-more gives its page back, so the next one asks for that page again. */
            private void failed(String msg) {
                if (addPage) currentPage--;
                onComlete(msg, false);
            }

            @Override
            public boolean avaliable() {
                return SecondaryAccountModel.this.controller != null &&
                        SecondaryAccountModel.this.controller.getContext() != null &&
                        SecondaryAccountModel.this.state != null;
            }

            @Override
            public void success(JSONObject response) {

                if (response.optBoolean("success")) {
                    // Any parse problem lands in the catch and is reported as a failure, including
                    // a result that yields no list and so fails on size().
                    String res = response.optString("resultObject");
                    if (res != null) {
                        try {
                            List<TransmitVO> transmitList = ToolGson.get().fromJson(res, new TypeToken<List<TransmitVO>>() {
                            }.getType());
                            // Old rows are cleared only after a successful parse, so a failed
                            // refresh keeps the rows already shown.
                            if (isFresh) {
                                state.transmitVOs.clear();
                            }
                            // Example: 7 rows sets false. A full page of exactly 20 keeps it true,
                            // so one more request may return an empty list, which then sets it
                            // false.
                            state.canLoadmore = !(transmitList.size() < pageSize);        //如果小于每页条数， canLoadmore： 为false
                            state.transmitVOs.addAll(transmitList);
                            onComlete("get_transmit", true);
                        } catch (Exception e) {
                            failed("返回信息错误");
                        }
                    }

                } else {
                    failed("返回信息错误");
                }
            }

            @Override
            public void failure(int statusCode, String responseBody, Throwable error) {
                failed(error.getMessage());
            }

            @Override
            public void succError() {
                failed("");
            }
        });

    }

}
