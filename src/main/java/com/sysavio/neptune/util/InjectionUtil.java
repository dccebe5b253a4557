package com.sysavio.neptune.util;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Looks up objects that the container binds in JNDI.
 */
public class InjectionUtil {

	public static <T> T injectInstance(String jndiName, Class<T> type) {

		try {
			return type.cast(new InitialContext().lookup(jndiName));
		} catch (NamingException e) {
			throw new IllegalStateException("JNDI lookup failed for " + jndiName, e);
		}

	}

}
