package com.sysavio.neptune.settings.cache;

import com.hazelcast.core.Message;
import com.hazelcast.core.MessageListener;

import org.apache.log4j.Logger;

/**
 * Reloads a changed settings group into this member's cache when the cluster announces it.
 */
public class SettingsMessageListener implements MessageListener<SettingsChangeHazelcastMessage> {

	private static final Logger logger = Logger.getLogger(SettingsMessageListener.class);

	public void onMessage(Message<SettingsChangeHazelcastMessage> message) {

		SettingsChangeHazelcastMessage msg = message.getMessageObject();

		logger.debug("Settings update for " + msg.getGroupPath() + " from " + msg.getSender());

		SettingsCache.getInstance().updateGroup(msg.getGroupPath());

	}

}
