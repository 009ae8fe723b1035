/*
 * Loads a ranking list page by page from a URL the caller supplies, ten rows per request. A
 * request with start 1 replaces the whole FirmRanking state. Later requests append their rows to
 * the list already held, so the list object bound to the screen stays the same.
 */
package asuper.yt.cn.supermarket.activity.model;

import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.activity.mvc.Controller;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;
import asuper.yt.cn.supermarket.entity.FirmRanking;
import asuper.yt.cn.supermarket.entity.Ranking;
import asuper.yt.cn.supermarket.https.ModelJSONHandler;
import asuper.yt.cn.supermarket.tools.ToolGson;
import asuper.yt.cn.supermarket.tools.ToolHTTP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 排行榜model
 */
public class FirmRankingModel extends ModelImpl<FirmRanking> {
    public FirmRankingModel(Controller controller, DataRequestCallback dataRequestCallback) {
        super(controller, dataRequestCallback);
        initState();
    }

    /**
     * Makes sure state and its rows list are non-null before any request, so the append path in
     * doPost always has a list to add to.
     */
    private void initState() {
        if(state==null)state = new FirmRanking();
        if(state.getRows()==null)state.setRows(new ArrayList<Ranking>());
    }

    @Override
    public void requestData(HashMap<String, Object> map) {
        doPost(map);
    }


    private void doPost(final HashMap<String, Object> map) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        // map must hold an Integer under start and an entry under URL; a missing or non-Integer
        // start throws here.
        params.put("start", (int) map.get("start"));
        params.put("size", 10);
        // Only the presence of subsidiaryId in map matters, because the value sent is the stored
        // companyId.
        if (map.get("subsidiaryId") != null) {//运营中心排名
            params.put("subsidiaryId", MApplication.gainData("companyId"));
        }

        ToolHTTP.post(controller.getContext(), map.get("URL").toString(), params, new ModelJSONHandler() {
            @Override
            public boolean avaliable() {
                return controller != null && controller.getContext() != null && state != null;
            }

            @Override
            public void success(JSONObject res) {
                // Example: with 10 rows held and start 11, a reply of 10 rows leaves the same list
                // holding 20, while the other FirmRanking fields come from the new reply.
                if (Integer.parseInt(map.get("start").toString()) == 1) {
                    state = ToolGson.get().fromJson(res.optString("resultObject"), FirmRanking.class);
                } else {
                    //跟Adapter绑定的List延用
                    List<Ranking> pageRows = ToolGson.get().fromJson(res.optString("resultObject"), FirmRanking.class).getRows();
                    List<Ranking> allRank = state.getRows();
                    allRank.addAll(pageRows);
                    state = ToolGson.get().fromJson(res.optString("resultObject"), FirmRanking.class);
                    state.setRows(allRank);
                }
                onComlete(null, true);
            }

            @Override
            public void failure(int statusCode, String result, Throwable throwable) {
                onComlete(throwable.getMessage(), false);
            }

            @Override
            public void succError() {
                // succError is reported as success with no message, unlike failure.
                onComlete(null, true);
            }
        });
    }
}
