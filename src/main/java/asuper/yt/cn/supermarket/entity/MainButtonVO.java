/*
 * Button record with the same fields as MainButtonSubVO: parent id, title, action, timestamps, two
 * images and an enable flag.
 */
package asuper.yt.cn.supermarket.entity;

public class MainButtonVO {
	public int id;
	public int parentId;
	public String ownerType;
	public String title;
	public String message;
	public String platform;
	public String action;
	public String createTime;
	public String updateTime;
	public String normalImage;
	public String selectedImage;
	public boolean enable;
}
