package com.sysavio.neptune.realm.persist;

/**
 * A settings group, known by its path.
 */
public class SettingGroup {

	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
