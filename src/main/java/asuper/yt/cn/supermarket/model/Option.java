/*
 * An immutable pair of a display label and a key, both set once in the constructor. getValue
 * returns the label, not the key.
 */
package asuper.yt.cn.supermarket.model;

/**
 * 下拉选项：显示文字 label 与对应的 key。
 */
public class Option {
    private final String label;
    private final String key;

    public Option(String label, String key) {
        this.label = label;
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    /**
     * 同 getLabel，选项的显示文字
     */
    public String getValue() {
        return label;
    }

    public String getKey() {
        return key;
    }
}
