package asuper.yt.cn.supermarket.entity;

/**
 * The subsidy form's data (dataJson of the subsidy record), with the audit fields copied in from
 * the record.
 */
public class NewSubsidyVO {
    public String applyId;
    public String intentionId;
    public String shopName;
    public String xcCode;
    public String shopAssigner;
    public String xcFinalName;
    public String rentAmount;
    public String realName;
    public String shopAddress;
    public String shopPhoneNumber;
    public String accpetTime;
    public String attachmentState;

    // 审核状态
    public String auditMessage;
    public String auditNodeName;
    public String auditStatus;
    public String auditNodeIndex;
    public String isSendFrozen;
    public long auditTime;
}
