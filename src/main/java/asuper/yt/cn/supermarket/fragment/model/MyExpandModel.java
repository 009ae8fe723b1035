/*
 * Builds the state for a screen of expansion groups. requestData posts the user id to the server,
 * and Gson turns resultObject into a list of groups. genModel appends an uncommitted placeholder
 * node to each group, and requestLocalDatas then replaces that placeholder with counts of rows
 * saved in the local database for the same user. Both steps write into the shared state.items, so
 * the local pass has to follow genModel and relies on its trailing node. Static helpers map a step
 * code to a corner badge icon, and a group id to a title icon and colour pair or a text colour.
 */
package asuper.yt.cn.supermarket.fragment.model;

import android.content.Context;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.mvc.Controller;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;
import asuper.yt.cn.supermarket.entity.ClientInfoDetail;
import asuper.yt.cn.supermarket.entity.Contract;
import asuper.yt.cn.supermarket.entity.MerchantJoinScoretableVO;
import asuper.yt.cn.supermarket.entity.MyExpandVo;
import asuper.yt.cn.supermarket.entity.SubsidyLocalVO;
import asuper.yt.cn.supermarket.https.ModelJSONHandler;
import asuper.yt.cn.supermarket.tools.ToolDbOperation;
import asuper.yt.cn.supermarket.tools.ToolHTTP;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 统计已提交、待整改，分别显示状态角标图标
 */
public class MyExpandModel extends ModelImpl<MyExpandModel.MyExpandState> {

    /**
     * Display titles are static and not final. They stay null until a MyExpandModel is constructed
     * and initText fills them from string resources, and each new instance overwrites them.
     */
    public static String TITLE_PASSED; // 已合格
    public static String TITLE_UNCOMMIT; // 未提交
    public static String TITLE_REJECTED; // 已驳回
    public static String TITLE_PROGRESSING; // 待复审

    /**
     * Codes have two forms: "step1" to "step5" are the uncommitted stages, and "step_N" codes are
     * the others. getBackgroundRes compares against these exact strings.
     */
    public static final String STEP_JOIN_INTENTION_NO = "step_0"; // 不想参与活动
    public static final String STEP_JOIN_INTENTION_UNCONFIRM = "step_1"; // 未确定参与意向
    public static final String STEP_JOIN_INTENTION_INTENT2JOIN = "step_2";// 有意向参与活动
    public static final String STEP_JOIN_INTENTION_UNCOMMIT = "step1"; // 未提交

    public static final String STEP_JOIN_RANK_UNCOMMIT = "step2";/* ig is "采集入围审批资料" */
    public static final String STEP_JOIN_RANK_PROGRESSING = "step_3";/* ig is "已提交入围审批资料，待审核" */
    public static final String STEP_JOIN_RANK_REJECTED = "step_4";/* ig is "门店入围审核没通过，资料已退回" */
    public static final String STEP_JOIN_RANK_PASSED = "step_5";/* ig is "门店入围审核通过" */

    public static final String STEP_CONTRACT_RANK_UNCOMMIT = "step3";/* ig is "收集签约资料" */
    public static final String STEP_CONTRACT_RANK_PROGRESSING = "step_6";/* ig is "已提交签约资料，待审核" */
    public static final String STEP_CONTRACT_RANK_REJECTED = "step_7";/* ig is "门店签约审核没通过，资料已退回" */
    public static final String STEP_CONTRACT_RANK_PASSED = "step_8";/* ig is "门店签约审核通过" */

    public static final String STEP_SUBSIDY_UNCOMMIT = "step5";
    public static final String STEP_OPEN_BACKUP_UNCOMMIT = "step4";/* ig is :收集开立备用金资料 */
    public static final String STEP_OPEN_BACKUP_PROGRESSING = "step_12"; /*
                                                                         * ig is
                                                                         * "已提交开立备用金资料"
                                                                         */
    public static final String STEP_OPEN_BACKUP_REJECTED = "step_13";
    public static final String STEP_OPEN_BACKUP_PASSED = "step_14";

    // 四条主线
    public static String SUBJECT_BASEINFO;
    /**
     * Like the titles, these subject names are static and stay null until initText has run.
     */
    public static String SUBJECT_JOIN_JUDGEMENT;
    public static String SUBJECT_CONTRACT_JOIN_JUDGEMENT;
    public static String SUBJECT_OPEN_BACKUP;

    // 初始化所有的提示的内容
    private void initText(Context context) {
        TITLE_PASSED = context.getResources().getString(R.string.main_screen_title_passed);
        TITLE_UNCOMMIT = context.getResources().getString(R.string.main_screen_title_uncommit);
        TITLE_REJECTED = context.getResources().getString(R.string.main_screen_title_rejected);
        TITLE_PROGRESSING = context.getResources().getString(R.string.main_screen_title_progressing);

        SUBJECT_BASEINFO = context.getResources().getString(R.string.main_screen_subject_base_info);
        SUBJECT_JOIN_JUDGEMENT = context.getResources().getString(R.string.main_screen_subject_join_judgement);
        SUBJECT_CONTRACT_JOIN_JUDGEMENT = context.getResources().getString(R.string.main_screen_subject_contract_judgement);
        SUBJECT_OPEN_BACKUP = context.getResources().getString(R.string.main_screen_subject_open_backup);
    }

    /**
     * 功能：根据传入的判断决定返回不同的角标
     */
    public static int getBackgroundRes(String stepCode) {
        // Null has to be handled first because the endsWith checks below would throw on it; null
        // shows the rejected badge.
        if (stepCode == null)
            return R.mipmap.ic_rejected;
        // The intention codes are checked before the generic groups, so "step1" returns
        // ic_base_uncommit here. Any code ending in "_auditing" shows progressing and any ending
        // in "_audited" shows passed. A code that matches nothing, such as "step_13", falls
        // through to ic_rejected.
        if (STEP_JOIN_INTENTION_INTENT2JOIN.equals(stepCode))
            return R.mipmap.ic_base_intent;
        else if (STEP_JOIN_INTENTION_UNCOMMIT.equals(stepCode))
            return R.mipmap.ic_base_uncommit;
        else if (STEP_JOIN_INTENTION_NO.equals(stepCode))
            return R.mipmap.ic_base_nointention;
        else if (STEP_JOIN_INTENTION_UNCONFIRM.equals(stepCode))
            return R.mipmap.ic_base_unknown;

        // 待整改审核，角标显示为待复审状态
        else if (STEP_JOIN_RANK_PROGRESSING.equals(stepCode)
                || STEP_CONTRACT_RANK_PROGRESSING.equals(stepCode)
                || STEP_OPEN_BACKUP_PROGRESSING.equals(stepCode)
                || stepCode.endsWith("_auditing"))
            return R.mipmap.ic_progressing;
        else if (STEP_JOIN_RANK_PASSED.equals(stepCode)
                || STEP_CONTRACT_RANK_PASSED.equals(stepCode)
                || STEP_OPEN_BACKUP_PASSED.equals(stepCode)
                || stepCode.endsWith("_audited"))
            return R.mipmap.ic_passed;
        else if (STEP_SUBSIDY_UNCOMMIT.equals(stepCode)
                || STEP_CONTRACT_RANK_UNCOMMIT.equals(stepCode)
                || STEP_JOIN_INTENTION_UNCOMMIT.equals(stepCode)
                || STEP_JOIN_RANK_UNCOMMIT.equals(stepCode))
            return R.mipmap.ic_uncommit;
        else
            return R.mipmap.ic_rejected;
    }

    /**
     * 根据不同的组返回不同的图标
     */
    public static int[] getTitleRes(int gid) {
        // Returns a two-element array with the icon first and the colour resource second. Ids
        // other than 5, 6 and 13, including 4, get the base-info icon and blue.
        switch (gid) {
            case 4:
                return new int[]{R.mipmap.ic_base_info, R.color.main_blue};
            case 5:
                return new int[]{R.mipmap.ic_join_rank, R.color.main_yellow};
            case 6:
                return new int[]{R.mipmap.ic_contract_rank, R.color.main_blue_light};
            case 13:
                return new int[]{R.mipmap.ic_subsidy_rank, R.color.main_red};
        }
        return new int[]{R.mipmap.ic_base_info, R.color.main_blue};
    }

    /**
     * 根据不同的组返回不同的标题颜色
     */
    public static int getTitleColor(int gid) {
        // Starts from the blue text colour, which id 4 and any unlisted id keep.
        int color = R.color.main_text_blue;
        switch (gid) {
            case 5:
                color = R.color.main_text_yellow;
                break;
            case 6:
                color = R.color.main_text_blue_light;
                break;
            case 13:
                color = R.color.main_text_red;
                break;
        }
        return color;
    }


    /**
     * The items list is replaced wholesale by genModel rather than filled in place.
     */
    public class MyExpandState {
        public List<MyExpandVo> items = new ArrayList<>();
    }

    public MyExpandModel(Controller controller, DataRequestCallback dataRequestCallback) {
        super(controller, dataRequestCallback);
        // initText reads resources through the controller's context, so that context must already
        // exist when the model is built.
        initText(controller.getContext());// 内容函数
        this.state = new MyExpandState();
    }

    /**
     * params are ignored; every request starts with the server call, and the local counts follow
     * only after it succeeds.
     */
    @Override
    public void requestData(HashMap<String, Object> params) {
        // 请求远程网络接口
        requestOnlineDatas();
    }

    // 这个函数是服务器数据创建的模型
    private void genModel(List<MyExpandVo> list) {
        // Each group gets one extra node with num 0 and an empty English name. requestLocalDatas
        // overwrites this last node, so it must stay at the end of the list. groups must not be
        // null; an empty list leaves state.items empty.
        for (MyExpandVo group : list) {
            MyExpandVo.MyExpandSub vo = new MyExpandVo.MyExpandSub();
            vo.nodeEnName = "";
            vo.nodeZnName = TITLE_UNCOMMIT;
            vo.num = 0;
            group.nodes.add(vo);
        }
        state.items = list;
    }

    /**
     * 用本地数据库中未提交的数量替换各主线的最后一个节点
     */
    private void requestLocalDatas() {
        // Local counts need a logged-in user id. Without one, or when a query fails, failure is
        // reported and the server list keeps its placeholders; otherwise success is reported.
        String userId = MApplication.gainData("userId");
        if (userId == null) {
            onComlete("登陆信息异常！", false);
            return;
        }
        try {
            // 第一条主线基本信息
            List<ClientInfoDetail> clientList = ToolDbOperation.getClientDao().queryForEq("user_id", userId);// 未提交基本信息
            // Group index 0 takes the count of saved client records for this user. For example, 3
            // local rows replace the placeholder's num 0 with 3. The index guard skips groups that
            // the server list does not contain.
            if (state.items.size() > 0 && clientList != null && clientList.size() >= 0) {
                MyExpandVo.MyExpandSub vo = new MyExpandVo.MyExpandSub();
                vo.nodeEnName = STEP_JOIN_INTENTION_UNCOMMIT;
                vo.nodeZnName = TITLE_UNCOMMIT;
                vo.num = clientList.size();
                // Only these locally counted nodes get isDelete set to "YES"; the placeholders
                // from genModel never set it.
                vo.isDelete = "YES";
                state.items.get(0).nodes.set(state.items.get(0).nodes.size() - 1, vo);
            }

            // Group index 1 takes the count of saved join score tables.
            List<MerchantJoinScoretableVO> joinList = ToolDbOperation.getJoinDao().queryForEq("user_id", userId);// 未提交入围审批资料
            if (state.items.size() > 1 && joinList != null && joinList.size() >= 0) {
                MyExpandVo.MyExpandSub vo = new MyExpandVo.MyExpandSub();
                vo.nodeEnName = STEP_JOIN_RANK_UNCOMMIT;
                vo.nodeZnName = TITLE_UNCOMMIT;
                vo.num = joinList.size();
                vo.isDelete = "YES";
                state.items.get(1).nodes.set(state.items.get(1).nodes.size() - 1, vo);
            }

            // Group index 2 takes the count of saved contracts. If the server returned only two
            // groups, this query still runs but nothing is written.
            List<Contract> contractList = ToolDbOperation.getRactDao().queryForEq("user_id", userId);
            if (state.items.size() > 2 && contractList != null && contractList.size() >= 0) {
                MyExpandVo.MyExpandSub vo = new MyExpandVo.MyExpandSub();
                vo.nodeEnName = STEP_CONTRACT_RANK_UNCOMMIT;
                vo.nodeZnName = TITLE_UNCOMMIT;
                vo.num = contractList.size();
                vo.isDelete = "YES";
                state.items.get(2).nodes.set(state.items.get(2).nodes.size() - 1, vo);
            }

            List<SubsidyLocalVO> subsidyLocalVOs = ToolDbOperation.getSubsidyDao().queryForEq("user_id", userId);
            // Group index 3 takes the count of saved subsidy records. This guard checks only for
            // null, not the list size.
            if (state.items.size() > 3 && subsidyLocalVOs != null) {
                MyExpandVo.MyExpandSub vo = new MyExpandVo.MyExpandSub();
                vo.nodeEnName = STEP_SUBSIDY_UNCOMMIT;
                vo.nodeZnName = TITLE_UNCOMMIT;
                vo.num = subsidyLocalVOs.size();
                vo.isDelete = "YES";
                state.items.get(3).nodes.set(state.items.get(3).nodes.size() - 1, vo);
            }
            // Success is reported only after all four queries finish.
            onComlete(null, true);
        } catch (SQLException e) {
            e.printStackTrace();
            // A failing query stops the remaining ones, so groups updated earlier keep their local
            // counts.
            onComlete(e.getMessage(), false);
        }
    }

    // 服务器获取网络接口数据
    private void requestOnlineDatas() {
        Map<String, Object> params = new HashMap<>();
        // The same userId key used for the local queries is sent as employeeId. No null check is
        // made here before posting.
        params.put("employeeId", MApplication.gainData("userId"));
        ToolHTTP.post(controller.getContext(), Config.CLIENT_URL + "oles/app/myClient/queryFileTypeCountNew.htm", params, new ModelJSONHandler() {
            @Override
            public boolean avaliable() {
                // Callbacks are dropped once the controller, its context or the state is gone.
                return controller != null && controller.getContext() != null && state != null;
            }

            @Override
            public void success(JSONObject response) {
                // Here a missing "success" key counts as failure, because optBoolean defaults to
                // false.
                if (response.optBoolean("success")) {
                    Gson gson = new Gson();
                    // The TypeToken keeps the generic List<MyExpandVo> type for Gson, which a
                    // plain class literal would lose.
                    List<MyExpandVo> groups = gson.fromJson(response.optString("resultObject"), new TypeToken<List<MyExpandVo>>() {
                    }.getType());
                    genModel(groups);
                    // 服务器数据建好后，再用本地数据补充
                    doAsync(new Runnable() {
                        @Override
                        public void run() {
                            requestLocalDatas();
                        }
                    });
                } else
                    onComlete(response.optString("errorMessage"), false);
            }

            @Override
            public void failure(int statusCode, String responseBody, Throwable error) {
                // Transport failures report the throwable's message to the controller.
                onComlete(error.getMessage(), false);
            }

            @Override
            public void succError() {

            }
        });
    }
}
