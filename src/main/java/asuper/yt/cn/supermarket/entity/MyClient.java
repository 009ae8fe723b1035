package asuper.yt.cn.supermarket.entity;

import java.util.List;

/**
 * One page of a server step list.
 */
public class MyClient {
    private List<Client> rows;

    public List<Client> getRows() {
        return rows;
    }
}
