/*
 * Carries the join rating record in one object used in two ways: as the server's answer, with its
 * spinner choices in selectListData, and as a draft stored by OrmLite in tb_join. Only the
 * annotated fields are columns, keyed by the shopId text. Every other answer, including region,
 * status and the public fields, reaches the table only inside the selectListDataJson string. A
 * draft read back must therefore be rebuilt from that JSON before its form fields are filled.
 * setShopId is the only setter that converts its input.
 */
package asuper.yt.cn.supermarket.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The join rating record (入网信息) as the server sends it, and its local draft (table tb_join,
 * keyed by the shop id). A draft keeps the whole record, with its photo lists, as JSON in
 * selectListDataJson; the other columns are what the draft list shows.
 */
@DatabaseTable(tableName = "tb_join")
public class MerchantJoinScoretableVO {

    /**
     * The primary key is text even though setShopId takes an int, so lookups by id must use the
     * string form.
     */
    @DatabaseField(id = true)
    private String shopId;
    @DatabaseField
    private String user_id;
    /**
     * "1" when the draft was moved to the bottom of its list.
     */
    @DatabaseField
    public String is_bottom;
    /**
     * Kept as a text column; nothing in this class sets or reads it.
     */
    @DatabaseField
    public String isOver;
    /**
     * An int column, so a record that never got a group saves as 0.
     */
    @DatabaseField
    public int groupId;
    @DatabaseField
    private String shopName;
    @DatabaseField
    private String shopAddress;
    @DatabaseField
    private String shopLegalperson;
    @DatabaseField
    private String shopOwnerPhonenumber;
    /**
     * Null until setSelectListDataJson is called or a draft row is read; nothing here keeps it in
     * step with the other fields.
     */
    @DatabaseField
    private String selectListDataJson;

    /**
     * Not a column, so a draft read from tb_join has null here until the JSON is parsed back into
     * a record.
     */
    private MerchantJoinSelectListVO selectListData;

    // 地区
    private String provinceCode;
    /**
     * Neither the region codes nor the names have setters here, and only the province, city and
     * county names have getters.
     */
    private String provinceName;
    private String shopCityCode;
    private String shopCityName;
    private String countyCode;
    private String countyName;

    /**
     * Primitive answers default to false and 0, so a form that was never filled cannot be told
     * apart from an explicit no or zero.
     */
    private boolean shopIsChainshop;
    private boolean isNewOpen;
    /**
     * Kept as int, so a non-numeric entry must be rejected before setShopownerAge is called.
     */
    private int shopownerAge;
    private int shopChainCount;
    /**
     * The remaining answers are strings, so null means never set, and figures such as acreage,
     * rent or door size travel as text with no range checks here.
     */
    private String shopCityGrade;
    private String shopFloatingRatio;
    private String shopAppearance;
    private String shopDesc;
    private String shopServicingtime;
    private String shopAcreage;
    private String shopRent;
    private String shopSales;
    private String shoType;
    private String shopTakeawayPlatform;
    private String shopCashierEquipment;
    private String shopSupplier;
    private String shopAllowanceMode;
    private String shopSweepPayment;
    private String shopOnlineShopping;
    private String shopLighting;
    private String shopPromotionFrequency;
    private String shopOwnerAgeRange;
    private String shopValueaddedServices;
    private String shopServiceAttitude;
    private String shopDoorheadMaterial;
    private String shopDoorLength;
    private String shopDoorWidth;

    /**
     * Public fields from here on have no accessors, so callers read and write them directly. Like
     * the other non-column fields, they survive a draft only inside selectListDataJson.
     */
    public String shopLegalIdcard;
    public String relationShip;
    public String shopRealMan;
    public String shopRealManIdCard;
    public String shopRealManPhone;
    public String shopMonthRent;
    public String businessLicenseNumber;
    public String businessLicenseName;
    public String attachmentState;
    public String auditNodeIndex;

    // 审核状态，随草稿保存
    public String status;
    public String applyId;
    public String currentAuditingNodeName;
    public String rejectReson;
    /**
     * "has_verified" once the phone passed the SMS check.
     */
    public String verifyCode;

    /**
     * Null until setShopId runs or a row is loaded; otherwise it holds the decimal text of the id.
     */
    public String getShopId() {
        return shopId;
    }

    /**
     * Stores the decimal text, so 1024 becomes "1024"; two records given the same number share one
     * tb_join key.
     */
    public void setShopId(int shopId) {
        this.shopId = String.valueOf(shopId);
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getShopName() {
        return shopName;
    }

    /**
     * Changing a column field leaves selectListDataJson as it was, so the two can differ until the
     * JSON is rebuilt.
     */
    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public String getShopLegalperson() {
        return shopLegalperson;
    }

    public void setShopLegalperson(String shopLegalperson) {
        this.shopLegalperson = shopLegalperson;
    }

    public String getShopOwnerPhonenumber() {
        return shopOwnerPhonenumber;
    }

    public void setShopOwnerPhonenumber(String shopOwnerPhonenumber) {
        this.shopOwnerPhonenumber = shopOwnerPhonenumber;
    }

    public String getSelectListDataJson() {
        return selectListDataJson;
    }

    public void setSelectListDataJson(String selectListDataJson) {
        this.selectListDataJson = selectListDataJson;
    }

    public MerchantJoinSelectListVO getSelectListData() {
        return selectListData;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getShopCityName() {
        return shopCityName;
    }

    public String getCountyName() {
        return countyName;
    }

    public boolean isShopIsChainshop() {
        return shopIsChainshop;
    }

    public void setShopIsChainshop(boolean shopIsChainshop) {
        this.shopIsChainshop = shopIsChainshop;
    }

    /**
     * The accessors are isNewOpen and setNewOpen, and both work on the field isNewOpen.
     */
    public boolean isNewOpen() {
        return isNewOpen;
    }

    public void setNewOpen(boolean newOpen) {
        this.isNewOpen = newOpen;
    }

    /**
     * Returns 0 when no age was set.
     */
    public int getShopownerAge() {
        return shopownerAge;
    }

    public void setShopownerAge(int shopownerAge) {
        this.shopownerAge = shopownerAge;
    }

    /**
     * Returns 0 when no count was set, whether or not the shop is marked as a chain.
     */
    public int getShopChainCount() {
        return shopChainCount;
    }

    public void setShopChainCount(int shopChainCount) {
        this.shopChainCount = shopChainCount;
    }

    public String getShopCityGrade() {
        return shopCityGrade;
    }

    public void setShopCityGrade(String shopCityGrade) {
        this.shopCityGrade = shopCityGrade;
    }

    public String getShopFloatingRatio() {
        return shopFloatingRatio;
    }

    public void setShopFloatingRatio(String shopFloatingRatio) {
        this.shopFloatingRatio = shopFloatingRatio;
    }

    public String getShopAppearance() {
        return shopAppearance;
    }

    public void setShopAppearance(String shopAppearance) {
        this.shopAppearance = shopAppearance;
    }

    public String getShopDesc() {
        return shopDesc;
    }

    public void setShopDesc(String shopDesc) {
        this.shopDesc = shopDesc;
    }

    public String getShopServicingtime() {
        return shopServicingtime;
    }

    public void setShopServicingtime(String shopServicingtime) {
        this.shopServicingtime = shopServicingtime;
    }

    public String getShopAcreage() {
        return shopAcreage;
    }

    public void setShopAcreage(String shopAcreage) {
        this.shopAcreage = shopAcreage;
    }

    public String getShopRent() {
        return shopRent;
    }

    public void setShopRent(String shopRent) {
        this.shopRent = shopRent;
    }

    public String getShopSales() {
        return shopSales;
    }

    public void setShopSales(String shopSales) {
        this.shopSales = shopSales;
    }

    public String getShoType() {
        return shoType;
    }

    public void setShoType(String shoType) {
        this.shoType = shoType;
    }

    public String getShopTakeawayPlatform() {
        return shopTakeawayPlatform;
    }

    public void setShopTakeawayPlatform(String shopTakeawayPlatform) {
        this.shopTakeawayPlatform = shopTakeawayPlatform;
    }

    public String getShopCashierEquipment() {
        return shopCashierEquipment;
    }

    public void setShopCashierEquipment(String shopCashierEquipment) {
        this.shopCashierEquipment = shopCashierEquipment;
    }

    public String getShopSupplier() {
        return shopSupplier;
    }

    public void setShopSupplier(String shopSupplier) {
        this.shopSupplier = shopSupplier;
    }

    public String getShopAllowanceMode() {
        return shopAllowanceMode;
    }

    public void setShopAllowanceMode(String shopAllowanceMode) {
        this.shopAllowanceMode = shopAllowanceMode;
    }

    public String getShopSweepPayment() {
        return shopSweepPayment;
    }

    public void setShopSweepPayment(String shopSweepPayment) {
        this.shopSweepPayment = shopSweepPayment;
    }

    public String getShopOnlineShopping() {
        return shopOnlineShopping;
    }

    public void setShopOnlineShopping(String shopOnlineShopping) {
        this.shopOnlineShopping = shopOnlineShopping;
    }

    public String getShopLighting() {
        return shopLighting;
    }

    public void setShopLighting(String shopLighting) {
        this.shopLighting = shopLighting;
    }

    public String getShopPromotionFrequency() {
        return shopPromotionFrequency;
    }

    public void setShopPromotionFrequency(String shopPromotionFrequency) {
        this.shopPromotionFrequency = shopPromotionFrequency;
    }

    public String getShopOwnerAgeRange() {
        return shopOwnerAgeRange;
    }

    public void setShopOwnerAgeRange(String shopOwnerAgeRange) {
        this.shopOwnerAgeRange = shopOwnerAgeRange;
    }

    public String getShopValueaddedServices() {
        return shopValueaddedServices;
    }

    public void setShopValueaddedServices(String shopValueaddedServices) {
        this.shopValueaddedServices = shopValueaddedServices;
    }

    public String getShopServiceAttitude() {
        return shopServiceAttitude;
    }

    public void setShopServiceAttitude(String shopServiceAttitude) {
        this.shopServiceAttitude = shopServiceAttitude;
    }

    public String getShopDoorheadMaterial() {
        return shopDoorheadMaterial;
    }

    public void setShopDoorheadMaterial(String shopDoorheadMaterial) {
        this.shopDoorheadMaterial = shopDoorheadMaterial;
    }

    public String getShopDoorLength() {
        return shopDoorLength;
    }

    public void setShopDoorLength(String shopDoorLength) {
        this.shopDoorLength = shopDoorLength;
    }

    public String getShopDoorWidth() {
        return shopDoorWidth;
    }

    public void setShopDoorWidth(String shopDoorWidth) {
        this.shopDoorWidth = shopDoorWidth;
    }
}
