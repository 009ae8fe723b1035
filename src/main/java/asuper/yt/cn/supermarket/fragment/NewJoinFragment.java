/*
 * Lets a user view, edit, save locally and submit a shop's join record, and shows its audit state.
 * A JoinModel created in bindLayout holds the shared state: the record as JSON (`data.data`),
 * option lists, attachment requirements, photos and flags. It reports back through string messages
 * that refreshData dispatches. On "query_data", setSpinnerCont and setViewData fill the views;
 * `isUpdate` then decides whether fields can be edited. Saving and committing both read the views
 * through ToolData.gainForm. Committing validates, uploads images through the model, then builds a
 * request map in commitDataWithUpload. An SMS verification flow controls whether the code row is
 * shown and whether "verify_code" is required.
 */
package asuper.yt.cn.supermarket.fragment;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.DetailsActivity;
import asuper.yt.cn.supermarket.activity.model.CommonRequest;
import asuper.yt.cn.supermarket.activity.model.WithAttachmentModel;
import asuper.yt.cn.supermarket.base.Addres;
import asuper.yt.cn.supermarket.base.BaseActivity;
import asuper.yt.cn.supermarket.base.BaseAdapter;
import asuper.yt.cn.supermarket.base.BaseFragmentV4;
import asuper.yt.cn.supermarket.data.DTO;
import asuper.yt.cn.supermarket.entity.ButtonInfos;
import asuper.yt.cn.supermarket.entity.MerchantJoinScoretableVO;
import asuper.yt.cn.supermarket.entity.MerchantJoinSelectListVO;
import asuper.yt.cn.supermarket.entity.MerchantJoinSelectProperty;
import asuper.yt.cn.supermarket.entity.NodeInfo;
import asuper.yt.cn.supermarket.fragment.model.JoinModel;
import asuper.yt.cn.supermarket.model.Option;
import asuper.yt.cn.supermarket.tools.Constant;
import asuper.yt.cn.supermarket.tools.ToolAlert;
import asuper.yt.cn.supermarket.tools.ToolData;
import asuper.yt.cn.supermarket.tools.ToolDateTime;
import asuper.yt.cn.supermarket.tools.ToolGson;
import asuper.yt.cn.supermarket.tools.ToolInputFilter;
import asuper.yt.cn.supermarket.tools.ToolLog;
import asuper.yt.cn.supermarket.tools.ToolOnClickListener;
import asuper.yt.cn.supermarket.tools.ToolString;
import asuper.yt.cn.supermarket.view.AddressSelectWindow;
import asuper.yt.cn.supermarket.view.RadioButton;
import asuper.yt.cn.supermarket.view.ScrollView;
import asuper.yt.cn.supermarket.view.SingleSpinner;
import asuper.yt.cn.supermarket.view.SpinnerAdapter;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 入网信息
 */
public class NewJoinFragment extends BaseFragmentV4 implements DetailsActivity.Saveable, BaseActivity.BeforeFinishInterceptor,View.OnFocusChangeListener {
    /**
     * Three header panels; initViewTop makes one of them visible according to the record's
     * "status" value, and none when the status is empty.
     */
    private LinearLayout pending_auditing;//待审核
    private LinearLayout complete;//审核通过
    private LinearLayout reject;//不通过
    //公共
    private TextView btnUpload;//附件上传
    private EditText fname;//商户法人名称
    private EditText phone;//商户电话
    private EditText addres;//地址
    private EditText make;//浮动
    private EditText age;//年龄
    private EditText describe;//描述
    private EditText year;//年限
    private RadioGroup liansGroup;//是否连锁（radio）
    private RadioGroup newkGroup;//是否新开（radio）
    private RadioButton liansYes;//是
    private RadioButton liansNo;
    private RadioButton newkYes;
    private RadioButton newkNo;
    /**
     * Shows province, city and county names joined together; the picker behind it writes codes and
     * names into the model's JSON rather than into a form field.
     */
    private TextView sqCity;//城市

    private SingleSpinner cityXing;//城市等级
    private SingleSpinner sp_xingx;//店铺形象
    private SingleSpinner shopType;//业态中心
    private SingleSpinner takeOut;//外卖平台
    private SingleSpinner getmoney;//收款设备
    private SingleSpinner sales;//促销频率
    private SingleSpinner shopping;//供应商
    private SingleSpinner saoPay;//扫码
    private SingleSpinner onlineShopping;//在线购物
    private SingleSpinner lamplight;//灯光
    private SingleSpinner subsidy;//补助
    private SingleSpinner bossAge;//老板年龄
    private SingleSpinner appreciation;//增值服务
    private SingleSpinner manner;//服务态度
    /**
     * Its selected index decides which contact fields are shown, whose phone number is verified,
     * and how many proxyBook attachments are required; index 0 is always the "请选择" placeholder
     * added by getOptions.
     */
    private SingleSpinner real_man;//代表人
    private SingleSpinner shopDoorheadMaterial;//门头材质
    private EditText shopName;//商铺名称
    private EditText shopLegalIdcard;//法人身份证
    private EditText businessLicenseNumber;//营业执照号码
    private EditText businessLicenseName;//营业执照名称
    private EditText shopRealMan;//实际联系人
    private EditText shopRealManIdCard;//实际联系人身份证
    private EditText shopRealManPhone;//实际联系人电话
    private EditText area;//面积
    private EditText rent;//每平米租金
    /**
     * Editing area or this field recomputes the disabled `rent` field through caculateRent, once
     * setViewData has attached the watchers.
     */
    private EditText rent_monthly;//月租
    private EditText sale;//销售额
    private EditText attchment_describe;//附件备注

    /**
     * *@Description: 输入长、宽自动计算面积
     */
    private EditText shopDoorLength;//输入门头长
    private EditText shopDoorWidth;//输入门头宽
    /**
     * Filled by setDateArea from door length times width whenever either input changes.
     */
    private EditText shopDoorArea;//自动计算门头面积

    private EditText shopChainCount;//连锁家数
    /**
     * Row that the liansGroup listener shows only while liansYes is checked.
     */
    private LinearLayout shopChainCountView;
    private Button btnCommit;//提交按钮
    private TextView rejectReson;//驳回原因
    private TextView shopTotalScore;//综合得分
    private TextView shopScoreGrade;//等级
    private TextView doorAllowanceAmount;
    private TextView rentAllowanceAmount;//租金补贴
    private TextView xcCode;//雪城编码
    private TextView itbtLoginName;//签约人员工号
    private TextView currentAuditingNodeName;//当前审核节点
    private TextView currentAuditingNodeNameNo;//当前审核节点(驳回)

    private Button btnSave;//保存按钮
    private Button btnCancel;//取消按钮
    private Button getVerifyCode;//获取验证码
    private TextView getVerifyCodeCountDown;//获取验证码倒计时
    private EditText verifyCode;//短信验证码输入
    private AppCompatCheckBox node_infos_title;
    private LinearLayout node_infos_container;//节点信息
    /**
     * Hidden only when the status is "complete".
     */
    private View auditingNodeListContainer;
    private View real_man_container;//代表人

    /**
     * 上传的进度显示框
     */
    private AlertDialog uploadDialog;
    private ProgressBar uploadProgress; // google 进度条

    /**
     * Passed with uploadDialog and uploadProgress to model.uploadImg, which receives all three.
     */
    private TextView progressTextView;
    /**
     * Set only by the five-argument newInstance and copied into the model state by bindLayout, as
     * is groupId.
     */
    private String isOver;
    private int groupId;//流程类型

    /**
     * Created in bindLayout before any view exists; every other method reads and writes the shared
     * state through model.getState().
     */
    private JoinModel model;
    /**
     * Its scroll callback clears focus from the last focused field.
     */
    private ScrollView scrollView;//主要为了收起键盘

    private LinearLayout fujian;//附件
    private LinearLayout layoutBtn;//底部按钮
    private LinearLayout frame_root;

    /**
     * 代理书附件原本的最少数量
     */
    private String proxyMin;

    private boolean isPassed = false;

    private Area select = Area.PROVINCE;

    private String verifyId;//验证码Id

    /**
     * "1" hides several rows, strips their keys from the form in getViewForm, and makes
     * commitDataWithUpload send fixed values for them.
     */
    private String isNew;//是否为新开，1表示是

    /**
     * Only "bts" and the shop id go into the arguments Bundle read by initView; the other values
     * are set straight on fields for bindLayout to copy. `bts` must be non-null because its isNew
     * is read here.
     */
    public static NewJoinFragment newInstance(ButtonInfos bts, int shopId, String over, int groupId, boolean isPassed) {
        Bundle args = new Bundle();
        args.putSerializable("bts", bts);
        args.putInt("id", shopId);
        NewJoinFragment fragment = new NewJoinFragment();
        fragment.setArguments(args);
        fragment.isOver = over;
        fragment.groupId = groupId;
        fragment.isPassed = isPassed;
        fragment.isNew = bts.isNew;
        return fragment;
    }

    /**
     * Marker stored under "verifyCode" in the model's JSON once the current phone passed SMS
     * verification; changePhoneNumber, getViewForm and saveLocal compare against it.
     */
    private static final String HAS_VERIFIED = "has_verified";

    /**
     * Variant that leaves isOver null and groupId 0, so bindLayout copies those defaults into the
     * model state.
     */
    public static NewJoinFragment newInstance(ButtonInfos bts, int shopId, String id) {
        Bundle args = new Bundle();
        args.putSerializable("bts", bts);
        args.putInt("id", shopId);
        NewJoinFragment fragment = new NewJoinFragment();
        fragment.setArguments(args);
        fragment.verifyId = id;
        fragment.isNew = bts.isNew;
        return fragment;
    }

    @Override
    public int bindLayout() {
        // The model must exist before initView runs, because initView reads its state straight
        // away; onComplete messages go to refreshData and onLoadActivityResult redraws the
        // attachment summary.
        model = new JoinModel(this, new WithAttachmentModel.WithAttachmentCallBack() {
            @Override
            public void onComplete(String msg) {
                refreshData(msg);
            }

            @Override
            public void onLoadActivityResult() {
                addViewFujian();
            }
        });
        model.getState().data.isOver = isOver;
        model.getState().data.groupId = groupId;
        model.getState().data.isNew = isNew;
        return R.layout.fragment_join;
    }

    /**
     * Dispatches the model's string messages; a message not listed here is ignored.
     */
    private void refreshData(String type) {
        switch (type) {
            case "query_data":
                // The loaded record is shown: adapters are built first, then setViewData selects
                // indexes and fills fields.
                setSpinnerCont(model.getState().data.data, model.getState().data.isUpdate);
                break;

            case "commit_success":
                // Result code 100 is set before finishing, both here and after a cancel.
                getContext().setResult(100);
                getContext().finish();
                break;
            case "save_local_success":
                // Clearing this flag makes needIntercept return false, so the finish below is not
                // turned into the save-error dialog.
                model.getState().data.saveForError = false;
                getContext().finish();
                break;
            case "upload_img":
                // Images are uploaded, so the form kept in the `formData` field by commitData is
                // sent now.
                commitDataWithUpload(formData);
                break;
            case "verify_phone":
                try {
                    // Records the successful verification in the JSON before saving, so a reload
                    // from the local copy can skip verifying the same number again in
                    // changePhoneNumber.
                    model.getState().data.data.put("verifyCode", HAS_VERIFIED);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                internalSaveLocal();
                break;
            case "verify_phone_fail":
                // A failed verification still saves locally, only without the HAS_VERIFIED marker.
                internalSaveLocal();
                break;
            case "cancel_success":
                MApplication.getToast().showSuccessToast("撤回成功");
                getContext().setResult(100);
                getContext().finish();
                break;
            case "get_node_info_success":
                addNodeInfos();
                break;
        }
    }

    /**
     * Form keys dropped by getViewForm when isNew is "1".
     */
    private List<String> newFilter;

    @Override
    public void initView(View view) {
        newFilter = new ArrayList<>();
        if ("1".equals(isNew)) {
            newFilter.add("shopping");
            newFilter.add("sales");
            newFilter.add("manner");
            newFilter.add("onlineShopping");
            newFilter.add("make");
            newFilter.add("subsidy");
        }
        model.getState().data.buttonInfos = (ButtonInfos) getArguments().getSerializable("bts");
        // True when either flag is set; this value decides editability, the save action and the
        // phone watcher for the rest of the screen.
        model.getState().data.isUpdate = model.getState().data.buttonInfos.isButton() || model.getState().data.buttonInfos.isUpdate();

        // The progress dialog is built once and dismissed at once, not cancellable, so the model
        // can show it during uploads.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_prd, null);
        uploadProgress = (ProgressBar) dialogView.findViewById(R.id.pb_google_styled);
        progressTextView = (TextView) dialogView.findViewById(R.id.pb_text);
        uploadDialog = ToolAlert.dialog(getContext(), dialogView);
        uploadDialog.setCancelable(false);
        uploadDialog.dismiss();

        // A missing id gives shop 0; the unique type joins the id with "_1", e.g. shop 42 gives
        // "42_1".
        model.getState().data.shopId = getArguments().getInt("id", 0);
        model.getState().uniqueType = model.getState().data.shopId + "_1";
        // Loading starts before initVw binds the views, and its result comes back later as a
        // refreshData message.
        model.requestLocalData();
        initVw(view);
    }

    /**
     * Logs the heap limit in MB and free system memory; shifting right by 10 divides bytes by
     * 1024, e.g. 2097152 bytes becomes "2048k".
     */
    private void displayBriefMemory() {

        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();

        activityManager.getMemoryInfo(info);

        Runtime rt = Runtime.getRuntime();
        long maxMemory = rt.maxMemory();
        Log.i("lqs", "最大可分配：" + Long.toString(maxMemory / (1024 * 1024)));

        Log.i("lqs", "系统剩余内存:" + (info.availMem >> 10) + "k");

        Log.i("lqs", "系统是否处于低内存运行：" + info.lowMemory);

        Log.i("lqs", "当系统剩余内存低于" + (info.threshold >> 10) + "时就看成低内存运行");

    }

    /**
     * Monthly rent divided by area, each rounded to 7 significant digits (DECIMAL32), then
     * truncated to 2 decimals. Example: 1000 / 30 = 33.33333 gives 33.33, shown as "33.33"; 3000 /
     * 1 goes through floatValue and shows "3000.0". Empty text, non-numbers or a zero area throw
     * and show "0".
     */
    private void caculateRent() {
        try {
            BigDecimal area = new BigDecimal(this.area.getText().toString());
            BigDecimal rent = new BigDecimal(rent_monthly.getText().toString());
            //除不尽的时候，保留2位小数
            this.rent.setText(rent.round(MathContext.DECIMAL32).divide(area.round(MathContext.DECIMAL32), MathContext.DECIMAL32).setScale(2, BigDecimal.ROUND_DOWN).floatValue() + "");
        } catch (Exception e) {
            this.rent.setText("0");
        }
    }

    private void initVw(View view) {
        // Filters from createDecimalFilter with the values 99.99, 999.99 and 99999999.99; each one
        // is shared by several fields below.
        InputFilter _100less = ToolInputFilter.createDecimalFilter(99.99, 2, 4);
        InputFilter _1000less = ToolInputFilter.createDecimalFilter(999.99, 2, 5);
        InputFilter _100000000less = ToolInputFilter.createDecimalFilter(99999999.99, 2, 10);

        pending_auditing = (LinearLayout) view.findViewById(R.id.pending_auditing);
        complete = (LinearLayout) view.findViewById(R.id.complete);
        reject = (LinearLayout) view.findViewById(R.id.reject);
        shopDoorheadMaterial = (SingleSpinner) view.findViewById(R.id.shopDoorheadMaterial);
        currentAuditingNodeName = (TextView) view.findViewById(R.id.currentAuditingNodeName);
        node_infos_container = (LinearLayout) view.findViewById(R.id.node_infos_container);
        node_infos_title = (AppCompatCheckBox) view.findViewById(R.id.node_infos_title);
        shopDoorLength = (EditText) view.findViewById(R.id.shopDoorLength);
        shopDoorWidth = (EditText) view.findViewById(R.id.shopDoorWidth);
        shopDoorArea = (EditText) view.findViewById(R.id.shopDoorArea);
        shopTotalScore = (TextView) view.findViewById(R.id.shopTotalScore);
        shopScoreGrade = (TextView) view.findViewById(R.id.shopScoreGrade);
        doorAllowanceAmount = (TextView) view.findViewById(R.id.doorAllowanceAmount);
        rentAllowanceAmount = (TextView) view.findViewById(R.id.rentAllowanceAmount);
        // When isNew is "1", the rows two levels above both allowance labels are hidden.
        if ("1".equals(model.getState().data.isNew)) {
            ((View) doorAllowanceAmount.getParent().getParent()).setVisibility(View.GONE);
            ((View) rentAllowanceAmount.getParent().getParent()).setVisibility(View.GONE);
        }
        xcCode = (TextView) view.findViewById(R.id.xcCode);
        auditingNodeListContainer = view.findViewById(R.id.auditingNodeListContainer);
        itbtLoginName = (TextView) view.findViewById(R.id.itbtLoginName);
        currentAuditingNodeNameNo = (TextView) view.findViewById(R.id.currentAuditingNodeNameNo);
        rejectReson = (TextView) view.findViewById(R.id.rejectReson);

        shopChainCount = (EditText) view.findViewById(R.id.shopChainCount);
        layoutBtn = (LinearLayout) view.findViewById(R.id.layoutBtn);
        btnSave = (Button) view.findViewById(R.id.btnSave);
        btnCommit = (Button) view.findViewById(R.id.btnCommit);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        liansGroup = (RadioGroup) view.findViewById(R.id.liansGroup);
        newkGroup = (RadioGroup) view.findViewById(R.id.newkGroup);
        // The group's first child is a TextView whose text is rewritten to "是" or "否" on each
        // change; newkYes is assigned below but read only when the listener fires.
        newkGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == newkYes.getId()) {
                    ((TextView) newkGroup.getChildAt(0)).setText("是");
                } else {
                    ((TextView) newkGroup.getChildAt(0)).setText("否");
                }
            }
        });
        liansYes = (RadioButton) view.findViewById(R.id.liansYes);
        liansNo = (RadioButton) view.findViewById(R.id.liansNo);
        newkYes = (RadioButton) view.findViewById(R.id.newkYes);
        newkNo = (RadioButton) view.findViewById(R.id.newkNo);
        fname = (EditText) view.findViewById(R.id.fname);
        fname.setFilters(new InputFilter[]{ToolInputFilter.PERSON_NAME});
        phone = (EditText) view.findViewById(R.id.phone);
        addres = (EditText) view.findViewById(R.id.addres);

        shopRealMan = (EditText) view.findViewById(R.id.shopRealMan);
        shopRealManIdCard = (EditText) view.findViewById(R.id.shopRealManIdCard);
        shopRealManPhone = (EditText) view.findViewById(R.id.shopRealManPhone);

        businessLicenseNumber = (EditText) view.findViewById(R.id.businessLicenseNumber);
        businessLicenseName = (EditText) view.findViewById(R.id.businessLicenseName);
        shopLegalIdcard = (EditText) view.findViewById(R.id.shopLegalIdcard);
        make = (EditText) view.findViewById(R.id.make);
        make.setFilters(new InputFilter[]{_100less});
        age = (EditText) view.findViewById(R.id.age);
        attchment_describe = (EditText) view.findViewById(R.id.attchment_describe);
        attchment_describe.setInputType(EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
        attchment_describe.setSingleLine(false);
        // An inserted chunk whose final character is an emoji is replaced by nothing; returning
        // null keeps the input as typed. Only that last character is tested.
        attchment_describe.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return source.length() > 0 && ToolString.isEmojiCharacter(source.charAt(source.length() - 1)) ? "" : null;
            }
        }});
        describe = (EditText) view.findViewById(R.id.describe);
        describe.setInputType(EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
        describe.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return source.length() > 0 && ToolString.isEmojiCharacter(source.charAt(source.length() - 1)) ? "" : null;
            }
        }});
        describe.setSingleLine(false);
        describe.setHorizontallyScrolling(false);
        year = (EditText) view.findViewById(R.id.year);
        year.setFilters(new InputFilter[]{_100less});
        shopName = (EditText) view.findViewById(R.id.shopName);
        frame_root = (LinearLayout) view.findViewById(R.id.frame_root);
        fujian = (LinearLayout) view.findViewById(R.id.fujian);

        area = (EditText) view.findViewById(R.id.area);
        area.setFilters(new InputFilter[]{_1000less});
        rent = (EditText) view.findViewById(R.id.rent);
        rent_monthly = (EditText) view.findViewById(R.id.rent_monthly);
        rent_monthly.setFilters(new InputFilter[]{_100000000less});
        // Rent is computed, not typed, so it is disabled and given only a decimal filter.
        rent.setFilters(new InputFilter[]{ToolInputFilter.createDecimalFilter(Double.MAX_VALUE, 2, 20)});
        rent.setEnabled(false);
        sale = (EditText) view.findViewById(R.id.sale);
        sale.setFilters(new InputFilter[]{_1000less});
        // spinner   //////////////////////////
        cityXing = (SingleSpinner) view.findViewById(R.id.cityXing);
        sp_xingx = (SingleSpinner) view.findViewById(R.id.sp_xingx);
        shopType = (SingleSpinner) view.findViewById(R.id.shopType);
        takeOut = (SingleSpinner) view.findViewById(R.id.takeOut);
        getmoney = (SingleSpinner) view.findViewById(R.id.getmoney);
        shopping = (SingleSpinner) view.findViewById(R.id.shopping);
        subsidy = (SingleSpinner) view.findViewById(R.id.subsidy);
        ((View) subsidy.getParent().getParent()).setVisibility("1".equals(isNew) ? View.GONE : View.VISIBLE);
        saoPay = (SingleSpinner) view.findViewById(R.id.saoPay);
        onlineShopping = (SingleSpinner) view.findViewById(R.id.onlineShopping);
        lamplight = (SingleSpinner) view.findViewById(R.id.lamplight);
        sales = (SingleSpinner) view.findViewById(R.id.sales);
        bossAge = (SingleSpinner) view.findViewById(R.id.bossAge);
        appreciation = (SingleSpinner) view.findViewById(R.id.appreciation);
        manner = (SingleSpinner) view.findViewById(R.id.manner);

        real_man = (SingleSpinner) view.findViewById(R.id.real_man);
        real_man_container = view.findViewById(R.id.real_man_container);
        // spinner  //////////////////////////
        btnUpload = (TextView) view.findViewById(R.id.btnUpload);

        shopChainCountView = (LinearLayout) view.findViewById(R.id.shopChainCountView);
        getVerifyCode = (Button) view.findViewById(R.id.join_get_verifycode);
        getVerifyCodeCountDown = (TextView) view.findViewById(R.id.join_get_verifycode_countdown);
        verifyCode = (EditText) view.findViewById(R.id.join_verifycode);
        // These four rows match keys in newFilter, so their values are also left out of the form.
        if ("1".equals(isNew)) {
            ((View) shopping.getParent().getParent()).setVisibility(View.GONE);
            ((View) sales.getParent().getParent()).setVisibility(View.GONE);
            ((View) manner.getParent().getParent()).setVisibility(View.GONE);
            ((View) onlineShopping.getParent().getParent()).setVisibility(View.GONE);
        }
        // Each listener stores the focused view in focusView, which the scroll callback uses to
        // clear focus.
        verifyCode.setOnFocusChangeListener(this);
        businessLicenseName.setOnFocusChangeListener(this);
        fname.setOnFocusChangeListener(this);
        phone.setOnFocusChangeListener(this);
        addres.setOnFocusChangeListener(this);
        make.setOnFocusChangeListener(this);
        age.setOnFocusChangeListener(this);
        describe.setOnFocusChangeListener(this);
        shopName.setOnFocusChangeListener(this);
        shopChainCount.setOnFocusChangeListener(this);
        shopDoorLength.setOnFocusChangeListener(this);
        shopDoorWidth.setOnFocusChangeListener(this);
        shopDoorArea.setOnFocusChangeListener(this);
        area.setOnFocusChangeListener(this);
        rent.setOnFocusChangeListener(this);
        rent_monthly.setOnFocusChangeListener(this);
        businessLicenseNumber.setOnFocusChangeListener(this);
        shopLegalIdcard.setOnFocusChangeListener(this);
        shopRealManPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only while index 1 is selected is the real contact's phone the one that is
                // verified, so only then do its edits re-check verification.
                if (real_man.getSelectedIndex() == 1) {
                    changePhoneNumber(shopRealManPhone.getText().toString());
                }
            }
        });
        real_man.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index 2 or more shows the extra contact fields and sets the proxyBook minimum to
                // its maximum, keeping the old minimum in proxyMin; verification then follows the
                // `phone` field. Indexes 0 and 1 hide the fields, restore the minimum and follow
                // shopRealManPhone.
                if (position != 0 && position != 1) {
                    real_man_container.setVisibility(View.VISIBLE);
                    for (int i = 0; i < model.getState().attachmentInfos.size(); i++) {
                        if ("proxyBook".equals(model.getState().attachmentInfos.get(i).key)) {
                            proxyMin = model.getState().attachmentInfos.get(i).min;
                            model.getState().attachmentInfos.get(i).min = model.getState().attachmentInfos.get(i).max;
                            addViewFujian();
                        }
                    }
                    changePhoneNumber(phone.getText().toString());
                } else {
                    real_man_container.setVisibility(View.GONE);
                    for (int i = 0; i < model.getState().attachmentInfos.size(); i++) {
                        if ("proxyBook".equals(model.getState().attachmentInfos.get(i).key)) {
                            if (proxyMin != null) {
                                model.getState().attachmentInfos.get(i).min = proxyMin;
                            }
                            addViewFujian();
                        }
                    }
                    changePhoneNumber(shopRealManPhone.getText().toString());
                }
                // Attachment requirements are fetched again for the chosen label, and the summary
                // is redrawn when they arrive, with a toast if a message comes back.
                Map<String, Object> map = new HashMap<>();
                map.put("relationShip", real_man.getSelectedLabel());
                model.requestAttachmentInfo(map, new WithAttachmentModel.WithAttachmentCallBack() {
                    @Override
                    public void onComplete(String msg) {
                        addViewFujian();
                        if (msg != null) {
                            MApplication.getToast().showErrorToast(msg);
                        }
                    }

                    @Override
                    public void onLoadActivityResult() {

                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        scrollView = (ScrollView) view.findViewById(R.id.join_scroll);
        scrollView.setOnScrollListener(new ScrollView.OnScrollListener() {
            @Override
            public void onBottom() {

            }

            @Override
            public void onTop() {

            }

            @Override
            public void onScroll() {
                // Nothing is cleared until some watched field has taken focus at least once.
                if (focusView != null) {
                    focusView.clearFocus();
                    scrollView.clearFocus();
                    attchment_describe.clearFocus();
                }
            }
        });
        // In edit mode each change to `phone` re-checks verification; in read-only mode the row
        // two levels above the code button is hidden.
        if (model.getState().data.isUpdate) {
            phone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    changePhoneNumber(phone.getText().toString());
                }
            });
        } else {
            ((View) getVerifyCode.getParent().getParent()).setVisibility(View.GONE);
        }
        getVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText phone;
                // Index 2 verifies the `phone` field and every other index verifies
                // shopRealManPhone. Example: "13812345678" passes the pattern, while "12812345678"
                // fails at the second digit.
                if (real_man.getSelectedIndex() == 2) {
                    phone = NewJoinFragment.this.phone;
                } else {
                    phone = shopRealManPhone;
                }
                if (phone.getText().toString().trim().length() == 11 && phone.getText().toString().matches("^1(3|4|5|7|8)\\d{9}$")) {
                    getVerifyCode.setClickable(false);
                    getVerifyCode.setText("正在获取验证码");
                    // Any running countdown is stopped before a new code is requested.
                    CommonRequest.stopCountDown();
                    CommonRequest.getVerifyCode(getContext(), phone.getText().toString(), "validatePhone", new CommonRequest.VerifyCodeCallBack() {
                        @Override
                        public boolean onResult(int interval, String msg) {

                            // A positive interval keeps the button disabled and returns true; zero
                            // or less restores the button, and a negative value also shows msg.
                            if (interval > 0) {
                                return true;
                            } else {
                                getVerifyCodeCountDown.setVisibility(View.GONE);
                                getVerifyCode.setVisibility(View.VISIBLE);
                                getVerifyCode.setClickable(true);
                                getVerifyCode.setText("获取验证码");
                                if (interval < 0) {
                                    MApplication.getToast().showErrorToast(msg);
                                }
                                return false;
                            }
                        }

                        @Override
                        public void onCountDown(int remain) {
                            // Shows the seconds left, e.g. 45 becomes "45S", and restores the
                            // button when it reaches zero.
                            if (remain > 0) {
                                getVerifyCodeCountDown.setVisibility(View.VISIBLE);
                                getVerifyCode.setVisibility(View.GONE);
                                getVerifyCode.setClickable(false);
                                getVerifyCodeCountDown.setText(remain + "S");
                            } else {
                                getVerifyCodeCountDown.setVisibility(View.GONE);
                                getVerifyCode.setVisibility(View.VISIBLE);
                                getVerifyCode.setClickable(true);
                                getVerifyCode.setText("获取验证码");
                            }
                        }
                    });
                } else {
                    MApplication.getToast().showInfoToast("手机号格式错误");
                }
            }
        });

        sqCity = (TextView) view.findViewById(R.id.sqCity);

        liansGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The first child of the group is relabelled to mirror the choice, as in
                // newkGroup.
                if (checkedId == R.id.liansYes) {
                    shopChainCountView.setVisibility(View.VISIBLE);
                    ((TextView) liansGroup.getChildAt(0)).setText("是");
                } else {
                    shopChainCountView.setVisibility(View.GONE);
                    ((TextView) liansGroup.getChildAt(0)).setText("否");
                }
            }
        });

        shopDoorLength.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length and width are passed in either order, which is fine because setDateArea
                // multiplies them.
                setDateArea(s.toString(), shopDoorWidth.getText().toString());
            }
        });

        shopDoorLength.setFilters(new InputFilter[]{_100less});
        shopDoorWidth.setFilters(new InputFilter[]{_100less});

        shopDoorWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setDateArea(s.toString(), shopDoorLength.getText().toString());
            }
        });

        sqCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressSelectWindow.show(sqCity, getContext(), new AddressSelectWindow.RegionSelectedListener() {

                    @Override
                    public void onRegionSelect(AddressSelectWindow.Region region) {
                        try {
                            // Types "2", "3" and "4" store province, city and county pairs; only a
                            // county choice refreshes the label, and other types are ignored.
                            // Exceptions are swallowed.
                            switch (region.regionType) {
                                case "2":
                                    model.getState().data.data.put("provinceCode", region.code);
                                    model.getState().data.data.put("provinceName", region.regionName);
                                    break;
                                case "3":
                                    model.getState().data.data.put("shopCityCode", region.code);
                                    model.getState().data.data.put("shopCityName", region.regionName);
                                    break;
                                case "4":
                                    model.getState().data.data.put("countyCode", region.code);
                                    model.getState().data.data.put("countyName", region.regionName);
                                    sqCity.setText(Constant.restNull(model.getState().data.data.optString("provinceName", ""))
                                            + Constant.restNull(model.getState().data.data.optString("shopCityName", ""))
                                            + Constant.restNull(model.getState().data.data.optString("countyName", "")));
                                    break;
                            }
                        } catch (Exception e) {}
                    }
                });
            }
        });

        btnUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current edit mode is passed along; setViewData relabels this button "去查看"
                // for read-only records.
                model.gotoSelectAttachment(model.getState().data.isUpdate);
            }
        });
    }

    /**
     * Decides whether the code row is shown for a phone number. The stored number is
     * shopOwnerPhonenumber when relationShip is "key2", else shopRealManPhone. A locally loaded,
     * verified record keeps the marker only while the number matches. A rejected record just
     * compares. Otherwise the row is shown. Any 11-character number that differs is checked with
     * the server, and the reply hides the row when it is already verified.
     */
    private void changePhoneNumber(String phoneNumber) {
        if (model.getState().data.fromLocal && HAS_VERIFIED.equals(model.getState().data.data.optString("verifyCode", ""))) {
            String ownerNumber;
            if ("key2".equals(model.getState().data.data.optString("relationShip", ""))) {
                ownerNumber = model.getState().data.data.optString("shopOwnerPhonenumber", "");
            } else {
                ownerNumber = model.getState().data.data.optString("shopRealManPhone", "");
            }
            try {
                // Example: stored "13800000000" and typed "13800000001" clears the marker, shows
                // the row and asks the server, because the length is 11.
                if (phoneNumber.equals(ownerNumber)) {
                    ((View) getVerifyCode.getParent().getParent()).setVisibility(View.GONE);
                    model.getState().data.data.put("verifyCode", HAS_VERIFIED);
                } else {
                    model.getState().data.data.put("verifyCode", "");
                    ((View) getVerifyCode.getParent().getParent()).setVisibility(View.VISIBLE);
                    if (phoneNumber.length() == 11) {
                        CommonRequest.checkPhoneVerified(getContext(), model.getState().data.shopId + "", phoneNumber, new CommonRequest.CheckVerifiedCallBack() {
                            @Override
                            public void onResult(boolean isChecked) {
                                ((View) getVerifyCode.getParent().getParent()).setVisibility(isChecked ? View.GONE : View.VISIBLE);
                            }
                        });
                    }
                }
            } catch (Exception e) {

            }
        } else if (model.getState().data.data != null && "reject".equals(model.getState().data.data.optString("status", ""))) {
            String ownerNumber;
            if ("key2".equals(model.getState().data.data.optString("relationShip", ""))) {
                ownerNumber = model.getState().data.data.optString("shopOwnerPhonenumber", "");
            } else {
                ownerNumber = model.getState().data.data.optString("shopRealManPhone", "");
            }
            if (phoneNumber.equals(ownerNumber)) {
                ((View) getVerifyCode.getParent().getParent()).setVisibility(View.GONE);
            } else {
                ((View) getVerifyCode.getParent().getParent()).setVisibility(View.VISIBLE);
                if (phoneNumber.length() == 11) {
                    CommonRequest.checkPhoneVerified(getContext(), model.getState().data.shopId + "", phoneNumber, new CommonRequest.CheckVerifiedCallBack() {
                        @Override
                        public void onResult(boolean isChecked) {
                            ((View) getVerifyCode.getParent().getParent()).setVisibility(isChecked ? View.GONE : View.VISIBLE);
                        }
                    });
                }
            }
        } else {
            ((View) getVerifyCode.getParent().getParent()).setVisibility(View.VISIBLE);
            if (phoneNumber.length() == 11) {
                CommonRequest.checkPhoneVerified(getContext(), model.getState().data.shopId + "", phoneNumber, new CommonRequest.CheckVerifiedCallBack() {
                    @Override
                    public void onResult(boolean isChecked) {
                        ((View) getVerifyCode.getParent().getParent()).setVisibility(isChecked ? View.GONE : View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * 设置面积
     *
     * @param leng 输入的长
     * @param wh   输入的宽
     */
    private void setDateArea(String leng, String wh) {
        try {
            BigDecimal doorLeng = new BigDecimal(leng);
            BigDecimal doorWh = new BigDecimal(wh);
            BigDecimal result = doorLeng.round(MathContext.DECIMAL32).multiply(doorWh.round(MathContext.DECIMAL32)).round(MathContext.DECIMAL32).setScale(2, BigDecimal.ROUND_DOWN);
            shopDoorArea.setText(result.toString());
        } catch (NumberFormatException e) {
            shopDoorArea.setText("0");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering is wrapped so an exception from EventBus is ignored before the model is
        // destroyed.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception EB) {
        }
        model.destroy();
        System.gc();
    }

    /**
     * 视图动态赋值
     *
     * @param data
     */
    private void setViewData(JSONObject data, boolean isUpdate) {
        // The JSON is mapped onto MerchantJoinScoretableVO with Gson; the save action is enabled
        // only while the host activity is alive, and that host must be a DetailsActivity.
        MerchantJoinScoretableVO joinVo = ToolGson.get().fromJson(data.toString(), MerchantJoinScoretableVO.class);
        if (model.getState().data.isUpdate) {
            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                ((DetailsActivity) getActivity()).enableSave(this);
            }
        }
        if (!isUpdate) {
            btnUpload.setText("去查看");
        }

        if (model.getState().data.isUpdate) {
            phone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    changePhoneNumber(phone.getText().toString());
                }
            });
        } else {
            ((View) getVerifyCode.getParent().getParent()).setVisibility(View.GONE);
        }
        sqCity.setText(Constant.restNull(joinVo.getProvinceName()) + Constant.restNull(joinVo.getShopCityName()) + Constant.restNull(joinVo.getCountyName()));
        sqCity.setEnabled(isUpdate);
        shopName.setText(Constant.restNull(joinVo.getShopName()));
        shopName.setEnabled(isUpdate);
        businessLicenseNumber.setText(joinVo.businessLicenseNumber);
        businessLicenseNumber.setEnabled(isUpdate);
        businessLicenseName.setText(joinVo.businessLicenseName);
        businessLicenseName.setEnabled(isUpdate);
        shopRealMan.setText(joinVo.shopRealMan);

        shopRealManIdCard.setText(joinVo.shopRealManIdCard);
        shopRealManPhone.setText(joinVo.shopRealManPhone);
        shopRealMan.setEnabled(isUpdate);
        shopRealManIdCard.setEnabled(isUpdate);
        shopRealManPhone.setEnabled(isUpdate);

        addres.setText(Constant.restNull(joinVo.getShopAddress()));
        addres.setEnabled(isUpdate);

        addres.setSingleLine(isUpdate);
        shopName.setSingleLine(isUpdate);
        fname.setText(Constant.restNull(joinVo.getShopLegalperson()));
        fname.setEnabled(isUpdate);
        fname.setSingleLine(isUpdate);
        phone.setText(Constant.restNull(joinVo.getShopOwnerPhonenumber()));
        phone.setEnabled(isUpdate);
        shopLegalIdcard.setText(joinVo.shopLegalIdcard);
        shopLegalIdcard.setEnabled(isUpdate);
        // With no relationShip, the requirements are fetched for that empty value; if shopRealMan
        // is also null, the legal-person values move into the real-contact fields and the
        // legal-person fields are emptied.
        if (joinVo.relationShip == null || joinVo.relationShip.trim().isEmpty()) {
            Map<String, Object> map = new HashMap<>();
            map.put("relationShip", joinVo.relationShip);
            model.requestAttachmentInfo(map, new WithAttachmentModel.WithAttachmentCallBack() {
                @Override
                public void onComplete(String msg) {
                    addViewFujian();
                    if (msg != null) {
                        MApplication.getToast().showErrorToast(msg);
                    }
                }

                @Override
                public void onLoadActivityResult() {

                }
            });
            if (joinVo.shopRealMan == null) {
                shopRealMan.setText(Constant.restNull(joinVo.getShopLegalperson()));
                shopRealManIdCard.setText(joinVo.shopLegalIdcard);
                shopRealManPhone.setText(Constant.restNull(joinVo.getShopOwnerPhonenumber()));
                fname.setText(null);
                phone.setText(null);
                shopLegalIdcard.setText(null);
            }
        }
        this.liansGroup.check(joinVo.isShopIsChainshop() ? R.id.liansYes : R.id.liansNo);
        this.attchment_describe.setText(joinVo.attachmentState);
        this.attchment_describe.setEnabled(isUpdate);
        this.liansGroup.setEnabled(isUpdate);
        this.rent_monthly.setEnabled(isUpdate);
        this.liansYes.setClickable(isUpdate);
        this.liansNo.setClickable(isUpdate);
        this.newkGroup.check(joinVo.isNewOpen() ? R.id.newkYes : R.id.newkNo);
        this.newkGroup.setEnabled(isUpdate);
        this.newkYes.setClickable(isUpdate);
        this.newkNo.setClickable(isUpdate);
        this.make.setText(Constant.restNull(joinVo.getShopFloatingRatio()));
        this.make.setEnabled(isUpdate);
        this.age.setText(Constant.restZero(joinVo.getShopownerAge()));
        this.age.setEnabled(isUpdate);
        this.describe.setText(Constant.restNull(joinVo.getShopDesc()));
        this.describe.setEnabled(isUpdate);
        this.layoutBtn.setVisibility(isUpdate ? View.VISIBLE : View.GONE);
        // Cancel is offered only for a read-only record at audit node "1"; initViewTop hides it
        // again for "complete".
        this.btnCancel.setVisibility(("1".equals(joinVo.auditNodeIndex) && !model.getState().data.isUpdate) ? View.VISIBLE : View.GONE);
        shopChainCount.setText(joinVo.getShopChainCount() + "");
        shopChainCount.setEnabled(isUpdate);
        this.area.setText(joinVo.getShopAcreage());
        this.area.setEnabled(isUpdate);
        this.rent.setText(joinVo.getShopRent());
        this.rent_monthly.setText(joinVo.shopMonthRent);
        this.shopDoorLength.setText(joinVo.getShopDoorLength());
        this.shopDoorLength.setEnabled(isUpdate);
        this.shopDoorWidth.setText(joinVo.getShopDoorWidth());
        this.shopDoorWidth.setEnabled(isUpdate);
        this.sale.setText(joinVo.getShopSales());
        this.sale.setEnabled(isUpdate);
        this.year.setText(joinVo.getShopServicingtime());
        this.year.setEnabled(isUpdate);
        // Door area is recomputed from the stored length and width rather than read from the
        // record.
        this.shopDoorArea.setText(ToolString.stringMulti(joinVo.getShopDoorLength(), joinVo.getShopDoorWidth()).toString());
        // The rent watchers are attached after the texts are set, so the loaded shopRent stays
        // until area or monthly rent is edited.
        area.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                caculateRent();
            }
        });
        rent_monthly.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                caculateRent();
            }
        });
        // Debug auto-fill runs only when debug is enabled, the Config flag is set and the record
        // is a button entry; setting area fires caculateRent, and the later "1" for rent
        // overwrites its result.
        if (MApplication.debugEnable() && Config.isAutoFillAttachment && model.getState().data.buttonInfos.isButton()) {
            this.make.setText("1");
            this.age.setText("1");
            this.describe.setText("店铺描述" + ToolDateTime.gainCurrentDate().getTime());
            this.shopDoorLength.setText("1");
            this.shopDoorWidth.setText("1");
            this.sale.setText("1");
            this.year.setText("1");
            this.area.setText("1");
            this.rent.setText("1");
            businessLicenseNumber.setText("yybh" + System.currentTimeMillis());
            businessLicenseName.setText("营业执照名称" + System.currentTimeMillis());
            shopLegalIdcard.setText("51382219990101" + ((int) (Math.random() * 9999)));
        }
        // Spinners need the adapters from setSpinnerCont, and the attachment summary needs the
        // state loaded so far.
        initViewSpinner(joinVo, isUpdate);
        initViewTop();
        addViewFujian();
        // For a read-only record without relationShip, real_man gets one option "法人本人" (key
        // "nokey"); index 1 selects it because index 0 is the placeholder.
        if (!model.getState().data.isUpdate && (joinVo.relationShip == null || joinVo.relationShip.trim().isEmpty())) {
            MerchantJoinSelectProperty merchantJoinSelectProperty = new MerchantJoinSelectProperty();
            merchantJoinSelectProperty.setKey("nokey");
            merchantJoinSelectProperty.setValue("法人本人");
            List<MerchantJoinSelectProperty> list = new ArrayList<>();
            list.add(merchantJoinSelectProperty);
            setSpinner(real_man, list);
            real_man.setSelection(1);
        }
    }

    /**
     * 数据回显时，设置头部的信息
     */
    private void initViewTop() {
        // A null or empty status changes nothing and fetches no node info; any other status
        // fetches it, and the result arrives as "get_node_info_success".
        String status = model.getState().data.data.optString("status", null);
        if (status != null && !status.isEmpty()) {
            switch (status) {
                case "pending_auditing":
                    pending_auditing.setVisibility(View.VISIBLE);
                    currentAuditingNodeName.setText(model.getState().data.data.optString("currentAuditingNodeName", null));
                    model.getNodeInfo();
                    break;
                case "complete":
                    auditingNodeListContainer.setVisibility(View.GONE);
                    complete.setVisibility(View.VISIBLE);
                    shopTotalScore.setText(model.getState().data.data.optString("shopTotalScore", null));
                    doorAllowanceAmount.setText(model.getState().data.data.optString("doorAllowanceAmount", null));
                    rentAllowanceAmount.setText(model.getState().data.data.optString("rentAllowanceAmount", null));
                    shopScoreGrade.setText(model.getState().data.data.optString("shopScoreGrade", null));
                    xcCode.setText(model.getState().data.data.optString("xcCode", null));
                    itbtLoginName.setText(model.getState().data.data.optString("itbtLoginName", null));
                    model.getNodeInfo();
                    btnCancel.setVisibility(View.GONE);
                    break;
                case "reject":
                    reject.setVisibility(View.VISIBLE);
                    currentAuditingNodeNameNo.setText(model.getState().data.data.optString("currentAuditingNodeName", null));
                    rejectReson.setText(model.getState().data.data.optString("rejectReson", null));
                    model.getNodeInfo();
                    break;
                default:
                    model.getNodeInfo();
                    break;
            }
        }
    }

    /**
     * 数据回显时，设置Spinner的Item
     *
     * @param joinVo
     * @param isUpdate
     */
    private void initViewSpinner(MerchantJoinScoretableVO joinVo, boolean isUpdate) {
        MerchantJoinSelectListVO listVO = joinVo.getSelectListData();
        // Same condition as the auto-fill in setViewData, computed once for the fills below.
        boolean auto = MApplication.debugEnable() && Config.isAutoFillAttachment && model.getState().data.buttonInfos.isButton();
        if (listVO != null) {
            setSpinnerIndex(cityXing, isUpdate, joinVo.getShopCityGrade(), listVO.getCityGradeList());
            setSpinnerIndex(real_man, isUpdate, joinVo.relationShip, listVO.relationShipList);
            setSpinnerIndex(sp_xingx, isUpdate, joinVo.getShopAppearance(), listVO.getAppearanceList());
            setSpinnerIndex(shopType, isUpdate, joinVo.getShoType(), listVO.getShopTypeList());
            setSpinnerIndex(takeOut, isUpdate, joinVo.getShopTakeawayPlatform(), listVO.getTakeawayPlatformtList());
            setSpinnerIndex(getmoney, isUpdate, joinVo.getShopCashierEquipment(), listVO.getCashierEquipmentList());
            setSpinnerIndex(shopping, isUpdate, joinVo.getShopSupplier(), listVO.getSupplierList());
            setSpinnerIndex(subsidy, isUpdate, joinVo.getShopAllowanceMode(), listVO.getAllowanceModeList());
            setSpinnerIndex(saoPay, isUpdate, joinVo.getShopSweepPayment(), listVO.getSweepPaymentList());
            setSpinnerIndex(onlineShopping, isUpdate, joinVo.getShopOnlineShopping(), listVO.getOnlineShoppingList());
            setSpinnerIndex(lamplight, isUpdate, joinVo.getShopLighting(), listVO.getLightingList());
            setSpinnerIndex(bossAge, isUpdate, joinVo.getShopOwnerAgeRange(), listVO.getOwnerAgeRangeList());
            setSpinnerIndex(sales, isUpdate, joinVo.getShopPromotionFrequency(), listVO.getPromotionFrequencyList());
            setSpinnerIndex(appreciation, isUpdate, joinVo.getShopValueaddedServices(), listVO.getAddedServicesList());
            setSpinnerIndex(manner, isUpdate, joinVo.getShopServiceAttitude(), listVO.getServiceAttitudeList());
            setSpinnerIndex(shopDoorheadMaterial, isUpdate, joinVo.getShopDoorheadMaterial(), listVO.getDoorHeadMaterialList());
        }
        // Disabling runs even when listVO is null, so read-only mode holds either way.
        shopDoorheadMaterial.setEnabled(isUpdate);
        real_man.setEnabled(isUpdate);
        manner.setEnabled(isUpdate);
        appreciation.setEnabled(isUpdate);
        bossAge.setEnabled(isUpdate);
        sales.setEnabled(isUpdate);
        cityXing.setEnabled(isUpdate);
        sp_xingx.setEnabled(isUpdate);
        shopType.setEnabled(isUpdate);
        takeOut.setEnabled(isUpdate);
        getmoney.setEnabled(isUpdate);
        shopping.setEnabled(isUpdate);
        subsidy.setEnabled(isUpdate);
        saoPay.setEnabled(isUpdate);
        onlineShopping.setEnabled(isUpdate);
        lamplight.setEnabled(isUpdate);

        if (auto) {
            autoFill(cityXing, auto, listVO.getCityGradeList());
            autoFill(real_man, auto, listVO.relationShipList);
            autoFill(sp_xingx, auto, listVO.getAppearanceList());
            autoFill(shopType, auto, listVO.getShopTypeList());
            autoFill(takeOut, auto, listVO.getTakeawayPlatformtList());
            autoFill(getmoney, auto, listVO.getCashierEquipmentList());
            autoFill(shopping, auto, listVO.getSupplierList());
            autoFill(subsidy, auto, listVO.getAllowanceModeList());
            autoFill(saoPay, auto, listVO.getSweepPaymentList());
            autoFill(onlineShopping, auto, listVO.getOnlineShoppingList());
            autoFill(lamplight, auto, listVO.getLightingList());
            autoFill(sales, auto, listVO.getPromotionFrequencyList());
            autoFill(appreciation, auto, listVO.getOwnerAgeRangeList());
            autoFill(manner, auto, listVO.getAddedServicesList());
            autoFill(bossAge, auto, listVO.getServiceAttitudeList());
            autoFill(shopDoorheadMaterial, auto, listVO.getDoorHeadMaterialList());
        }
    }

    /**
     * 从服务器返回的Index能选择 直接设置Index，否则新建一个选项，且不允许改变
     *
     * @param spinner
     * @param update
     * @param key
     * @param listVO
     */
    private void setSpinnerIndex(SingleSpinner spinner, boolean update, String key, List<MerchantJoinSelectProperty> listVO) {
        // Matching is by option label. Example: list [A, B] with key "B" builds options [请选择, A,
        // B] and selects 2. A key not found in read-only mode is put in front of the list as its
        // own option and selected at 1, so the stored value still shows; in edit mode the
        // selection is left alone.
        int i = getIndexSelection(key, listVO);
        if (i >= 0) {
            spinner.setSelection(i);
        } else if (!update) {
            List<MerchantJoinSelectProperty> list = new ArrayList<>();
            MerchantJoinSelectProperty merchantJoinSelectProperty = new MerchantJoinSelectProperty();
            merchantJoinSelectProperty.setValue(key);
            merchantJoinSelectProperty.setKey(key);
            list.add(merchantJoinSelectProperty);
            list.addAll(listVO);
            setSpinner(spinner, list);
            spinner.setSelection(1);
        }
    }

    private void autoFill(SingleSpinner spinner, boolean isAutofill, List<MerchantJoinSelectProperty> list) {
        // Fills only a spinner still on the placeholder, picking its first real option.
        if (spinner.getSelectedIndex() == 0 && isAutofill) {
            spinner.setSelection(1);
        }
    }

    /**
     * 根据选项名，查询在列表中的index
     */
    private int getIndexSelection(String label, List<MerchantJoinSelectProperty> listVO) {
        // Indexes count the placeholder, so a match is never below 1 and a null label gives -1.
        List<Option> opt = getOptions(listVO);
        for (int i = 0; i < opt.size(); i++) {
            if (label != null && label.equals(opt.get(i).getLabel())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 赋值
     *
     * @param data
     */
    private void setSpinnerCont(JSONObject data, boolean isUpdate) {
        // Plain text fields come straight from the JSON here, and setViewData fills them again
        // from the VO. The adapters must be set before setViewData because it selects by index.
        // When "selectListData" parses to null, the adapters are left as they were.
        if (data != null) {
            sqCity.setText(data.optString("provinceName", "")
                    + data.optString("shopCityName", "")
                    + data.optString("countyName", ""));
            shopName.setText(data.optString("shopName", ""));
            addres.setText(data.optString("shopAddress", ""));
            fname.setText(data.optString("shopLegalperson", ""));
            phone.setText(data.optString("shopOwnerPhonenumber", ""));
            liansGroup.check(data.optBoolean("shopIsChainshop", false) ? R.id.liansYes : R.id.liansNo);
            newkGroup.check(data.optBoolean("isNewOpen",false)? R.id.newkYes: R.id.newkNo);
            make.setText(data.optString("shopFloatingRatio", ""));
            age.setText(data.optString("shopownerAge", ""));
            describe.setText(data.optString("shopDesc", ""));
            MerchantJoinSelectListVO listVO = ToolGson.get().fromJson(data.optString("selectListData"), MerchantJoinSelectListVO.class);
            if (listVO != null) {
                setSpinner(cityXing, listVO.getCityGradeList());
                setSpinner(sp_xingx, listVO.getAppearanceList());
                setSpinner(shopType, listVO.getShopTypeList());
                setSpinner(takeOut, listVO.getTakeawayPlatformtList());
                setSpinner(getmoney, listVO.getCashierEquipmentList());
                setSpinner(shopping, listVO.getSupplierList());
                setSpinner(subsidy, listVO.getAllowanceModeList());
                setSpinner(saoPay, listVO.getSweepPaymentList());
                setSpinner(onlineShopping, listVO.getOnlineShoppingList());
                setSpinner(lamplight, listVO.getLightingList());
                setSpinner(sales, listVO.getPromotionFrequencyList());
                setSpinner(bossAge, listVO.getOwnerAgeRangeList());
                setSpinner(appreciation, listVO.getAddedServicesList());
                setSpinner(manner, listVO.getServiceAttitudeList());
                setSpinner(shopDoorheadMaterial, listVO.getDoorHeadMaterialList());
                setSpinner(real_man, listVO.relationShipList);
            }

            setViewData(data, isUpdate);
        }
    }

    /**
     * A null list leaves the spinner's current adapter in place; the application context is used
     * for the adapter.
     */
    private SingleSpinner setSpinner(SingleSpinner spin, List<MerchantJoinSelectProperty> array) {
        if (array != null) {
            List<Option> options = getOptions(array);
            SpinnerAdapter mSpinnerAdapter = new SpinnerAdapter(MApplication.gainContext(), R.layout.view_spinner_drop_list_hover, options);
            mSpinnerAdapter.setDropDownViewResource(R.layout.view_spinner_drop_list_ys);
            spin.setAdapter(mSpinnerAdapter);
        }
        return spin;
    }

    private List<Option> getOptions(List<MerchantJoinSelectProperty> array) {
        List<Option> data = new ArrayList<>();
        // The placeholder has an empty key; each property becomes an Option built from its value
        // and then its key.
        data.add(new Option("请选择", ""));
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                MerchantJoinSelectProperty property = array.get(i);
                data.add(new Option(property.getValue(), property.getKey()));
            }
        }
        return data;
    }

    private boolean isNoNullString(String str) {
        return str != null && str != "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 添加节点信息
     */
    private void addNodeInfos() {
        // One inflated row per non-null node is appended to the container, and the checkbox
        // toggles the container; with no nodes the checkbox is hidden.
        if (model.getState().data.nodeInfos != null && model.getState().data.nodeInfos.size() > 0) {
            for (NodeInfo nodeInfo : model.getState().data.nodeInfos) {
                if (nodeInfo != null) {
                    View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_nodeinfo, null);
                    ((TextView) v.findViewById(R.id.auditMessage)).setText(nodeInfo.auditMessage);
                    ((TextView) v.findViewById(R.id.auditorName)).setText(nodeInfo.taskDefName);
                    node_infos_container.addView(v);
                }
            }
            node_infos_title.setVisibility(View.VISIBLE);
            node_infos_title.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    node_infos_container.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            node_infos_title.setVisibility(View.GONE);
        }
    }

    /**
     * 添加附件
     */
    private void addViewFujian() {
        // Rebuilds the summary from scratch. Each requirement's min and max are parsed with
        // BigDecimal, and unparsable text leaves 0. An entry is listed when (min > 0 and count <
        // min) or count > max. Example: min "2", max "5" and one photo give "*name(1/5)". With no
        // list or an empty list the container stays empty.
        this.fujian.removeAllViews();
        if (model.getState().attachmentInfos != null && model.getState().attachmentInfos.size() >= 1) {
            //列出数量不符合要求的附件
            for (int i = 0; i < model.getState().attachmentInfos.size(); i++) {
                int size = 0;
                int max = 0;
                int min = 0;
                try {
                    max = new BigDecimal(model.getState().attachmentInfos.get(i).max.trim()).intValue();
                    min = new BigDecimal(model.getState().attachmentInfos.get(i).min.trim()).intValue();
                } catch (Exception e) {

                }
                if (model.getState().photoInfos.get(model.getState().attachmentInfos.get(i).key) != null) {
                    size = model.getState().photoInfos.get(model.getState().attachmentInfos.get(i).key).size();
                }
                if (min > 0 && size < min || size > max) {
                    TextView textView = (TextView) getContext().getLayoutInflater().inflate(R.layout.text1, null);
                    textView.setText("*" + model.getState().attachmentInfos.get(i).name + "(" + size + "/" + max + ")");
                    fujian.addView(textView);
                }
            }
            // When nothing was listed, a single line says the counts are fine.
            if (this.fujian.getChildCount() < 1) {
                TextView textView = (TextView) getContext().getLayoutInflater().inflate(R.layout.text1, null);
                textView.setText("附件数量符合上传要求");
                fujian.addView(textView);
            }
        }
    }

    @Override
    public void doBusiness(Context mContext) {
        btnCommit.setOnClickListener(new ToolOnClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // ToolOnClickListener wraps the click so it goes through onNoDoubleClick.
                commitData();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.cancel();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation appears only when getViewForm returns a form, which means
                // validation passed.
                DTO<String, String> form = getViewForm();
                if (form != null)
                    ToolAlert.dialog(getContext(), "保存提示", "检查无误后保存至本地", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            model.saveLocal(form, attchment_describe.getText().toString());
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            }
        });
    }

    /**
     * Filled by commitData and read later when "upload_img" arrives.
     */
    private DTO<String, String> formData;//form 临时的保存Form 用于上传图片确定上传后将Form提交

    private void commitData() {
        DTO<String, String> form = getViewForm();
        // Both the form check and model.checkImgs must pass; confirming starts the image upload,
        // and the model's "upload_img" message then leads to commitDataWithUpload.
        if (form != null && model.checkImgs()) {
            formData = form;
            ToolAlert.dialog(getContext(), "保存提示", "检查无误后提交至服务器", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    model.uploadImg(uploadDialog, uploadProgress, progressTextView);
                }
            }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }
            );
        }
    }

    //检查page中的所有输入框，以便判别哪些不能为空，然后检查他们格式输入是否正确
    private DTO<String, String> getViewForm() {
        // Every key left after the removals is required. Contact fields are dropped while their
        // container is hidden, newFilter keys when isNew is "1", and "verify_code" once verified
        // or while its row is hidden. The first empty value gives "<label>不能为空" from
        // Config.getJoinMap; then checkFormat runs. The first error is shown in a dialog, and null
        // is returned.
        DTO<String, String> formData = new DTO<>();
        formData = ToolData.gainForm(frame_root, formData);//获取传值
        String msg = null;
        //真实联系人身份为法人本人时，不能显示这个
        if (real_man_container.getVisibility() != View.VISIBLE) {
            formData.remove("fname");
            formData.remove("phone");
            formData.remove("shopLegalIdcard");
        }
        if ("1".equals(isNew)) {
            for (String key : newFilter) {
                formData.remove(key);
            }
        }
        if (HAS_VERIFIED.equals(model.getState().data.data.optString("verifyCode")) || ((View) getVerifyCode.getParent().getParent()).getVisibility() != View.VISIBLE) {
            formData.remove("verify_code");
        }
        for (String key : formData.keySet()) {
            ToolLog.i(key + "," + formData.get(key));
            if (key == null || key.isEmpty()) {
                continue;
            } else if (formData.get(key) == null || formData.get(key).trim().isEmpty()) {
                msg = Config.getJoinMap().get(key) + "不能为空";
                break;
            }
            msg = checkFormat(key, formData);
            if (msg != null) {
                break;
            }
        }
        if (msg != null) {
            ToolAlert.dialog(getContext(), "保存提示", msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            formData = null;
        }
        return formData;
    }

    private String checkFormat(String key, DTO<String, String> formData) {
        String msg = null;
        // Only "phone" is checked. A non-empty value shorter than 7 characters, e.g. "123456", is
        // an error.
        if ("phone".equals(key) && !formData.get(key).isEmpty() && formData.get(key).length() < 7) {
            msg = Config.mapContract.get("contactWay") + "格式错误";
        }
        return msg;
    }

    private void uploadImg(final DTO<String, Object> form) {
    }

    private void commitDataWithUpload(DTO<String, String> form) {
        // Builds the server request from the validated form. An id is sent only for updates, with
        // "0" when empty. With the contact container hidden, the legal-person fields repeat the
        // real-contact values. Region codes come from the JSON, not the form.
        if (form != null) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            if (model.getState().data.buttonInfos.isUpdate()) {
                String id = model.getState().data.buttonInfos.getParameterId();
                if (id == null || id.isEmpty()) {
                    id = "0";
                }
                map.put("id", id);
            }
            map.put("shopId", model.getState().data.shopId);
            map.put("shopAssigner", Config.NAME);

            map.put("shopName", form.get("shopName"));
            map.put("relationShip", form.get("relationShip"));
            if (real_man_container.getVisibility() == View.VISIBLE) {
                map.put("shopLegalperson", form.get("fname"));
                map.put("shopOwnerPhonenumber", form.get("phone"));
                map.put("shopLegalIdcard", form.get("shopLegalIdcard"));
                map.put("shopRealMan", form.get("shopRealMan"));
                map.put("shopRealManPhone", form.get("shopRealManPhone"));
                map.put("shopRealManIdCard", form.get("shopRealManIdCard"));

            } else {
                map.put("shopLegalperson", form.get("shopRealMan"));
                map.put("shopOwnerPhonenumber", form.get("shopRealManPhone"));
                map.put("shopLegalIdcard", form.get("shopRealManIdCard"));
                map.put("shopRealMan", form.get("shopRealMan"));
                map.put("shopRealManPhone", form.get("shopRealManPhone"));
                map.put("shopRealManIdCard", form.get("shopRealManIdCard"));
            }
            map.put("shopAddress", form.get("addres"));
            map.put("shopIsChainshop", form.get("lians"));
            map.put("isNewOpen",form.get("newk"));
            map.put("provinceCode", model.getState().data.data.optString("provinceCode", null));
            map.put("shopMonthRent", form.get("shopMonthRent"));
            map.put("countyCode", model.getState().data.data.optString("countyCode", null));
            map.put("provinceName", model.getState().data.data.optString("provinceName", null));
            map.put("countyName", model.getState().data.data.optString("countyName", null));
            map.put("shopCityCode", model.getState().data.data.optString("shopCityCode", null));
            map.put("shopCityName", model.getState().data.data.optString("shopCityName", null));
            map.put("shopCityGrade", form.get("cityXing"));
            map.put("shopFloatingRatio", form.get("make"));
            map.put("shopownerAge", form.get("age"));
            map.put("shopAppearance", form.get("xingx"));
            map.put("shopDesc", form.get("describe"));
            map.put("shopServicingtime", form.get("year"));
            map.put("shopAcreage", form.get("area"));
            map.put("shopRent", form.get("rent"));
            map.put("shopSales", form.get("sale"));
            map.put("shoType", form.get("shopType"));
            map.put("shopServiceAttitude", form.get("manner"));
            map.put("shopTakeawayPlatform", form.get("takeOut"));
            map.put("shopCashierEquipment", form.get("getmoney"));
            map.put("shopSupplier", form.get("shopping"));
            map.put("shopAllowanceMode", form.get("subsidy"));
            map.put("businessLicenseNumber", form.get("businessLicenseNumber"));
            map.put("shopSweepPayment", form.get("saoPay"));
            map.put("shopOnlineShopping", form.get("onlineShopping"));
            map.put("shopLighting", form.get("lamplight"));
            map.put("shopPromotionFrequency", form.get("sales"));
            map.put("shopOwnerAgeRange", form.get("bossAge"));
            map.put("shopValueaddedServices", form.get("appreciation"));
            map.put("shopDoorLength", form.get("shopDoorLength"));
            map.put("shopDoorWidth", form.get("shopDoorWidth"));
            map.put("shopDoorheadMaterial", form.get("shopDoorheadMaterial"));
            map.put("businessLicenseName", form.get("businessLicenseName"));
            map.put("shopChainCount", form.get("shopChainCount"));
            // A non-chain shop always sends a chain count of "0", whatever the hidden field holds.
            if (liansNo.isChecked()) {
                map.put("shopChainCount", "0");
            }
            map.put("verificationCode", form.get("verify_code"));
            map.put("businessType", "validatePhone");
            map.put("attachmentState", attchment_describe.getText().toString());
            // With isNew "1", keys stripped from the form are sent as "-", and the floating ratio
            // as "0".
            if ("1".equals(isNew)) {
                map.put("shopAllowanceMode", "-");
                map.put("shopOnlineShopping", "-");
                map.put("shopServiceAttitude", "-");
                map.put("shopPromotionFrequency", "-");
                map.put("shopSupplier", "-");
                map.put("shopFloatingRatio", "0");
            }
            // For index 2 the proxyBook minimum is forced to its maximum, and the commit stops
            // with a toast when that key has no photo list or an empty one.
            if (real_man.getSelectedIndex() == 2 && model.getState().attachmentInfos != null) {
                for (int i = 0; i < model.getState().attachmentInfos.size(); i++) {
                    if ("proxyBook".equals(model.getState().attachmentInfos.get(i).key)) {
                        model.getState().attachmentInfos.get(i).min = model.getState().attachmentInfos.get(i).max;
                        addViewFujian();
                        if (model.getState().photoInfos != null && model.getState().photoInfos.size() > i &&
                                model.getState().photoInfos.get(model.getState().attachmentInfos.get(i).key) == null) {
                            MApplication.getToast().showErrorToast("请上传" + model.getState().attachmentInfos.get(i).name);
                            return;
                        } else if (model.getState().photoInfos != null && model.getState().photoInfos.size() > i
                                && model.getState().photoInfos.get(model.getState().attachmentInfos.get(i).key).size() < 1) {
                            MApplication.getToast().showErrorToast("请上传" + model.getState().attachmentInfos.get(i).name);
                            return;
                        }
                    }
                }
            }
            model.commitData(map);
        }
    }

    private View focusView;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.focusView = v;
    }

    @Override
    public void saveLocal() {
        // A typed code that is not yet confirmed is checked first: index 2 uses `phone`, other
        // indexes use shopRealManPhone. Both outcomes return as "verify_phone" or
        // "verify_phone_fail" and end in internalSaveLocal; numbers that are not 11 characters
        // save directly.
        if (!verifyCode.getText().toString().isEmpty() && !HAS_VERIFIED.equals(model.getState().data.data.optString("verifyCode"))) { //填了验证码且尚未验证时，先验证手机号
            String phoneNumber;
            if (real_man.getSelectedIndex() == 2) {
                phoneNumber = phone.getText().toString();
            } else {
                phoneNumber = shopRealManPhone.getText().toString();
            }
            if (!phoneNumber.isEmpty() && phoneNumber.length() == 11) {
                model.verifyPhoneForLocal(phoneNumber, verifyCode.getText().toString(), "" + model.getState().data.shopId);
            } else {
                internalSaveLocal();
            }
        } else {
            internalSaveLocal();
        }
    }

    private void internalSaveLocal() {
        // Unlike btnSave, nothing is validated here; the form is newly built and never null, so
        // the dialog always appears.
        final DTO<String, String> form = new DTO<>();
        ToolData.gainForm(frame_root, form);
        if (form != null)
            ToolAlert.dialog(getContext(), "保存提示", "检查无误后保存至本地", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    model.saveLocal(form, attchment_describe.getText().toString());
                }
            }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }
            );
    }


    @Override
    public boolean needIntercept() {
        // True only while the model has set saveForError; BaseActivity then calls doBeforeFinish
        // instead of finishing directly.
        return model != null && model.getState().data.saveForError;
    }

    //入网错误 提示是否需要保存数据
    private void saveError() {
        // Offers a local save of the current fields; declining clears the flag and finishes, so
        // that finish is not intercepted again.
        final DTO<String, String> form = new DTO<>();
        ToolData.gainForm(frame_root, form);
        if (form != null) {
            ToolAlert.dialog(getContext(), "保存提示", "您已经上传了图片，是否需要将数据保存到本地？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            model.saveLocal(form, attchment_describe.getText().toString());
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            model.getState().data.saveForError = false;
                            getContext().finish();
                        }
                    });
        }
    }

    @Override
    public boolean doBeforeFinish() {
        // The dialog takes over: a completed local save finishes through "save_local_success", and
        // declining finishes through the negative button.
        saveError();
        return false;
    }

    enum Area {
        /**
         * Three region levels; the `select` field starts at PROVINCE.
         */
        PROVINCE, CITY, COUNTY
    }

    /**
     * 创建下拉列表的适配
     */
    private class MyAddresAdapter extends BaseAdapter {

        public class ViewHolder {
            private TextView tv_select;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: a new row is inflated with its holder stored as the tag, and a
            // recycled convertView reuses that tag. Each row shows the item's region name.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(NewJoinFragment.this.getContext()).inflate(R.layout.item_area, null);
                holder.tv_select = (TextView) convertView.findViewById(R.id.tv_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Addres add = (Addres) getItem(position);
            holder.tv_select.setText(add.getRegion_name());
            return convertView;
        }
    }
}
