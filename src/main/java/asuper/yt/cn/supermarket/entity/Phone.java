/*
 * Read-only holder for one contact list entry: a numeric user id, a name and a phone number, each
 * exposed only through a getter.
 */
package asuper.yt.cn.supermarket.entity;

/**
 * One employee of the company contact list.
 */
public class Phone {
    private int userId;
    private String employeeName;
    private String employeePhonenumber;

    public int getUserId() {
        return userId;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getEmployeePhonenumber() {
        return employeePhonenumber;
    }
}
