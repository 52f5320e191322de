package com.zendeza.jaas.ftress.authentication;

import java.util.List;
import java.util.Map;

/**
 * The session pools of the JAAS module: each pool keeps a session of the module's own user,
 * opened and checked through an AuthenticateCallbackInf.
 */
public final class SessionMultiPools {

	/**
	 * Private: only the nested callback type is used.
	 */
	private SessionMultiPools() {
	}

	/**
	 * Opens and checks the sessions of one pool.
	 */
	public interface AuthenticateCallbackInf {

		/**
		 * Reads the module options.
		 * @param suffix selects the per-login options, such as LoginmoduleUserCode.&lt;suffix&gt;
		 * @param configOptions the module options
		 * @throws SessionPoolException when the options cannot be used
		 */
		void init(String suffix, Map<String, ?> configOptions) throws SessionPoolException;

		/**
		 * Opens a session.
		 * @param tokenKey the key of the session, such as its security domain
		 * @return the session key, such as the ALSI
		 * @throws SessionPoolException when the session cannot be opened
		 */
		Object authenticate(String tokenKey) throws SessionPoolException;

		/**
		 * @param key a session key given by authenticate
		 * @return true when the session is past its time and must be opened again
		 * @throws SessionPoolException when the session cannot be checked
		 */
		boolean checkSession(Object key) throws SessionPoolException;

		/**
		 * @return the domains to open sessions for, or null for none
		 */
		List<String> getDomains();
	}
}
