package asuper.yt.cn.supermarket.entity;

import java.util.List;

/**
 * One group of the my-expand board with its step nodes.
 */
public class MyExpandVo {
    public int id;
    public String groupZnName;
    public List<MyExpandSub> nodes;

    public static class MyExpandSub {
        /**
         * Step code, e.g. "step_2" or "step1".
         */
        public String nodeEnName;
        public String nodeZnName;
        public int num;
        /**
         * "YES" when the listed rows are local drafts that may be deleted.
         */
        public String isDelete;
    }
}
