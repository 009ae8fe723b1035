/*
 * Empty base type with no fields or methods, available for beans to extend.
 */
package asuper.yt.cn.supermarket.base;

public class BaseBean {
}
