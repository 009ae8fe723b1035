/*
 * ORMLite row of the local_data table that stores a string payload tagged with a type, such as
 * LocalType.SUBSIDY, and a user id.
 */
package asuper.yt.cn.supermarket.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "local_data")
public class LocalVo {

    public static class LocalType {
        public static final String SUBSIDY = "subsidy";
    }

    @DatabaseField(generatedId = true, id = true)
    public int id;
    @DatabaseField
    public String type;
    @DatabaseField
    public String data;
    @DatabaseField
    public String user_id;
}
