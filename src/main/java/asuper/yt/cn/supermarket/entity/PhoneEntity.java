/*
 * Holds one page of the contact list answer: a success flag, an error message, the employee
 * entries and the page number. Only the entry list has a setter, so callers can replace it; the
 * other fields are read-only.
 */
package asuper.yt.cn.supermarket.entity;

import java.util.List;

/**
 * The whole answer of the contact list request, one page of employees.
 */
public class PhoneEntity {
    private boolean success;
    private String errorMessage;
    private List<Phone> resultObject;
    private int pageNum;

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public List<Phone> getResultObject() {
        return resultObject;
    }

    public void setResultObject(List<Phone> resultObject) {
        this.resultObject = resultObject;
    }

    public int getPageNum() {
        return pageNum;
    }
}
