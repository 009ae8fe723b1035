/*
 * Plain fields for a sub-button: parent id, title, action, timestamps, normal and selected images,
 * and an enable flag.
 */
package asuper.yt.cn.supermarket.entity;

public class MainButtonSubVO {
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
