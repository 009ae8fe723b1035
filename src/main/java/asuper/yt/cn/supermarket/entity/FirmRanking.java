/*
 * Holds one page of ranking rows with its page number; rows stays null until set, and pageNum is 0
 * when absent.
 */
package asuper.yt.cn.supermarket.entity;

import java.util.List;

/**
 * One page of a ranking.
 */
public class FirmRanking {
    private List<Ranking> rows;
    private int pageNum;

    public List<Ranking> getRows() {
        return rows;
    }

    public void setRows(List<Ranking> rows) {
        this.rows = rows;
    }

    public int getPageNum() {
        return pageNum;
    }
}
