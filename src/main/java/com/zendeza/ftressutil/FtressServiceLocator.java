package com.zendeza.ftressutil;

import java.rmi.RemoteException;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Looks up the homes of the remote 4TRESS EJB services in JNDI, for FtressRMIServicesFactory.
 * The InitialContext takes its environment from the usual system properties or jndi.properties.
 */
public class FtressServiceLocator {

	private static Logger logger = Logger.getLogger("JLM");

	private static final FtressServiceLocator instance = new FtressServiceLocator();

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
			InitialContext context = new InitialContext();
			try {
				return homeClass.cast(context.lookup(jndiName));
			} finally {
				context.close();
			}
		} catch (NamingException e) {
			throw new RemoteException("JNDI lookup of " + jndiName + " failed", e);
		}
	}
}
