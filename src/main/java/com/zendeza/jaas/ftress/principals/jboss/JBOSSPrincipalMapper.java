package com.zendeza.jaas.ftress.principals.jboss;

import com.zendeza.jaas.ftress.interfaces.PrincipalMapper;

import java.security.Principal;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * This class implements the PrincipalMapper interface ...
 * 
 *
 */
public class JBOSSPrincipalMapper implements PrincipalMapper {
	
	/**
	 * The static logger that is used for logging from this class
	 */
	private static Logger logger = Logger.getLogger("JLM");

	/*
	 * (non-Javadoc)
	 * @see com.zendeza.jaas.ftress.interfaces.PrincipalMapper#mapToPrincipals(java.util.HashMap)
	 */
	@Override
	public Principal[] mapToPrincipals(HashMap<String, Object> userAttributes) {
		if(logger.isDebugEnabled()) {
			logger.debug("JBOSSPrincipalMapper.mapToPrincipals");
		}
		
		// No principals are mapped here; callers always receive null and must handle it.
		return null;
	}
}
