/*
 * Empty type with no fields or methods; it carries no data.
 */
package asuper.yt.cn.supermarket.entity;

public class MessageValidateVO {
}
