/*
 * Keeps an in-memory, process-wide cache of setting values grouped by group path and tells other
 * cluster members about changes over a Hazelcast topic. Callers get the singleton through
 * getInstance, which joins the topic and registers a SettingsMessageListener once. Settings enter
 * the cache one at a time through cacheSetting or in bulk through updateGroup, which reloads a
 * group from the settings service. Reads return copies of a group's map. publishSettingsUpdate
 * sends only a group path and leaves the local cache as it is.
 */
package com.sysavio.neptune.settings.cache;

import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.ITopic;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.realm.persist.Setting;
import com.sysavio.neptune.realm.persist.SettingGroup;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class SettingsCache {

	private static final Logger logger = Logger.getLogger(SettingsCache.class); 
	
	/**
	 * Outer key is a group path and inner map is setting name to value. Being static, it is shared
	 * by every caller whatever instance they hold.
	 */
	private static Map<String, Map<String, String>> settingsGroupCache = new ConcurrentHashMap<String, Map<String, String>>();

	private static String DISTRIBUTED_SETTINGS_UPDATE_TOPIC_NAME = "SETTINGS_UPDATE_TOPIC";
	private static ITopic<SettingsChangeHazelcastMessage> settingsUpdateTopic;
	
	private static SettingsMessageListener settingsMsgListener;
	
	private static volatile SettingsCache instance = null;
	
	private SettingsCache() {
		
	}

	/**
	 * Unlocked fast path: because instance is volatile and assigned last in init, a non-null read
	 * also sees the topic already set up.
	 */
	public static SettingsCache getInstance() {
		if(instance == null) {
			
			init();
		}

		return instance;
	}

	/**
	 * Synchronized with a recheck so that racing first calls register the listener only once.
	 */
	private static synchronized void init() {

		if(instance != null) {
			return;
		}
		
		logger.debug("SettingsCache init() called");
		
		settingsUpdateTopic = Hazelcast.getTopic(DISTRIBUTED_SETTINGS_UPDATE_TOPIC_NAME);
		settingsMsgListener = new SettingsMessageListener();
		settingsUpdateTopic.addMessageListener(settingsMsgListener);
		
		// Set last, so getInstance never hands out an instance whose topic is not ready.
		instance = new SettingsCache();
		
	}

	/**
	 * Only ensures an empty group entry exists and never clears existing values; putIfAbsent keeps
	 * a single map when two callers race.
	 */
	public void cacheGroup(SettingGroup group) {
		
		if(group == null) {
			return;
		}
		
		String groupPath = group.getPath();
		
		if (settingsGroupCache.get(groupPath) == null) {
			settingsGroupCache.putIfAbsent(groupPath, new ConcurrentHashMap<String, String>());
		}
		
	}
	
	public void cacheSetting(Setting setting) {
		cache(setting);
	}

	/**
	 * Drops just the named key; the group entry stays even when it becomes empty.
	 */
	public void removeSettingCache(Setting setting) {
		
		if(setting == null) {
			return;
		}
		

		logger.info("Removing settings from cache " + setting.getName());
		
		String groupPath = setting.getGroup().getPath();
		
		Map<String, String> groupSettings = settingsGroupCache.get(groupPath);
		
		if(groupSettings != null) {
			groupSettings.remove(setting.getName());
		}
		
	}
	
	/**
	 * Get the settings with the key of settingsPath from the cache
	 * @param settingsPath the path to the settings to use to lookup the setting values in the cache
	 * @return a copy of the group settings read from the cache, or an empty Map if the cache group doesn't exist.
	 */
	public Map<String, String> readSettingsFromCache(String settingsPath) {
		
		
		Map<String, String> cachedSettings = settingsGroupCache.get(settingsPath);
		
		// Presizes a detached copy, so callers can change the result without touching the cache.
		int size = cachedSettings == null ? 0 : cachedSettings.size();
		
		Map<String, String> retVal = new HashMap<String, String>(size);
		
		if(cachedSettings != null) {
			retVal.putAll(cachedSettings);
		}

		return retVal;
		
	}

	/**
	 * Depends on getInstance having run init, since settingsUpdateTopic is only assigned there.
	 */
	public void publishSettingsUpdate(String settingsPath) {
		
		logger.debug("Publish Settings Path was called for " + settingsPath);
		
		SettingsChangeHazelcastMessage msg = new SettingsChangeHazelcastMessage();
		msg.setSender(Hazelcast.getCluster().getLocalMember().getInetSocketAddress());
		msg.setGroupPath(settingsPath);
		
		settingsUpdateTopic.publish(msg);
		
	}

	private static void cache(Setting setting) {
		
		if(setting == null) {
			
			return;
		}
		
		String groupPath = setting.getGroup().getPath();

		logger.debug("Caching Settings for " + groupPath + "::" + setting.getName());
		
		Map<String, String> groupSettings = settingsGroupCache.get(groupPath);
		
		// If threads A and B both see null, only A's map is stored; the re-read makes B write into
		// A's map too.
		if(groupSettings == null) {
			settingsGroupCache.putIfAbsent(groupPath, new ConcurrentHashMap<String, String>());
			groupSettings = settingsGroupCache.get(groupPath);
		}
		
		groupSettings.put(setting.getName(), setting.getValue() == null ? "" : setting.getValue()); //ConcurrentHashMap does not accept null values
		
	}

	/**
	 * Overwrites each setting the service returns; cached names the service no longer returns are
	 * not removed.
	 */
	public void updateGroup(String groupPath) {
		
		Collection<Setting> settings = findSettingsByGroup(groupPath);
		
		for (Setting setting : settings) {
			
			cache(setting); //will create group in cache if not exists
			
		}
		
	}


	private Collection<Setting> findSettingsByGroup(String settingsPath) {
		
		// The service is looked up again on every call rather than held in a field.
		ISettingsService settingsService = InjectionUtil.injectInstance("cms/SettingsService/local", ISettingsService.class);
		
		return settingsService.findSettingsByGroup(settingsPath);
		
	}
	
}
