/*
 * Runs the settings cache from the command line: builds one group and its settings from the
 * arguments, binds a settings service that serves them, then caches the group and publishes an
 * update. It polls until the listener's reload fills the group, prints it, removes the first
 * setting, prints again and shuts Hazelcast down.
 */
package com.sysavio.neptune.settings.cache;

import com.hazelcast.core.Hazelcast;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.realm.persist.Setting;
import com.sysavio.neptune.realm.persist.SettingGroup;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;

/**
 * Example. Arguments: a group path, then name=value pairs.
 */
public class SettingsCacheExample {

	public static void main(String[] args) throws Exception {

		SettingGroup group = new SettingGroup();
		group.setPath(args[0]);

		List<Setting> settings = new ArrayList<Setting>();
		for (int i = 1; i < args.length; i++) {
			// The limit of 2 keeps later '=' signs in the value, so "a=b=c" gives name "a" and
			// value "b=c"; an argument with no '=' leaves one element, and pair[1] throws.
			String[] pair = args[i].split("=", 2);
			Setting setting = new Setting();
			setting.setGroup(group);
			setting.setName(pair[0]);
			setting.setValue(pair[1]);
			settings.add(setting);
		}

		// The container's part: bind the settings service.
		ISettingsService service = path -> path.equals(args[0]) ? settings : new ArrayList<Setting>();
		// The bound service answers only the path in args[0] with the collected settings, and any
		// other path with an empty list.
		new InitialContext().bind("cms/SettingsService/local", service);

		SettingsCache cache = SettingsCache.getInstance();
		cache.cacheGroup(group);
		cache.publishSettingsUpdate(args[0]);

		// Wait for the listener's reload.
		for (int i = 0; i < 100 && cache.readSettingsFromCache(args[0]).isEmpty(); i++) {
			// Up to 100 polls of 50 ms, about five seconds, because the reload runs when the topic
			// delivers the message to the listener.
			Thread.sleep(50);
		}
		System.out.println("Reloaded: " + cache.readSettingsFromCache(args[0]));

		// Needs at least one name=value argument, or get(0) throws IndexOutOfBoundsException.
		cache.removeSettingCache(settings.get(0));
		System.out.println("Removed: " + cache.readSettingsFromCache(args[0]));

		// Stops every Hazelcast instance in this JVM so its threads no longer keep the process
		// running.
		Hazelcast.shutdownAll();

	}

}
