package asuper.yt.cn.supermarket.entity;

import asuper.yt.cn.supermarket.activity.model.WithAttachmentModel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The contract approval of a client as the server sends it, and its local draft (table
 * tb_contract, keyed by the intention id). Fields without DatabaseField come only from the server.
 */
@DatabaseTable(tableName = "tb_contract")
public class Contract implements Serializable {

    @DatabaseField(id = true)
    private int intentionId;
    @DatabaseField
    public String user_id;
    /**
     * "1" when the draft was moved to the bottom of its list.
     */
    @DatabaseField
    public String is_bottom;
    @DatabaseField
    public String isOver;
    @DatabaseField
    public int groupId;
    @DatabaseField
    public String auditId;

    @DatabaseField
    private String shopName;
    @DatabaseField
    private String legalPersonName;
    @DatabaseField
    private String phoneNumber;
    @DatabaseField
    private String shopAddrees;
    @DatabaseField
    public String doorAllowanceAmount;
    @DatabaseField
    public String rentAllowanceAmount;
    @DatabaseField
    public String doorAllowanceAmountMax;
    @DatabaseField
    public String rentAllowanceAmountMax;
    /**
     * JSON list of AppendixOne: the photos of the "otherPhoto" attachment.
     */
    @DatabaseField
    private String appendixOneJson;
    /**
     * JSON object of a draft's photos: attachment key to the JSON list of its PhotoInfo.
     */
    @DatabaseField
    public String imgsJson;

    /**
     * Choices of the form's spinners: form key to its options.
     */
    private Map<String, List<MerchantJoinSelectProperty>> baseSelectInfo;
    public List<WithAttachmentModel.AttachmentInfo> fileRule;
    // 审核状态
    public String status;
    public String currentAuditingNodeName;
    public String rejectReson;
    public String auditNodeIndex;

    public int getIntentionId() {
        return intentionId;
    }

    public void setIntentionId(int intentionId) {
        this.intentionId = intentionId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getLegalPersonName() {
        return legalPersonName;
    }

    public void setLegalPersonName(String legalPersonName) {
        this.legalPersonName = legalPersonName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getShopAddrees() {
        return shopAddrees;
    }

    public String getAppendixOneJson() {
        return appendixOneJson;
    }

    public void setAppendixOneJson(String appendixOneJson) {
        this.appendixOneJson = appendixOneJson;
    }

    public Map<String, List<MerchantJoinSelectProperty>> getBaseSelectInfo() {
        return baseSelectInfo;
    }

    public void setBaseSelectInfo(Map<String, List<MerchantJoinSelectProperty>> baseSelectInfo) {
        this.baseSelectInfo = baseSelectInfo;
    }
}
