/*
 * Holds the app's shared settings as static fields. These are the back-end base address and the
 * separate base for uploaded files, and the relative request paths that callers append to
 * CLIENT_URL (as in Config.CLIENT_URL + Config.URL_LOGIN). They also include the signed-in user's
 * name, phone and company, and two key-to-label tables filled once by the static initializer. The
 * mutable statics are process-wide and unsynchronized, so every screen reads whatever the last
 * writer stored, such as LoginActivity after a sign-in or AccountSecondaryActivity after an edit.
 */
package asuper.yt.cn.supermarket;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide settings: the server addresses, the request paths appended to CLIENT_URL, the
 * signed-in user's display data and the labels of the form keys.
 */
public class Config {

    /**
     * The default addresses: the back end on this machine. IPConfigActivity's recover restores them.
     */
    public static final String DEFAULT_CLIENT_URL = "http://127.0.0.1:8080/";
    /**
     * Only the defaults are linked: the file base is the default back end plus "files/". At
     * runtime URL_IMG is a separate field, so replacing CLIENT_URL does not move URL_IMG unless it
     * is assigned too.
     */
    public static final String DEFAULT_URL_IMG = DEFAULT_CLIENT_URL + "files/";
    /**
     * Back-end address, ending in "/". MApplication and IPConfigActivity may replace it.
     */
    public static String CLIENT_URL = DEFAULT_CLIENT_URL;
    /**
     * Address the uploaded files are served under; the stored paths are relative to it.
     */
    public static String URL_IMG = DEFAULT_URL_IMG;

    // 登录用户信息
    public static String NAME = "";
    public static String PHONE = "";
    /**
     * LoginActivity fills this from the response's companyName field, while the companyId value
     * goes into MApplication's data instead. NAME and PHONE come from employeeName and
     * employeePhonenumber, and AccountSecondaryActivity overwrites them after an edit succeeds.
     */
    public static String COMPANYID_HOME = "";

    // 调试：自动填充附件
    public static boolean isAutoFillAttachment;
    /**
     * Until something assigns them, the static defaults leave the flag false and the path null.
     */
    public static String autoFillAttachmentPath;

    /**
     * The paths have no leading slash because CLIENT_URL already ends in "/". URL_ORDER,
     * URL_ADD_CLIENT and the three contract paths start with "oles/", and the rest start with
     * "app/".
     */
    public static final String URL_LOGIN = "app/sys/login.htm";
    public static final String URL_MAIN_BUTTON = "app/mainButton/queryMainButton.htm";
    public static final String URL_MAIN_SUB_BUTTON = "app/mainButton/querySubButton.htm";
    public static final String URL_NEW_MISSION_COUNT = "app/newMission/queryNewMissionCount.htm";
    public static final String URL_NEW_MISSION_LIST = "app/newMission/queryNewMissionList.htm";
    public static final String URL_NEW_MISSION_DETAIL = "app/newMission/queryNewMissionDetail.htm";
    public static final String URL_GET_TRANSMITINFO = "app/sys/queryTransmitEmployee.htm";
    public static final String URL_TRANSMIT = "app/sys/transmitClient.htm";
    public static final String URL_UPDATE_NAME = "app/sys/updateEmployeeName.htm";
    public static final String URL_UPDATE_PHONE = "app/sys/updateEmployeePhone.htm";
    public static final String URL_UPDATE_FINANCE_ACCOUNT = "app/sys/updateFinanceAccount.htm";
    public static final String URL_UPDATE_PASSWORD = "app/sys/updatePassword.htm";
    public static final String URL_ORDER = "oles/app/myClient/updateClientOrder.htm";
    public static final String URL_ADD_CLIENT = "oles/app/myClient/addMyClient.htm";
    public static final String URL_GET_JOIN_ATTACHMENT = "app/ratingScale/queryAttachmentRule.htm";
    public static final String URL_JOIN_CANCEL = "app/ratingScale/cancelRatingScale.htm";
    public static final String URL_GET_AUDIT_MESSAGE = "app/audit/queryAuditNodeList.htm";
    public static final String URL_GET_VERIFY_CODE = "app/sms/sendVerifyCode.htm";
    public static final String URL_CHECK_PHONE = "app/sms/checkVerifyCode.htm";
    public static final String URL_CHECK_PHONE_VERIFIED = "app/sms/queryPhoneVerified.htm";
    public static final String URL_ADD_CONTRACT = "oles/app/agreementApproveAction/addAgreementApprove.htm";
    public static final String URL_UPDATE_CONTRACT = "oles/app/agreementApproveAction/updateAgreementApprove.htm";
    public static final String URL_CONTRACT_CANCEL = "oles/app/agreementApproveAction/cancelAgreementApprove.htm";
    public static final String URL_GET_SUBSDIY = "app/subsidy/querySubsidy.htm";
    public static final String URL_ADD_SUBSDIY = "app/subsidy/addSubsidy.htm";
    public static final String URL_UPDATE_SUBSDIY = "app/subsidy/updateSubsidy.htm";
    public static final String URL_SUBSIDY_CANCEL = "app/subsidy/cancelSubsidy.htm";
    public static final String URL_MISSION_LIST = "app/workflow/queryMyTaskList.htm";
    public static final String URL_GET_MISSIONS_NOTIFY = "app/workflow/queryNotifyList.htm";
    public static final String URL_GET_AUDITING_BUTTON = "app/workflow/queryTaskButton.htm";
    public static final String URL_GET_AUDITING_INFO = "app/workflow/queryTaskInfo.htm";
    public static final String URL_GET_AUDITING_MESSAGE = "app/workflow/queryAuditMessage.htm";
    public static final String URL_GET_AUDITING_FORM = "app/workflow/queryAuditForm.htm";
    public static final String URL_GET_AUDITING_AGREE = "app/workflow/agree.htm";
    public static final String URL_GET_AUDITING_REJECT = "app/workflow/reject.htm";

    /**
     * Labels of the contract form's keys.
     */
    public static Map<String, String> mapContract = new HashMap<>();

    private static final Map<String, String> joinMap = new HashMap<>();

    static {
        // The map is public and non-final, so any caller can add labels or swap the whole map. The
        // entries below are only its starting content.
        mapContract.put("contactWay", "联系方式");
        mapContract.put("doorAllowanceAmount", "门头补贴金额");
        mapContract.put("rentAllowanceAmount", "租金补贴金额");

        // 入网信息表单
        joinMap.put("fname", "法人姓名");
        joinMap.put("phone", "法人电话");
        joinMap.put("shopLegalIdcard", "法人身份证号");
        joinMap.put("verify_code", "短信验证码");
        joinMap.put("relationShip", "真实联系人身份");
        joinMap.put("shopName", "店铺名称");
        joinMap.put("shopRealMan", "实际联系人");
        joinMap.put("shopRealManPhone", "实际联系人电话");
        joinMap.put("shopRealManIdCard", "实际联系人身份证号");
        joinMap.put("addres", "店铺地址");
        joinMap.put("lians", "是否连锁");
        joinMap.put("newk", "是否新开");
        joinMap.put("shopMonthRent", "月租金");
        joinMap.put("cityXing", "城市等级");
        joinMap.put("make", "浮动比例");
        joinMap.put("age", "店主年龄");
        joinMap.put("xingx", "店铺形象");
        joinMap.put("describe", "店铺描述");
        joinMap.put("year", "经营年限");
        joinMap.put("area", "店铺面积");
        joinMap.put("rent", "每平米租金");
        joinMap.put("sale", "月销售额");
        joinMap.put("shopType", "业态");
        joinMap.put("manner", "服务态度");
        joinMap.put("takeOut", "外卖平台");
        joinMap.put("getmoney", "收款设备");
        joinMap.put("shopping", "供应商");
        joinMap.put("subsidy", "补贴方式");
        joinMap.put("businessLicenseNumber", "营业执照号码");
        joinMap.put("businessLicenseName", "营业执照名称");
        joinMap.put("saoPay", "扫码支付");
        joinMap.put("onlineShopping", "线上购物");
        joinMap.put("lamplight", "灯光");
        joinMap.put("sales", "促销频率");
        joinMap.put("bossAge", "店主年龄段");
        joinMap.put("appreciation", "增值服务");
        joinMap.put("shopDoorLength", "门头长度");
        joinMap.put("shopDoorWidth", "门头宽度");
        joinMap.put("shopDoorArea", "门头面积");
        joinMap.put("shopDoorheadMaterial", "门头材质");
        joinMap.put("shopChainCount", "连锁家数");
        // 开业报备表单
        joinMap.put("xcCode", "小超编码");
        joinMap.put("legalPerson", "法人姓名");
        joinMap.put("legalPersonPhone", "法人电话");
        joinMap.put("itbtLoginName", "签约人员工号");
        joinMap.put("itbtRealName", "签约人姓名");
        joinMap.put("bindPhone", "绑定手机号");
    }

    /**
     * Label of each form key, shown as "label不能为空" when the field is empty.
     */
    public static Map<String, String> getJoinMap() {
        // Returns the live map itself, not a copy, so a caller that puts into it changes the
        // labels for every other caller.
        return joinMap;
    }
}
