/*
 * One row of a development ranking: a rank number, a subsidiary name, the monthly and total
 * development counts and the developing staff as text. Each field has a plain getter and setter
 * with no checks.
 */
package asuper.yt.cn.supermarket.entity;

public class Ranking {
    private int pankNum;
    private String subsidiaryName;
    private int devCountMonth;
    private int devCountTotal;
    private String devPersonnel;

    public int getDevCountTotal() {
        return devCountTotal;
    }

    public void setDevCountTotal(int devCountTotal) {
        this.devCountTotal = devCountTotal;
    }

    public int getPankNum() {
        return pankNum;
    }

    public void setPankNum(int pankNum) {
        this.pankNum = pankNum;
    }

    public String getSubsidiaryName() {
        return subsidiaryName;
    }

    public void setSubsidiaryName(String subsidiaryName) {
        this.subsidiaryName = subsidiaryName;
    }

    public int getDevCountMonth() {
        return devCountMonth;
    }

    public void setDevCountMonth(int devCountMonth) {
        this.devCountMonth = devCountMonth;
    }

    public String getDevPersonnel() {
        return devPersonnel;
    }

    public void setDevPersonnel(String devPersonnel) {
        this.devPersonnel = devPersonnel;
    }

    /**
     * The text form lists pankNum, subsidiaryName, devCountMonth and devPersonnel; devCountTotal
     * is not included, so logs built from it will not show the total.
     */
    @Override
    public String toString() {
        return "Ranking{" +
                "pankNum=" + pankNum +
                ", subsidiaryName='" + subsidiaryName + '\'' +
                ", devCountMonth=" + devCountMonth +
                ", devPersonnel='" + devPersonnel + '\'' +
                '}';
    }
}
