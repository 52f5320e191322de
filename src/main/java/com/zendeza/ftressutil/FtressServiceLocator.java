package com.zendeza.ftressutil;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Looks up the homes of the remote 4TRESS EJB services in JNDI, for FtressRMIServicesFactory.
 * The InitialContext takes its environment from setEnvironment, then from the usual system
 * properties or jndi.properties.
 */
public class FtressServiceLocator {

	/**
	 * The logger is shared under the name "JLM".
	 */
	private static Logger logger = Logger.getLogger("JLM");

	/**
	 * The locator is created when the class loads, so every caller gets this one instance.
	 */
	private static final FtressServiceLocator instance = new FtressServiceLocator();

	/**
	 * Entries are only ever added or replaced. Every later lookup uses what this table holds at
	 * that time.
	 */
	private final Hashtable<String, String> environment = new Hashtable<String, String>();

	/**
	 * Private so the one instance is shared through getInstance().
	 */
	private FtressServiceLocator() {
	}

	/**
	 * @return the shared locator
	 */
	public static FtressServiceLocator getInstance() {
		return instance;
	}

	/**
	 * Sets the JNDI environment of the lookups, such as the login module's options.
	 * @param initialContextFactory the java.naming.factory.initial, or null to leave it
	 * @param providerURL the java.naming.provider.url, or null to leave it
	 */
	public void setEnvironment(String initialContextFactory, String providerURL) {
		// A null argument keeps the earlier value. If no value was ever set, the InitialContext
		// falls back to the system properties or jndi.properties.
		if (initialContextFactory != null) {
			environment.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
		}
		if (providerURL != null) {
			environment.put(Context.PROVIDER_URL, providerURL);
		}
	}

	/**
	 * Gives the home bound under a JNDI name.
	 * @param jndiName the name the home is bound under, such as ejb/4TRESSAuthenticator70
	 * @param homeClass the home interface expected
	 * @return the home bound under jndiName
	 * @throws RemoteException when the lookup fails
	 * @throws ClassCastException when the object bound is not a homeClass
	 */
	public Object lookupRemoteHome(String jndiName, Class<?> homeClass) throws RemoteException {
		if (logger.isDebugEnabled()) {
			logger.debug("FtressServiceLocator.lookupRemoteHome : " + jndiName);
		}
		try {
			// A new context is opened for each lookup, so a change made by setEnvironment applies
			// to the next lookup.
			InitialContext context = new InitialContext(environment);
			try {
				return homeClass.cast(context.lookup(jndiName));
			} finally {
				context.close();
			}
		} catch (NamingException e) {
			// JNDI failures are reported as RemoteException, the same type as the remote calls
			// throw. The NamingException is kept as the cause.
			throw new RemoteException("JNDI lookup of " + jndiName + " failed", e);
		}
	}
}
