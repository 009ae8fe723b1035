/*
 * A HashMap that can be switched to read-only, after which put throws, and that can drop every
 * entry whose value is null or prints as an empty string.
 */
package asuper.yt.cn.supermarket.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class DTO<K, V> extends HashMap<K,V> implements Serializable{

	private static final long serialVersionUID = -6377960213315892547L;
	
	/**
	 * Only put checks this flag; once it is true, each later put throws a RuntimeException instead
	 * of storing.
	 */
	private boolean readonly = false;
	
	@Override
	public V put(K objKey, V objValue) {
		if (this.readonly) {
			throw new RuntimeException("属性只读");
		}
		return super.put(objKey, objValue);
	}
	
	/**
	 * 是否只读
	 * @param readonly
	 */
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
	

	/**
	 * 脏数据处理，移除为<i>null</i>或<i>“”</i>的项
	 * 验证为null的
	 */
	public void removeEmptyValueItem(){
		for(Iterator<K> iterator = this.keySet().iterator();iterator.hasNext();){
			K key =  iterator.next();
			if(this.get(key) == null
				|| "".equals(String.valueOf(this.get(key)))
				){
				// Removing through the iterator keeps the key-set loop valid while entries are
				// dropped.
				iterator.remove();
			}
		}
	}
}
