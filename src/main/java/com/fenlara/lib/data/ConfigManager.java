package com.fenlara.lib.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers, for this process, the sort order last chosen for each list key.
 */
public class ConfigManager {
	private static ConfigManager instance;
	/**
	 * Held only in memory, so the choices are lost when the process ends.
	 */
	private final Map<String, Integer> sorts = new HashMap<String, Integer>();

	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	public synchronized void setSort(String key, int sort) {
		sorts.put(key, sort);
	}

	public synchronized int getSort(String key) {
		Integer sort = sorts.get(key);
		// A key never set falls back to position order.
		return sort == null ? BaseItemList.SORT_POSITION : sort;
	}
}
