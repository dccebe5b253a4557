/*
 * Holds one setting as a plain bean: its name, its value and the group it belongs to, each read
 * and written through its own getter and setter.
 */
package com.sysavio.neptune.realm.persist;

/**
 * One named setting value of a settings group.
 */
public class Setting {

	private String name;
	private String value;
	private SettingGroup group;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public SettingGroup getGroup() {
		return group;
	}

	public void setGroup(SettingGroup group) {
		this.group = group;
	}

}
