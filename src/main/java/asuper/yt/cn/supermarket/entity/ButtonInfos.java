package asuper.yt.cn.supermarket.entity;

import java.io.Serializable;

/**
 * One form tab of a client (join, contract, subsidy, opening report) as the server sends it.
 */
public class ButtonInfos implements Serializable {
    private String buttonName;
    /**
     * Id of the record behind the tab.
     */
    private String parameterId;
    /**
     * true: the form is still to be filled in by this user.
     */
    private boolean isButton;
    /**
     * true: the record may be edited and submitted again.
     */
    private boolean isUpdate;
    public String processType;
    /**
     * "1" for a newly opened shop.
     */
    public String isNew;

    public String getButtonName() {
        return buttonName;
    }

    public String getParameterId() {
        return parameterId;
    }

    public boolean isButton() {
        return isButton;
    }

    public boolean isUpdate() {
        return isUpdate;
    }
}
