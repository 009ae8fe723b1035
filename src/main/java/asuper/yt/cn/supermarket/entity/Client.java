package asuper.yt.cn.supermarket.entity;

/**
 * One client row of a server step list.
 */
public class Client {
    private String franchiseeNumber;
    private String legalpersonName;
    private String shopName;
    private String shopAddress;
    private String lastTime;
    private String phoneNumber;
    /**
     * "1" when the row was moved to the bottom.
     */
    public String isDeleted;

    public String getFranchiseeNumber() {
        return franchiseeNumber;
    }

    public String getLegalpersonName() {
        return legalpersonName;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public String getLastTime() {
        return lastTime;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
