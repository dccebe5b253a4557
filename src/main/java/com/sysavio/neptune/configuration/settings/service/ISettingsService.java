package com.sysavio.neptune.configuration.settings.service;

import com.sysavio.neptune.realm.persist.Setting;

import java.util.Collection;

/**
 * The application's settings service, bound by the container in JNDI.
 */
public interface ISettingsService {

	Collection<Setting> findSettingsByGroup(String groupPath);

}
