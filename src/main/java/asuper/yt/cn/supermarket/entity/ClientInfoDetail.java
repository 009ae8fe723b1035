/*
 * Carries a client's base information in one object used in two ways: as the server's detail
 * answer, and as a local draft stored by OrmLite in tb_client. Only the annotated fields are
 * columns; the rest stay at their defaults when a draft is read back from the table. setPictures
 * copies any list into an ArrayList, so the serializable column always holds that concrete type.
 */
package asuper.yt.cn.supermarket.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A client's base information: the server's detail answer, and the local draft of a new client
 * (table tb_client). Fields without DatabaseField come only from the server.
 */
@DatabaseTable(tableName = "tb_client")
public class ClientInfoDetail implements Serializable {

    /**
     * Row id of a local draft, generated on the first save; not part of the server's data.
     */
    @DatabaseField(generatedId = true)
    private int localId;
    /**
     * Stored with the draft and only ever written here, through setUser_id.
     */
    @DatabaseField
    private String user_id;
    /**
     * "1" when the draft was moved to the bottom of its list.
     */
    @DatabaseField
    public String is_bottom;

    @DatabaseField
    private String shopName;
    @DatabaseField
    private String legalpersonName;
    @DatabaseField
    private String phoneNumber;
    @DatabaseField
    private String shopAddree;
    @DatabaseField
    private String locationAddress;
    @DatabaseField
    private String latitude;
    @DatabaseField
    private String longitude;
    @DatabaseField
    private String provinceCode;
    @DatabaseField
    private String provinceName;
    @DatabaseField
    private String cityCode;
    @DatabaseField
    private String cityName;
    @DatabaseField
    private String countyCode;
    @DatabaseField
    private String countyName;
    /**
     * The first entry is the serialized list of photo paths (ToolStringToList form).
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Object> pictures;

    /**
     * The fields from here on are not columns. A draft read from tb_client gets 0 for the ints,
     * null for the strings and historicalPersonnel, and the empty buttonInfos list from the
     * initializer.
     */
    private int franchiseeNumber;
    private String lastTime;
    private String applyStep;
    /**
     * 0 or 1 暂无意向, 2 意向待定, 3 意向加盟.
     */
    private int isInterested;
    /**
     * Starts empty, so an object built locally can be iterated without a null check.
     */
    private List<ButtonInfos> buttonInfos = new ArrayList<>();
    /**
     * 跟进人员姓名，当前跟进人在首位
     */
    private ArrayList<String> historicalPersonnel;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getLegalpersonName() {
        return legalpersonName;
    }

    public void setLegalpersonName(String legalpersonName) {
        this.legalpersonName = legalpersonName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getShopAddree() {
        return shopAddree;
    }

    public void setShopAddree(String shopAddree) {
        this.shopAddree = shopAddree;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    /**
     * Returns the stored list itself, so adding to it changes what the next save writes.
     */
    public List<Object> getPictures() {
        return pictures;
    }

    /**
     * Copies into a new ArrayList because the field is declared ArrayList for its serializable
     * column; passing a two-path list stores a fresh two-element ArrayList, and passing null
     * clears the pictures.
     */
    public void setPictures(List<?> pictures) {
        this.pictures = pictures == null ? null : new ArrayList<Object>(pictures);
    }

    public int getFranchiseeNumber() {
        return franchiseeNumber;
    }

    public String getLastTime() {
        return lastTime;
    }

    /**
     * applyStep is not a column, so the step set here is lost when a draft is saved and read back.
     */
    public void setApplyStep(String applyStep) {
        this.applyStep = applyStep;
    }

    public int getIsInterested() {
        return isInterested;
    }

    public void setIsInterested(int isInterested) {
        this.isInterested = isInterested;
    }

    public List<ButtonInfos> getButtonInfos() {
        return buttonInfos;
    }

    public ArrayList<String> getHistoricalPersonnel() {
        return historicalPersonnel;
    }
}
