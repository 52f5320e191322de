package com.zendeza.jaas.ftress.authorisation;

import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class describes the Ftress composite policy. This allows the Policy that
 * has been determined by the application server to be used together with the
 * Ftress specific policy.
 */
public class FtressCompositePolicy extends Policy {

	/** The policies. */
	private List<Policy> policies = Collections.emptyList();

	/** The logger. */
	static Logger logger = Logger.getLogger("JLM");

	/**
	 * Instantiates a new ftress composite policy.
	 */
	public FtressCompositePolicy() {
		if (logger.isDebugEnabled()) {
			logger.debug("FtressCompositePolicy");
		}
	}

	/**
	 * Instantiates a new ftress composite policy.
	 */
	public FtressCompositePolicy(List<Policy> policies) {
		// The list is copied, so later changes to the caller's list do not alter the policies
		// consulted here.
		this.policies = new ArrayList<Policy>(policies);
		if (logger.isDebugEnabled()) {
			logger.debug("FtressCompositePolicy(List policies)");
		}
	}

	/**
	 * Invoked by the VM in order to construct a permissions collection for a
	 * given domain. This method calls the getPermissions() method on the
	 * composite policies, and constructs a permission collection which aggregates
	 * the permissions.
	 * 
	 * @param domain
	 *            - ProtectionDomain to get Permissions for.
	 * @return Permissions collection of all permissions granted by all policies.
	 * @see Policy
	 */
	public PermissionCollection getPermissions(
			ProtectionDomain domain) {
		if (logger.isDebugEnabled()) {
			logger
					.debug("FtressCompositePolicy.getPermissions(ProtectionDomain domain)");
		}

		// Permissions from every policy are merged into one collection; with no policies the
		// result is empty, and a null collection from any policy would throw here.
		Permissions permissions = new Permissions();
		for (Policy policy : policies) {
			Enumeration en = policy.getPermissions(domain).elements();
			while (en.hasMoreElements()) {
				permissions.add((Permission) en.nextElement());
			}
		}
		return permissions;
	}

	/**
	 * Evaluates the global policy for the permissions granted to the ProtectionDomain
	 * and tests whether the permission is granted.
	 * 
	 * @param domain
	 *            - ProtectionDomain to test.
	 * 
	 * @param permission
	 *            - Permission to evaluate.
	 * 
	 * @return boolean true if the permission is granted to the domain.
	 */
	public boolean implies(
			ProtectionDomain domain, Permission permission) {
		// A permission is granted as soon as one matching policy implies it. FtressPolicy
		// instances only judge FtressPermission objects and all other policies only judge other
		// permissions, so each permission is checked solely against its own kind of policy.
		for (Policy policy : policies) {
			if ((policy instanceof FtressPolicy) && (permission instanceof FtressPermission)) {
				if (policy.implies(domain, permission)) {
					return true;				
				}	
					
			} else if ((!(policy instanceof FtressPolicy)) && 
					(!(permission instanceof FtressPermission))) {
				if (policy.implies(domain, permission)) {
					return true;
				}	
			}
		}
		// Nothing matched, including the case of an empty policy list.
		return false;

	}

	/**
	 * Invoked by the VM in order to construct a permissions collection for a
	 * given codesource. This method calls the getPermissions() method on the
	 * composite policies, and constructs a permission collection which aggregates
	 * the permissions. This method is provided for compatibility with legacy code.
	 * 
	 * @param codesource
	 *            - CodeSource to get Permissions for.
	 * @return Permissions collection of all permissions granted by all policies.
	 * @see Policy
	 */
	public PermissionCollection getPermissions(CodeSource codesource) {
		if (logger.isDebugEnabled()) {
			logger
					.debug("FtressCompositePolicy.getPermissions(CodeSource codesource)");
		}
		// Same merging as the domain variant, keyed on the code source instead.
		Permissions permissions = new Permissions();
		for (Policy policy : policies) {
			Enumeration en = policy.getPermissions(codesource).elements();
			while (en.hasMoreElements()) {
				permissions.add((Permission) en.nextElement());
			}
		}
		return permissions;
	}

	@Override
	public void refresh() {
		// The logger is fetched again before use, so refreshing also picks up a logger replaced
		// since class loading.
		logger = Logger.getLogger("JLM");
		if (logger.isDebugEnabled()) {
        	logger.debug("FtressCompositePolicy.refresh");
		}
		logger.debug(" FtressCompositePolicy policies" + policies );
		// Null policies and null entries are skipped, so refresh never fails on them.
		if (policies != null){
			for (Policy policy : policies) {
				logger.debug(" FtressCompositePolicy policy" + policy );
				if (policy != null){
					logger.debug(" FtressCompositePolicy policy class" + policy.getClass());
					policy.refresh();
				}
			}

		}

	}	
	
	
	/**
	 * Installs the first non-Ftress policy as the system policy.
	 */
	public void destroy(){
		logger = Logger.getLogger("JLM");
		logger.info(" FtressCompositePolicy refresh --> destroy FtressCompositePolicy");
		if  (policies != null){
			for (Policy policy : policies) {
				if  (policy != null){
					// The match is on the class name text, so any class whose name contains
					// "FtressPolicy" is passed over, subclasses included. Only the first other
					// policy is installed; if none exists the system policy stays unchanged.
					if (!policy.getClass().getName().contains("FtressPolicy")){
						
						logger.info(" new policy: " + policy.getClass().getName() );
						Policy.setPolicy(policy);
						break;

					}
				}
			}
			
		}
		logger.info(" FtressCompositePolicy destroy --> ended");
		
	}
}
