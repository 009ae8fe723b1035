/*
 * Shop-opening report that ORMLite persists to the tb_open table and that also carries workflow
 * details. Fields marked with DatabaseField (the user id, legal person and phone, xc code and
 * photo, itbt names and result, declaration, bound phone and the two door photos) are stored,
 * keyed by applyShopId. otherCode, status, rejectReson, currentNodeName and id have no annotation,
 * so they live only in memory and come back unset when a row is read.
 */
package asuper.yt.cn.supermarket.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_open")
public class ShopOpeningReportDTO {

	/**
	 * Stored with each row but not part of the key, so reports of different users still collide if
	 * they share an applyShopId.
	 */
	@DatabaseField
	private String user_id;
	
	// 营销活动信息
	@DatabaseField(id = true)
	private int applyShopId;
	@DatabaseField
	private String legalPerson;
	@DatabaseField
	private String xcCode;
	@DatabaseField
	private String legalPersonPhone;
	@DatabaseField
	private String itbtLoginName;
	@DatabaseField
	private String itbtRealName;
	@DatabaseField
	private String xcPhot;
	@DatabaseField
	private String itbtRet;
	@DatabaseField
	private String declare;
	@DatabaseField
	private String bindPhone;

	private String otherCode; // 门店码

	@DatabaseField
    private String doorCode;// 门头照

	@DatabaseField
    private String doorAll;// 门全照

	private String status; // 当前节点

	private String rejectReson;
	private String currentNodeName;
	/**
	 * This id is unrelated to the stored key; setting it does not change which row applyShopId
	 * selects.
	 */
	private int id;


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCurrentNodeName() {
		return currentNodeName;
	}

	public void setCurrentNodeName(String currentNodeName) {
		this.currentNodeName = currentNodeName;
	}

	public String getRejectReson() {
		return rejectReson;
	}

	public void setRejectReson(String rejectReson) {
		this.rejectReson = rejectReson;
	}

	public String getDoorAll() {
		return doorAll;
	}

	public void setDoorAll(String doorAll) {
		this.doorAll = doorAll;
	}

	public String getDoorCode() {
		return doorCode;
	}

	public void setDoorCode(String doorCode) {
		this.doorCode = doorCode;
	}

	public String getXcPhot() {
		return xcPhot;
	}

	public void setXcPhot(String xcPhot) {
		this.xcPhot = xcPhot;
	}

	public String getItbtRet() {
		return itbtRet;
	}

	public void setItbtRet(String itbtRet) {
		this.itbtRet = itbtRet;
	}

	public String getDeclare() {
		return declare;
	}

	public void setDeclare(String declare) {
		this.declare = declare;
	}

	public String getBindPhone() {
		return bindPhone;
	}

	public void setBindPhone(String bindPhone) {
		this.bindPhone = bindPhone;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/**
	 * ORMLite builds rows through a no-argument constructor, so this one must remain when other
	 * constructors are added.
	 */
	public ShopOpeningReportDTO() {
		super();
	}

	public int getApplyShopId() {
		return this.applyShopId;
	}

	public void setApplyShopId(int pApplyShopId) {
		this.applyShopId = pApplyShopId;
	}

	public String getLegalPerson() {
		return this.legalPerson;
	}

	public void setLegalPerson(String pLegalPerson) {
		this.legalPerson = pLegalPerson;
	}

	public String getXcCode() {
		return this.xcCode;
	}

	public void setXcCode(String pXcCode) {
		this.xcCode = pXcCode;
	}

	public String getLegalPersonPhone() {
		return this.legalPersonPhone;
	}

	public void setLegalPersonPhone(String pLegalPersonPhone) {
		this.legalPersonPhone = pLegalPersonPhone;
	}

	public String getItbtLoginName() {
		return this.itbtLoginName;
	}

	public void setItbtLoginName(String pItbtLoginName) {
		this.itbtLoginName = pItbtLoginName;
	}

	public String getItbtRealName() {
		return this.itbtRealName;
	}

	public void setItbtRealName(String pItbtRealName) {
		this.itbtRealName = pItbtRealName;
	}

	public String getOtherCode() {
		return this.otherCode;
	}

	public void setOtherCode(String pOtherCode) {
		this.otherCode = pOtherCode;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String pStatus) {
		this.status = pStatus;
	}
}
