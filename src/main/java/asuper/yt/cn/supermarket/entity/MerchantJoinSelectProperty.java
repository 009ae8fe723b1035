package asuper.yt.cn.supermarket.entity;

import java.io.Serializable;

/**
 * One choice of a form spinner: key and the text shown.
 */
public class MerchantJoinSelectProperty implements Serializable {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
