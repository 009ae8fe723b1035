/*
 * Page of subsidy entries plus size, total and current counters; each Subsidy holds a code, node
 * name, shop and times.
 */
package asuper.yt.cn.supermarket.entity;

import java.util.List;

public class SubsidyVO {
	public int size;
	public List<Subsidy> datas;
	public int totalNum;
	public int currNum;

	public class Subsidy {
		public String xcCode;
		public String currentNodeName;
		public String shopName;
		public String auditTime;
		public String auditMessage;
		public String submitTime;
	}

}
