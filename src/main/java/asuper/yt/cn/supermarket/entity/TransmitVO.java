package asuper.yt.cn.supermarket.entity;

/**
 * Employee reference: numeric user id, name and phone number.
 */
public class TransmitVO {
    public int userId;
    public String employeeName;
    public String employeePhonenumber;
}
