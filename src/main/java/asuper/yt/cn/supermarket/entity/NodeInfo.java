/*
 * Plain fields for one audit step of a workflow: role, task and form ids, auditor and originator
 * details, audit message and time, process status and raw business data. All fields are strings,
 * ids included.
 */
package asuper.yt.cn.supermarket.entity;

public class NodeInfo {
    public String roleId;
    public String taskId;
    public String formId;
    public String applyId;
    public String auditMessage;
    public String intentionId;
    public String auditTime;
    public String type;
    public String processType;
    public String originatorName;
    public String telephone;
    public String companyId;
    public String originatorId;
    public String taskDefId;
    public String auditorId;
    public String taskDefName;
    public String auditNodeName;
    public String auditorName;
    public String processStatus;
    public String businessData;
    public String originatorCompanyId;
    public String EAPSubsidiaryReviewer;
}
