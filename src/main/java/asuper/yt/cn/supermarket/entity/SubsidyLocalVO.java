package asuper.yt.cn.supermarket.entity;

import asuper.yt.cn.supermarket.activity.model.WithAttachmentModel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * Local draft of a subsidy form (table tb_subsidy, keyed by the intention id). A draft saved from
 * a loaded record holds the whole answer in dataJson; the other columns are what the draft list
 * shows, or the flat form of an older draft.
 */
@DatabaseTable(tableName = "tb_subsidy")
public class SubsidyLocalVO implements Serializable {

    @DatabaseField(id = true)
    public String intentionId;
    @DatabaseField
    public String user_id;
    /**
     * "1" when the draft was moved to the bottom of its list, "0" otherwise.
     */
    @DatabaseField
    public String is_bottom = "0";
    @DatabaseField
    public String isOver;
    @DatabaseField
    public int groupId;
    @DatabaseField
    public String dataJson;
    @DatabaseField
    public String fileRuleJson;

    @DatabaseField
    public String shopName;
    @DatabaseField
    public String xcCode;
    @DatabaseField
    public String shopAssigner;
    @DatabaseField
    public String xcFinalName;
    @DatabaseField
    public String rentAmount;
    @DatabaseField
    public String realName;
    @DatabaseField
    public String shopAddress;
    @DatabaseField
    public String shopPhoneNumber;
    @DatabaseField
    public String storeCode;
    @DatabaseField
    public String joinTime;
    @DatabaseField
    public String attachmentState;
    @DatabaseField
    public String auditMessage;
    @DatabaseField
    public String auditNodeName;
    @DatabaseField
    public String auditStatus;
    @DatabaseField
    public String isSendFrozen;
    @DatabaseField
    public long auditTime;

    /**
     * Filled from fileRuleJson when a flat draft is restored.
     */
    public List<WithAttachmentModel.AttachmentInfo> fileRule;
}
