package com.elvavik.icareall.entity;

import java.util.List;

/** A gateway's settings tree as the settings file holds it: {"config":[ConfigData, ...]}. */
public class Config {
	private List<ConfigData> config;

	public List<ConfigData> getConfig() {
		return config;
	}

	public void setConfig(List<ConfigData> config) {
		this.config = config;
	}
}
