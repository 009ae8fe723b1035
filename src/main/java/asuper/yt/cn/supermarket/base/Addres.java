/*
 * Holds one region row as an ORMLite entity whose field names are the column names. Only code,
 * region_name and region_type have getters, so other code can read back the code, the display name
 * and the level, while the other fields are only written.
 */
package asuper.yt.cn.supermarket.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One region row (province, city or county) from res/xml/mdb_mbd_region.xml. ORMLite maps it to
 * the addres table; id is the primary key, so importing the same rows again fails on the first
 * duplicate.
 */
@DatabaseTable(tableName = "addres")
public class Addres {

    /**
     * A String key, so ids compare as text: "10" and "010" are different rows.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String code;
    /**
     * No getter, so this value is only written through the entity and read by queries on the
     * column.
     */
    @DatabaseField
    private String parent_code;
    @DatabaseField
    private String region_name;
    @DatabaseField
    private String abb_name;
    /**
     * "2" province, "3" city, "4" county.
     */
    @DatabaseField
    private String region_type;
    @DatabaseField
    private String zip;
    @DatabaseField
    private String creater_id;
    @DatabaseField
    private String creater;
    /**
     * Timestamps are plain strings; ORMLite stores them as text and nothing here parses them.
     */
    @DatabaseField
    private String gmt_create;
    @DatabaseField
    private String modifier_id;
    @DatabaseField
    private String modifier;
    @DatabaseField
    private String gmt_modifier;
    /**
     * Also a string rather than a boolean; nothing in this class filters on it.
     */
    @DatabaseField
    private String is_deleted;

    /**
     * The only access to the key; it must be set before a row is created, because an id = true
     * field is not generated by ORMLite.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setParent_code(String parent_code) {
        this.parent_code = parent_code;
    }

    public String getRegion_name() {
        return region_name;
    }

    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }

    public void setAbb_name(String abb_name) {
        this.abb_name = abb_name;
    }

    public String getRegion_type() {
        return region_type;
    }

    public void setRegion_type(String region_type) {
        this.region_type = region_type;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setCreater_id(String creater_id) {
        this.creater_id = creater_id;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public void setGmt_create(String gmt_create) {
        this.gmt_create = gmt_create;
    }

    public void setModifier_id(String modifier_id) {
        this.modifier_id = modifier_id;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public void setGmt_modifier(String gmt_modifier) {
        this.gmt_modifier = gmt_modifier;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }
}
