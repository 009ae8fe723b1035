/*
 * Carries a call's outcome: success flag, error message and result text.
 */
package asuper.yt.cn.supermarket.entity;

public class CommonVO {
	public String errMsg;
	public boolean success;
	public String resultObject;
}
