/*
 * Subsidy subject text, a nested JSON-string holder and an empty Img type.
 */
package asuper.yt.cn.supermarket.entity;

public class NewSubsidyTotalVO {
	public String subsidySubjectWebDTO;
	public static class WebDTO {
		public String dataJson;
	}

	public static class Img{
	}
}
