package com.sysavio.neptune.settings.cache;

import java.io.Serializable;
import java.net.InetSocketAddress;

/**
 * Tells the cluster that a settings group changed; sent on the settings update topic.
 */
public class SettingsChangeHazelcastMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private InetSocketAddress sender;
	private String groupPath;

	public InetSocketAddress getSender() {
		return sender;
	}

	public void setSender(InetSocketAddress sender) {
		this.sender = sender;
	}

	public String getGroupPath() {
		return groupPath;
	}

	public void setGroupPath(String groupPath) {
		this.groupPath = groupPath;
	}

}
