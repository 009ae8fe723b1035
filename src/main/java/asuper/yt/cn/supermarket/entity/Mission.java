/*
 * Plain public fields describing one workflow task: its task and definition ids, process instance
 * and type, status, originator details, form and intention ids, and times.
 */
package asuper.yt.cn.supermarket.entity;

public class Mission {
	public int id;
	public String taskId;
	public String taskDefId;
	/**
	 * createTime is a number, while updateTime and startTime are text.
	 */
	public long createTime;
	public String name;
	public String description;
	public String intentionId;
	public String processType;
	public String status;
	public String telephone;
	public String employeeType;
	public String updateTime;
	public String processInstanceId;
	public String processName;
	public String companyId;
	public String originatorId;
	public String formId;
	public String originatorName;
	public String originatorTelephone;
	public String originatorid;
	public String taskDefName;
	public String isDeleted;
	public int roleId;
	public String startTime;
	public String typeName;
}
