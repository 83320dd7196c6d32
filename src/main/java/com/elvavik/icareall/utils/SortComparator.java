package com.elvavik.icareall.utils;

import com.elvavik.icareall.entity.ConfigData;

import java.util.Comparator;

/**
 * Orders a settings page by the rows' ids, so that a page keeps its order whatever order saving
 * gave the rows in the file.
 */
public class SortComparator implements Comparator<ConfigData> {
	@Override
	public int compare(ConfigData a, ConfigData b) {
		return Integer.compare(a.getId(), b.getId());
	}
}
