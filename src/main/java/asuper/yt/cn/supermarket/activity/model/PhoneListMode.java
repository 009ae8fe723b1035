/*
 * Loads the company contact list in pages of up to 500 rows into a PhoneEntity state. Depending on
 * pageNum, each page either replaces the stored rows or is appended to them. The list is non-null
 * right after construction. Success reports a null message, and failure reports the server or
 * error text.
 */
package asuper.yt.cn.supermarket.activity.model;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.activity.mvc.Controller;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;
import asuper.yt.cn.supermarket.entity.Phone;
import asuper.yt.cn.supermarket.entity.PhoneEntity;
import asuper.yt.cn.supermarket.https.ModelJSONHandler;
import asuper.yt.cn.supermarket.tools.ToolHTTP;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PhoneListMode extends ModelImpl<PhoneEntity> {

    public PhoneListMode(Controller controller, DataRequestCallback callback) {
        super(controller, callback);
        initState();
    }

    /**
     * Makes sure the state and its resultObject list exist before any response arrives. The append
     * branch relies on that list to call addAll.
     */
    private void initState() {
        if (state == null) state = new PhoneEntity();
        if (state.getResultObject() == null) state.setResultObject(new ArrayList<Phone>());
    }

    @Override
    public void requestData(HashMap<String, Object> params) {
        // The HTTP request is started first and reports its own result. The async task reports
        // a failure only when no user id is stored.
        getRustClient(params);
        doAsync(new Runnable() {
            @Override
            public void run() {
                // Reads the stored user id on the async path. When the id is present, nothing is
                // reported from here.
                final String userId = MApplication.gainData("userId");
                if (userId == null) {
                    onComlete("登陆信息异常！", false);
                }
            }
        });
    }


    /**
     * When params is non-null it is the caller's own map, so companyId and pageSize are written
     * into it.
     */
    private void getRustClient(HashMap<String, Object> params) {
        if (null == params) {
            params = new HashMap<>();
        }

        params.put("companyId", MApplication.gainData("companyId"));
        // Any pageSize the caller passed is overwritten with 500.
        params.put("pageSize", 500);

        // The same map is captured, so the handler reads the pageNum of this particular request.
        final HashMap<String, Object> finalMap = params;
        ToolHTTP.post(controller.getContext(),Config.CLIENT_URL+ "app/sys/communicationList.htm", params, new ModelJSONHandler(){
            @Override
            public boolean avaliable() {
                return (PhoneListMode.this.controller != null
                        && PhoneListMode.this.controller.getContext() != null
                        && PhoneListMode.this.state != null);
            }

            @Override
            public void success(JSONObject response) {
                Gson gson = new Gson();
                // The whole response is mapped onto PhoneEntity, which supplies the success flag,
                // the rows and the error message.
                PhoneEntity phoneEntity = gson.fromJson(response.toString(), PhoneEntity.class);
                if (phoneEntity.isSuccess()) {
                    // Page 1, or a request without a page, replaces the state. Later pages append
                    // onto the existing rows and keep the newest response's other fields. For
                    // example, 500 rows and then 120 rows leave 620.
                    Object pageNum = finalMap.get("pageNum");
                    // pageNum goes through toString, so an Integer 2 and a String "2" behave the
                    // same. A non-numeric value makes parseInt throw.
                    if (pageNum == null || Integer.parseInt(pageNum.toString()) == 1) {
                        state = phoneEntity;
                    } else {
                        // The old rows are taken before state is replaced, so they survive into
                        // the new entity.
                        List<Phone> phones = state.getResultObject();
                        phones.addAll(phoneEntity.getResultObject());
                        state = phoneEntity;
                        state.setResultObject(phones);
                    }
                    onComlete(null, true);
                } else {
                    onComlete(phoneEntity.getErrorMessage(), false);
                }
            }

            @Override
            public void failure(int statusCode, String responseBody, Throwable error) {
                // The message comes from the Throwable that the HTTP layer supplies.
                onComlete(error.getMessage(), false);
            }

            @Override
            public void succError() {
                onComlete(null, false);
            }
        });
    }

}
