/*
 * Tests the shared settings cache against a settings service bound in JNDI that answers from the
 * static served map, so a test decides what a reload returns by putting into that map. The cache
 * is one instance kept across tests, so each test uses its own group path. The tests expect null
 * values to read as "", removal by group and name, null arguments to be ignored, reloads that keep
 * names the service omits, and a published update to arrive through the listener.
 */
package com.sysavio.neptune.settings.cache;

import static org.junit.Assert.*;

import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.realm.persist.Setting;
import com.sysavio.neptune.realm.persist.SettingGroup;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.InitialContext;

import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsCacheTest {

	// The bound settings service's groups.
	private static final Map<String, Collection<Setting>> served = new ConcurrentHashMap<String, Collection<Setting>>();

	private final SettingsCache cache = SettingsCache.getInstance();

	@BeforeClass
	public static void bindSettingsService() throws Exception {
		// Paths never put get a new empty list, so an unknown group reloads as empty.
		ISettingsService service = path -> served.getOrDefault(path, new ArrayList<Setting>());
		new InitialContext().bind("cms/SettingsService/local", service);
	}

	private static Setting setting(String groupPath, String name, String value) {
		Setting setting = new Setting();
		setting.setGroup(new SettingGroup());
		setting.getGroup().setPath(groupPath);
		setting.setName(name);
		setting.setValue(value);
		return setting;
	}

	@Test
	public void cachesAndReadsGroup() {
		Setting host = setting("test/read", "host", "smtp.local");
		cache.cacheGroup(host.getGroup());
		cache.cacheSetting(host);
		cache.cacheSetting(setting("test/read", "empty", null));
		cache.cacheGroup(host.getGroup());

		Map<String, String> read = cache.readSettingsFromCache("test/read");
		assertEquals("smtp.local", read.get("host"));
		// A null value is expected to read back as an empty string.
		assertEquals("", read.get("empty"));

		// The cache must still hold two names after the returned map is cleared, so clearing the
		// map a read returns must not touch the cache.
		read.clear();
		assertEquals(2, cache.readSettingsFromCache("test/read").size());
		assertTrue(cache.readSettingsFromCache("test/unknown").isEmpty());
	}

	@Test
	public void removesSetting() {
		cache.cacheSetting(setting("test/remove", "host", "smtp.local"));
		cache.cacheSetting(setting("test/remove", "port", "25"));
		// The value is null here, yet "host" must go, so removal matches on group path and name
		// only.
		cache.removeSettingCache(setting("test/remove", "host", null));
		assertEquals("{port=25}", cache.readSettingsFromCache("test/remove").toString());
	}

	@Test
	public void ignoresNullArguments() {
		cache.cacheGroup(null);
		cache.cacheSetting(null);
		cache.removeSettingCache(null);
	}

	@Test
	public void updateGroupReloadsFromServiceAndKeepsMissingNames() {
		cache.cacheSetting(setting("test/update", "host", "old"));
		cache.cacheSetting(setting("test/update", "stale", "1"));
		// Put only after caching, so just the reload in updateGroup can yield "new".
		served.put("test/update", Arrays.asList(setting("test/update", "host", "new")));
		cache.updateGroup("test/update");
		Map<String, String> read = cache.readSettingsFromCache("test/update");
		assertEquals("new", read.get("host"));
		// "stale" is absent from the service's answer but must survive the reload.
		assertEquals("1", read.get("stale"));
	}

	@Test
	public void publishedUpdateReloadsGroupThroughListener() throws Exception {
		served.put("test/publish", Arrays.asList(setting("test/publish", "port", "25")));
		cache.publishSettingsUpdate("test/publish");
		for (int i = 0; i < 100 && cache.readSettingsFromCache("test/publish").isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals("25", cache.readSettingsFromCache("test/publish").get("port"));
	}

	@Test
	public void injectInstanceOnUnboundNameThrows() {
		// The NamingException is expected as an IllegalStateException whose message names the JNDI
		// name.
		Exception e = assertThrows(IllegalStateException.class, () -> InjectionUtil.injectInstance("cms/Unbound", Object.class));
		assertTrue(e.getMessage().contains("cms/Unbound"));
	}

}
