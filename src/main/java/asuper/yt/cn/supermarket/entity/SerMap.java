/*
 * Serializable wrapper for a string-to-string map.
 */
package asuper.yt.cn.supermarket.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SerMap implements Serializable {
	
	public Map<String, String> map;
	
	/**
	 * Casts the stored map to HashMap; another Map type throws ClassCastException, and null passes
	 * through.
	 */
	public HashMap<String, String> getMap() {
		return (HashMap<String, String>) map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}
}
