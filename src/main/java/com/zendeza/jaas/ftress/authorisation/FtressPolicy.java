/*
 * Decides Java security permission checks by asking a remote FTress authorisation service rather
 * than consulting a static policy. Configuration is read from ftressPolicy.properties on the
 * classpath when the policy is built and again on refresh. Every remote check reads its FtressIP,
 * endpoint and Mode keys from that shared Properties object. implies gathers the ALSI, channel
 * code, security domain and user group from the domain's principals, then picks a handler by
 * permission type. Transaction checks go to the indirect-authorise methods; function checks go
 * through the group or asset-group wrappers into checkFunctionPrivilege. Each remote call builds a
 * new FtressServices, and an FtressServicesException turns into a denial rather than a thrown
 * exception.
 */
package com.zendeza.jaas.ftress.authorisation;

import com.zendeza.ftressutil.FtressServices;
import com.zendeza.ftressutil.exceptions.FtressServicesException;
import com.zendeza.jaas.exceptions.JaasModuleException;
import com.zendeza.jaas.ftress.principals.ChannelCodePrincipal;
import com.zendeza.jaas.ftress.principals.DomainPrincipal;
import com.zendeza.jaas.ftress.principals.jboss.ALSIPrincipal;
import com.zendeza.jaas.ftress.principals.jboss.AuthenticationLevelPrincipal;
import com.zendeza.jaas.ftress.principals.jboss.UserGroupPrincipal;
import com.aspace.ftress.interfaces70.ftress.DTO.ALSI;
import com.aspace.ftress.interfaces70.ftress.DTO.AssetAuthorisationRequest;
import com.aspace.ftress.interfaces70.ftress.DTO.AssetCode;
import com.aspace.ftress.interfaces70.ftress.DTO.AssetGroupCode;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthorisationRequest;
import com.aspace.ftress.interfaces70.ftress.DTO.ChannelCode;
import com.aspace.ftress.interfaces70.ftress.DTO.FunctionCode;
import com.aspace.ftress.interfaces70.ftress.DTO.FunctionPrivilegeCondition;
import com.aspace.ftress.interfaces70.ftress.DTO.GroupCode;
import com.aspace.ftress.interfaces70.ftress.DTO.SecurityDomain;
import com.aspace.ftress.interfaces70.ftress.DTO.TransactionCode;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Ftress Policy defines permissions.
 * <p>
 * FtressPolicy retrieves privileges from the FTress services 
 * exposed by FtressServices. As configuration values FtressPolicy
 * retrieves an ftressPolicy.properties file from the classpath.
 * <p>
 * The FtressServices instance is created with the 
 * ftressPolicy.properties Mode value.
 * 
 */
public class FtressPolicy extends Policy {

	/**
	 * Reassigned with a new FtressServices by each of the three remote check methods, so it only
	 * ever holds the instance from the latest check; nothing reads it before a check has set it.
	 */
	FtressServices ftressServices;

	/**
	 * Initialises logging values for the FtressPolicy
	 */
	static Logger logger = Logger.getLogger("JLM");
    
    /**
     * Custod ALSI value for the FtressPolicy, initially null. 
     */
    ALSI custAlsi = null;
    
    /**
     * Initialises ftress properties values for FtressPolicy. Loads 
     * an ftressPolicy.properties file from the classpath.
     */
    private Properties ftressConfig = null;
    
    /**
     * Creates the FtressPolicy
     * @throws JaasModuleException if an unexpected problem occurs while loading the policy. 
     */
    public FtressPolicy() throws JaasModuleException {
    	
		if (logger.isDebugEnabled()){
			logger.debug("FtressPolicy");
			logger.debug("FtressPolicy : Loading ftress configuration...");
		}
    	// The configuration is loaded once here, and a failure propagates out of the constructor,
    	// so no policy instance exists without a loaded Properties object.
    	this.ftressConfig = this.loadFtressConfig();
		
    }
    
    /**
     * Loads ftress configuration values from an ftressPolicy.properties file on the classpath.
     * @return ftressConfig properties
     * @throws JaasModuleException if ftressPolicy.properties file cannot be found or on an I/O failure while reading ftressPolicy.properties.
     */
    protected Properties loadFtressConfig() throws JaasModuleException {
    	
    	if (logger.isDebugEnabled()){
    		logger.debug("FtressPolicy.loadFtressConfig");
    	}
    	
    	String ftressPoliceFileName = null;
        Properties p = new Properties();
        InputStream fis = null;
        
		try {
	    	if (logger.isDebugEnabled()){
	    		logger.debug("FtressPolicy.loadFtressConfig : Retrieving configuration file location...");
	    	}
	    	
	        // The lookup goes through the class loader of this class, so the name is resolved from
	        // the classpath root, and the result is null when no such resource is visible.
	        URL url = this.getClass().getClassLoader().getResource("ftressPolicy.properties");
	        
	    	if (logger.isDebugEnabled()){
	    		logger.debug("FtressPolicy.loadFtressConfig : Configuration URL is " + url);
	    	}
	    	// A missing resource is reported with the same error code, reason and action as the
	    	// read failures below, so callers cannot tell the cases apart by code alone.
	    	if (url == null){
	    		logger.error("FtressPolicy.loadFtressConfig :"
	    				+ "Please verify ./ftressPolicy.properties is in your classpath.");
	    		JaasModuleException jlm = new JaasModuleException();
	    		jlm.setReason("Please verify ./ftressPolicy.properties is in your classpath.");
	            jlm.setErrorCode(10006);
	            jlm.setAction("Contact Administator");
		    	throw jlm;            
	    	}
	    	
			// Properties.load on an InputStream reads the text as ISO 8859-1. The keys used later
			// are FtressIP, Mode, AssetAuthorisorEndPoint, AuthorisorEndPoint,
			// UserFunctionPrivilegeManagerEndPoint and AssetSetName.
			fis = url.openStream();
	    	if (logger.isDebugEnabled()){
	    		logger.debug("FtressPolicy.loadFtressConfig : Loading configuration...");
	    	}
			p.load(fis);
        	fis.close();
        	
		} catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so this handler has to stay
            // before the general one or it could never be reached.
            logger.error("FtressPolicy.loadFtressConfig : ftressPolicy.configFile [" + ftressPoliceFileName + "] doesn't exist.");
            JaasModuleException jlm = new JaasModuleException(e);
    		jlm.setReason("Please verify ./ftressPolicy.properties is in your classpath.");
            jlm.setErrorCode(10006);
            jlm.setAction("Contact Administator");
            logger.error("FtressPolicy.loadFtressConfig : Stack trace :",jlm);
	    	throw jlm;
		} catch (IOException e) {
            logger.error("FtressPolicy.loadFtressConfig : Problem reading ftressPolicy.configFile [" + ftressPoliceFileName + "]");
            JaasModuleException jlm = new JaasModuleException(e);
            jlm.setReason("Please verify ./ftressPolicy.properties is in your classpath.");
            jlm.setErrorCode(10006);
            jlm.setAction("Contact Administator");
            logger.error("FtressPolicy.loadFtressConfig : Stack trace :",jlm);
	    	throw jlm;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// Closing again after a load or a failure reported above.
				}
			}
		}
        // Reached only when the load succeeded; every failure path above throws instead, so a
        // caller never gets a partly filled Properties object.
        return p;
    }

    /**
     * Returns an empty permission collection for any code source.
     * @return Permissions.
     */
    public PermissionCollection getPermissions(java.security.CodeSource cs) {

    	if (logger.isDebugEnabled()){
    		logger.debug("FtressPolicy.getPermissions(CodeSource codesource)");
    	}

    	// return an empty permission collection
        Permissions pc = new Permissions();
        // A new collection is built on each call, so a caller that adds to it changes no other
        // caller's result.
        return pc;
    }

    /**
     * Collects the names of the domain's principals and, if there are any, adds the
     * permissions returned by a privileged action. A domain without principals gets
     * the permissions of its code source.
     * @return PermissionCollection.
     */
    @SuppressWarnings("unchecked")
	public PermissionCollection getPermissions(ProtectionDomain protectionDomain) {
    	
		if (logger.isDebugEnabled()){
			logger.debug("FtressPolicy.getPermissions(ProtectionDomain domain)");
		}
	
		// The result starts empty; only the code-source branch or the privileged action below can
		// add to it.
		Permissions permissions = new Permissions();
		// A set, so equal principal names from several principals count once; only its emptiness
		// is used further down.
		Set userRoles = new HashSet();

    	if (logger.isDebugEnabled()){
    		logger.debug("FtressPolicy.getPermissions(ProtectionDomain domain) : Retrieving Principals from ProtectionDomain");
		}

		Principal[] principals = protectionDomain.getPrincipals();
		
		// A null or empty principal array sends the call to the code-source branch instead of the
		// role handling.
		if (principals != null && principals.length > 0) {
    		for (int i=0; i<principals.length; i++) {
    			Principal p = principals[i];
               
    			// Only four principal types contribute names; ChannelCodePrincipal and any other
    			// type are passed over without effect.
    			if (p instanceof UserGroupPrincipal) {
        	    	if (logger.isDebugEnabled()){
        	    		logger.debug("FtressPolicy.getPermissions(ProtectionDomain domain) : Principal is instanceof UserGroupPrincipal");
        	    	}
    			
	    			UserGroupPrincipal ugp = (UserGroupPrincipal) p;
	    			userRoles.add(ugp.getName());
	            	if (logger.isDebugEnabled()){
	            		logger.debug("FtressPolicy.getPermissions(ProtectionDomain domain) : UserGroupPrincipal name =" + ugp.getName());
	            	}
    			} else if (p instanceof ALSIPrincipal) {
        	    	if (logger.isDebugEnabled()){
        	    		logger.debug("FtressPolicy.getPermissions(ProtectionDomain domain) : Principal is instanceof ALSIPrincipal");
        	    	}
                    
        	    	ALSIPrincipal ap = (ALSIPrincipal) p;
                
                	// direct ALSIs are skipped.
                	if (!ap.isDirectAlsi()) 
                	{
            			// Names of direct ALSIs are left out, so a domain whose only principal is
            			// a direct ALSI ends with no roles and skips the privileged action.
            			userRoles.add(ap.getName());
        			}
            		if (logger.isDebugEnabled()){
            			logger.debug("FtressPolicy.getPermissions(ProtectionDomain domain) : ALSIPrincipal name =" + ap.getName());
            		}
    			} else if (p instanceof AuthenticationLevelPrincipal) {
        	    	if (logger.isDebugEnabled()){
        	    		logger.debug("FtressPolicy.getPermissions(ProtectionDomain domain) : Principal is instanceof AuthenticationLevelPrincipal");
        	    	}
        	    
        	    	AuthenticationLevelPrincipal alp = (AuthenticationLevelPrincipal) p;
        			userRoles.add(alp.getName());
            		if (logger.isDebugEnabled()){
            			logger.debug("FtressPolicy.getPermissions(ProtectionDomain domain) : AuthenticationLevelPrincipal name =" + alp.getName());
            		}
    			} else if (p instanceof DomainPrincipal) {
    				if (logger.isDebugEnabled()){
            			logger.debug("FtressPolicy.getPermissions(ProtectionDomain domain) : Principal is instanceof DomainPrincipal");
            		}
            	
            		DomainPrincipal dp = (DomainPrincipal) p;
            		userRoles.add(dp.getName());
	
	                if (logger.isDebugEnabled()) {
	            	    logger.debug("FtressPolicy.getPermissions(ProtectionDomain domain) : DomainPrincipal name =" + dp.getName());
	            	}
	            }
    		}
   
			// The collected names only decide whether the action runs; none of them is passed into
			// it.
			if (!userRoles.isEmpty()) {
				try 
				{
					// doPrivileged returns the action's result as Object, so it is cast to a list
					// of Permission before use.
					List<Permission> helperPermiss = 
						(List<Permission>) AccessController.doPrivileged(
							new PrivilegedExceptionAction() 
							{
								public Object run() {
								// Nothing is granted statically (see getPermissions(CodeSource)): an empty list.
								return new ArrayList<Permission>();
            					}
        					}
        				);
					// Copies each Permission from the returned list into the result.
					for (Iterator it = helperPermiss.iterator(); it.hasNext();) 
					{
						Permission per = (Permission)it.next();
						permissions.add(per);
					}
            	} catch (PrivilegedActionException pae) {
			    	// The failure is logged without a stack trace, and the method still returns
			    	// the permissions gathered so far rather than throwing.
			    	logger.error("FtressPolicy.getPermissions(ProtectionDomain domain) : PrivilegedActionException - enable debug for stack trace.");
		            logger.debug("FtressPolicy.getPermissions(ProtectionDomain domain) : PrivilegedActionException "+pae.getMessage());
				}
			}
    	} else {
        	// A domain with neither principals nor a code source gets an empty collection.
        	if (protectionDomain.getCodeSource() != null ) {
    			if (logger.isDebugEnabled()){
    				logger.debug("FtressPolicy.getPermissions(ProtectionDomain domain) : Retrieving PermissionCollection from ProtectionDomain");
    			}
    			
    			// Goes through the overridable getPermissions(CodeSource), which in this class
    			// returns an empty collection.
    			PermissionCollection ds = getPermissions(protectionDomain.getCodeSource());
				if (logger.isDebugEnabled()){
					logger.debug("FtressPolicy.getPermissions(ProtectionDomain domain) : Adding all Permission from PermissionCollection");
				}
				
				for (Enumeration e = ds.elements(); e.hasMoreElements(); ) {
					Permission p = (Permission) e.nextElement();
					permissions.add(p);
				}
			}
    	}
		// The principal branch and the code-source branch both end here, each with its own freshly
		// built collection.
		return permissions;
	}
    
    /**
     * Returns true if this security policy implies the specified permission. The implementation doesn't take advantage 
     * of the permission collection returned by getPermissions. It immediately redirects the call to a request of the
     * privilege to the FtressServices. A UserTransactionPermission is checked against the user's UserGroup.
     * @param   domain        protectionDomain.
     * @param   permission    permission object to be evaluated.
     * @return  true if this permission is within the domain of this security policy; false otherwise.
     */
	public boolean implies(ProtectionDomain domain, Permission permission) {
    
		// Stays false for any permission that matches none of the typed branches below.
		boolean permitted = false;
   	
		if(logger.isDebugEnabled()) {
			logger.debug("FtressPolicy.implies : Permission is instanceof IFtressPermission");
		}
			
		String userGroupName = null;
		ALSI alsi = null;
		ChannelCode channelCode = null;
		SecurityDomain domainCode = null;
   	
		// Each principal type overwrites its slot, so the last one of a type wins:
		// UserGroupPrincipals named G1 then G2 leave userGroupName as G2.
		Principal[] principals = domain.getPrincipals();
		if(logger.isDebugEnabled()) {
			logger.debug("FtressPolicy.implies : Number of principals associted with the domain " + principals.length);
		}
		for (int i=0; i<principals.length; i++) {
			Principal p = principals[i];
				   
			if (p instanceof UserGroupPrincipal) {
				userGroupName = p.getName();
				if(logger.isDebugEnabled()) {
					logger.debug("FtressPolicy.implies : Principal is instanceof UserGroupPrincipal");
					logger.debug("FtressPolicy.implies : UserGroupPrincipal name = " + userGroupName);
				}
			} else if (p instanceof ALSIPrincipal) {
				ALSIPrincipal ap = (ALSIPrincipal) p;
				// direct ALSIs are skipped.
				if(!ap.isDirectAlsi()) {
					// An ALSI is built only from a non-direct ALSIPrincipal; when there is none,
					// alsi stays null and is sent to the service as null.
					alsi = new ALSI();
					alsi.setAlsi(ap.getName());
					alsi.setTimeStamp(ap.getTimestamp());
				}
				if(logger.isDebugEnabled()) {
					logger.debug("FtressPolicy.implies : Principal is instanceof ALSIPrincipal");
				}
			} else if (p instanceof ChannelCodePrincipal) {
        	   	channelCode = new ChannelCode();
        	   	channelCode.setCode(p.getName());
        	   	channelCode.setAllChannels(false);
				if(logger.isDebugEnabled()) {
					logger.debug("FtressPolicy.implies : Principal is instanceof ChannelCodePrincipal");
					logger.debug("FtressPolicy.implies : ChannelCodePrincipal name = " + p.getName());
				}
			} else if (p instanceof DomainPrincipal) {
				domainCode = new SecurityDomain();
				domainCode.setCode(p.getName());
				if(logger.isDebugEnabled()) {
					logger.debug("FtressPolicy.implies : Principal is instanceof DomainPrincipal");
					logger.debug("FtressPolicy.implies : DomainPrincipal name = " + p.getName());
				}
			}
		}
   	
		// The instanceof tests below are tried in order and the first match wins, so the order
		// decides which handler a permission gets if it matches more than one type.
		final String transactionCode = permission.getName();
		if (logger.isDebugEnabled()) {
			logger.debug("FtressPolicy.implies : Permission Name =" + transactionCode);
		}
		// IF a transaction is ASSET AUTHORISATION 
		// i.e. IT REQUIRES AN ASSETSET ASSOCIATE WITH THE TRANSACTION.
		// THE ASSET SET IS EITHER THE PASSED IN ASSET SET OR 
		// A DUMMY ASSETSET (if defined in properties file).
		if (permission instanceof AssetTransactionPermission) {
			if (logger.isDebugEnabled()) {
				logger.debug("FtressPolicy.implies : Permission is instanceof AssetTransactionPersmission");
			}
			// Authorisation on a transaction WITH an Asset Set 
			if (permission.getActions() != null && !permission.getActions().equals("")) {
				if (logger.isDebugEnabled()) {
					logger.debug("FtressPolicy.implies : AssetTransactionPersmission with action");
				}			
				// Actions list the asset sets, separated by commas, and the same transaction is
				// checked against each of them.
				List<String> assetSets = this.multiValString2List(permission.getActions(),",");
				// Starts true and turns false at the first denial, so all sets must pass: with
				// actions S1,S2 the S2 check runs only if S1 was granted. Actions made only of
				// commas yield no tokens, so the loop never runs and the result stays true.
				permitted = true;
				for (int i = 0; i < assetSets.size(); i++) {
					if (logger.isDebugEnabled()) {
						logger.debug("FtressPolicy.implies : Calling checkIndirectAuthoriseAssetTransaction...");
					}
					// The whole permission name is sent as one transaction code here, so a name
					// T1,T2 is not split as it is in the branch without actions.
					if(!checkIndirectAuthoriseAssetTransaction(permission.getName(), assetSets.get(i), alsi,channelCode, domainCode)) {
						permitted = false;
						break;
					}
				}
				return permitted;
			// Authorisation on a transaction without an Asset Set
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("FtressPolicy.implies : AssetTransactionPersmission without action");
				}
				// No Asset Set implies the dummy Asset Set from the configuration.
				final String assetSet = (String) this.ftressConfig.get("AssetSetName");
				// Properties.get returns null for a missing AssetSetName key, and that null is
				// then sent as the asset code.
				if (logger.isDebugEnabled()) {
					logger.debug("FtressPolicy.implies : Calling checkIndirectAuthoriseAssetTransaction with Dummy Asset Set = " + assetSet);
				}
				// Here the permission name is split instead: a name T1,T2 with configured set S
				// makes the calls (T1,S) then (T2,S), stopping at the first denial.
				List<String> transactionCodes = this.multiValString2List(permission.getName(),",");			
				permitted = true;
				for (int i = 0; i < transactionCodes.size(); i++) {
					if (logger.isDebugEnabled()) {
						logger.debug("FtressPolicy.implies : Calling checkIndirectAuthoriseAssetTransaction...");
					}
					if(!checkIndirectAuthoriseAssetTransaction(transactionCodes.get(i), assetSet, alsi,channelCode, domainCode)) {
						permitted = false;
						break;
					}
				}
				if (logger.isDebugEnabled()) {
					logger.debug("FtressPolicy.implies : Implies value =  " + permitted);
				}
				return permitted;
				
			}
		// IF a transaction is USER AUTHORISATION
		// i.e. IT DOES NOT REQUIRE AN ASSETSET ASSOCIATE WITH THE TRANSACTION.
		} else if (permission instanceof UserTransactionPermission) {
			if(logger.isDebugEnabled()) {
				logger.debug("FtressPolicy.implies : Permission is instanceof UserTransactionPermission");
				logger.debug("FtressPolicy.implies : Calling checkIndirectAuthoriseAssetTransaction...");
			}
			// The user group name stands in the asset-set argument; it is null when the domain has
			// no UserGroupPrincipal.
			permitted = checkIndirectAuthoriseAssetTransaction(permission.getName(), userGroupName, alsi,channelCode, domainCode);
		} else if (permission instanceof FunctionPermission) {
			if (logger.isDebugEnabled()) {
				logger.debug("FtressPolicy.implies : Permission is instanceof FunctionPermission");
			}
			//FUNCTIONPermission WITH Group Condition
			if(permission.getActions() != null && !permission.getActions().equals("")) {
				if (logger.isDebugEnabled()) {
					logger.debug("FtressPolicy.implies : FunctionPermission with action");
				}
				// Actions list group codes, all of which must grant the function, checked in order
				// and stopping at the first denial.
				List<String> groupCodes = this.multiValString2List(permission.getActions(),",");
				permitted = true;
				for (int i = 0; i < groupCodes.size(); i++) {
					if (logger.isDebugEnabled()) {
						logger.debug("FtressPolicy.implies : Calling checkGroupFunctionPrivilege...");
					}
					String groupCode = groupCodes.get(i);
					// NOTE that OWN_GROUP is always checked at runtime for the user's actual UserGroup
					if (groupCodes.get(i).equalsIgnoreCase("OWN_GROUP")) {
						// The match ignores case, so own_group is replaced too. If the user has no
						// UserGroupPrincipal the code becomes null, and the condition is then sent
						// without a group code.
						groupCode = userGroupName;
					}
					if(!checkGroupFunctionPrivilege(permission.getName(), groupCode, alsi, channelCode,domainCode)) {
						permitted = false;
						break;
					}
				}
				return permitted;
			// Functionpermission without Group Condition
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("FtressPolicy.implies : FunctionPermission without action");
					logger.debug("FtressPolicy.implies : Calling checkFunctionPrivilege...");
				}
				// A null group code gives a condition with no group filter, still sent as a
				// one-element array.
				permitted = checkGroupFunctionPrivilege(permission.getName(), null, alsi, channelCode,domainCode);
			}

		} else if (permission instanceof AssetFunctionPermission) {
			if (logger.isDebugEnabled()) {
				logger.debug("FtressPolicy.implies : Permission is instanceof FunctionPermission");
			}
			//FUNCTIONPermission WITH AssetGroup Condition
			if(permission.getActions() != null && !permission.getActions().equals("")) {
				if (logger.isDebugEnabled()) {
					logger.debug("FtressPolicy.implies : FunctionPermission with action");
				}
				// Actions list asset group codes; each must grant the function, and the first
				// denial ends the loop.
				List<String> assetGroupCodes = this.multiValString2List(permission.getActions(),",");
				permitted = true;
				for (int i = 0; i < assetGroupCodes.size(); i++) {
					if (logger.isDebugEnabled()) {
						logger.debug("FtressPolicy.implies : Calling checkGroupFunctionPrivilege...");
					}
					String assetGroupCode = assetGroupCodes.get(i);
					if(!checkAssetFunctionPrivilege(permission.getName(), assetGroupCode, alsi, channelCode,domainCode)) {
						permitted = false;
						break;
					}
				}
				return permitted;
			// FunctionPermission without Group Condition
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("FtressPolicy.implies : FunctionPermission without action");
					logger.debug("FtressPolicy.implies : Calling checkFunctionPrivilege...");
				}
				// A null asset group gives a condition with no asset group filter.
				permitted = checkAssetFunctionPrivilege(permission.getName(), null, alsi, channelCode,domainCode);
			}

		} else if (permission instanceof TransactionPermission) {
			if (logger.isDebugEnabled()) {
				logger.debug("FtressPolicy.implies : TransactionPermission without action");
			}
		  	// Only the transaction code is sent, with no asset set or user group, and it goes to
		  	// the AuthorisorEndPoint key rather than the asset endpoint.
		  	permitted = checkIndirectAuthoriseTransaction(permission.getName(), alsi, channelCode, domainCode); 
			if (logger.isDebugEnabled()) {
				logger.debug("FtressPolicy.implies : Implies value =  " + permitted);
			}
		}
		// Reached by the single-call branches and by unmatched permission types; the loops with
		// actions return from inside their branches.
		return permitted;
	}
	
	/**
	 * Refreshes the policy
	 * @throws SecurityException if ftressPolicy.properties is not refreshed.
	 */
	public void refresh() {
		// The static logger is fetched again by name before the reload.
		logger = Logger.getLogger("JLM");
		if (logger.isDebugEnabled()) {
			logger.debug("FtressPolicy.refresh");
		}
    	try {
			// The field is assigned only if the load returns, so on failure the previous
			// configuration stays in use.
			this.ftressConfig = this.loadFtressConfig();
		} catch (JaasModuleException jlme) {
			// Policy.refresh declares no checked exceptions, so the failure is rethrown as the
			// unchecked SecurityException carrying the reason text.
			SecurityException e = new SecurityException("FtressPolicy.refresh : JaasModuleException Reason = "+jlme.getReason());
        	logger.error("FtressPolicy.refresh : JaasModuleException Reason = " + jlme.getReason());
        	logger.error("FtressPolicy.refresh : JaasModuleException Error Code  = " + jlme.getErrorCode());
        	logger.error("FtressPolicy.refresh : JaasModuleException Stack trace :",e);
        	throw e;
		}
	}	

	 /**
	  * 
	  * Check Asset Transaction authorisation is granted or not and returns a boolean value.
	  * @param transactionCode 
	  * @param assetSetCode 
	  * @param alsi
	  * @param channelCode 
	  * @param securityDomain 
	  * @return boolean value
	  */
   public boolean checkIndirectAuthoriseAssetTransaction(String transactionCode,
		   													String assetSetCode,
		   													ALSI alsi,
		   													ChannelCode channelCode, 
		   													SecurityDomain securityDomain) {

		if(logger.isDebugEnabled()) {
			logger.debug("FtressPolicy.checkIndirectAuthoriseAssetTransaction");
			logger.debug("FtressPolicy.checkIndirectAuthoriseAssetTransaction : transation = " + transactionCode);
			logger.debug("FtressPolicy.checkIndirectAuthoriseAssetTransaction : asset = " + assetSetCode);
		}
	
       boolean permitted = false;
	   String ftressIP = null;
	   String authorisationEndPoint = null;
	
	   // Get FTrEss IP property
	   ftressIP = (String) this.ftressConfig.get("FtressIP");
	   // The endpoint is plain string concatenation: FtressIP A and AssetAuthorisorEndPoint B give
	   // AB. A missing key is concatenated as the text null.
	   authorisationEndPoint = ftressIP + this.ftressConfig.get("AssetAuthorisorEndPoint");
    
	   // Mode is only passed to the FtressServices constructor below.
	   String ftressMode = (String) this.ftressConfig.get("Mode");
	
   	   TransactionCode tc = new TransactionCode();
   	
	   if(logger.isDebugEnabled()) {
		   logger.debug("FtressPolicy.checkIndirectAuthoriseAssetTransaction : ftressConfig FtressIP = " + ftressIP);
		   logger.debug("FtressPolicy.checkIndirectAuthoriseAssetTransaction : ftressConfig AssetAuthorisorEndPoint = " +authorisationEndPoint);
		   logger.debug("FtressPolicy.checkIndirectAuthoriseAssetTransaction : mode Mode = " + ftressMode);
	   }
    
	   // The request pairs one transaction code with one asset code, and either may be null as
	   // passed in.
	   tc.setCode(transactionCode);
	   AssetCode ac = new AssetCode();
	   ac.setCode(assetSetCode);
	   AssetAuthorisationRequest authReq = new AssetAuthorisationRequest();
	   authReq.setTransactionCode(tc);
	   authReq.setAssetCode(ac);
	   // Invoke the FTress service.
	   try 
	   {
		   if(logger.isDebugEnabled()) {
			   logger.debug("FtressPolicy.checkIndirectAuthoriseAssetTransaction : Calling ftressServices.indirectAuthoriseAssetTransaction");
		   }
	
		   // A new service object is built per check and stored in the shared field, replacing the
		   // previous one.
		   ftressServices = new FtressServices(ftressMode);
      
		   // The same ALSI object fills both ALSI parameters. A response of 1 grants; any other
		   // value denies.
		   if (ftressServices.indirectAuthoriseAssetTransaction(alsi,alsi,channelCode,authReq,securityDomain,authorisationEndPoint).getResponse() == 1)
		   {
			   if(logger.isDebugEnabled()) {
				   logger.debug("FtressPolicy.checkIndirectAuthoriseAssetTransaction : Authorisation granted");
			   }
			   permitted = true;
		   } else {
			   if(logger.isDebugEnabled()) {
				   logger.debug("FtressPolicy.checkIndirectAuthoriseAssetTransaction : Authorisation denied");
			   }
			   permitted = false;
  		   }

	   } catch (FtressServicesException e) {
		   // A service failure is logged and read as a denial, so the caller gets false rather
		   // than an exception.
		   logger.error("FtressPolicy.checkIndirectAuthoriseAssetTransaction : Exception Reason : " + e.getReason());
		   logger.error("FtressPolicy.checkIndirectAuthoriseAssetTransaction : Exception Action : " + e.getAction());
		   logger.error("FtressPolicy.checkIndirectAuthoriseAssetTransaction : Exception ErrorCode : " + e.getErrorCode());
		   logger.error("FtressPolicy.checkIndirectAuthoriseAssetTransaction : Stack trace :",e);
		   permitted = false;
   	   }
	
	   return permitted;
   }
   
	/**
	 * 
	 * Check User Transaction authorisation is granted or not.
	 * @param transactionCode
	 * @param alsi
	 * @param channelCode
	 * @param securityDomain
	 * @return boolean value
	 */
   public boolean checkIndirectAuthoriseTransaction(String transactionCode, 
		   											ALSI alsi, 
		   											ChannelCode channelCode, 
		   											SecurityDomain securityDomain) 
	{

		if(logger.isDebugEnabled()) {
			logger.debug("FtressPolicy.checkIndirectAuthoriseTransaction");
			logger.debug("FtressPolicy.checkIndirectAuthoriseTransaction : transation = " + transactionCode);
		}
		boolean permitted = false;
		String ftressIP = null;
		String authorisationEndPoint = null;
	
		// Get FTrEss IP property
		ftressIP = (String) this.ftressConfig.get("FtressIP");
		// Uses the AuthorisorEndPoint key, so plain and asset transaction checks can be sent to
		// different endpoints.
		authorisationEndPoint = ftressIP + this.ftressConfig.get("AuthorisorEndPoint");
		String ftressMode = (String) this.ftressConfig.get("Mode");
	
		TransactionCode tc = new TransactionCode();

		if(logger.isDebugEnabled()) 
		{
   		logger.debug("FtressPolicy.checkIndirectAuthoriseTransaction : ftressConfig FtressIP = " + ftressIP);
			logger.debug("FtressPolicy.checkIndirectAuthoriseTransaction : ftressConfig AuthorisorEndPoint = " + authorisationEndPoint);
			logger.debug("FtressPolicy.checkIndirectAuthoriseTransaction : mode Mode = " + ftressMode);
   	}
    
		tc.setCode(transactionCode);
		// Make the Request Object
		AuthorisationRequest authReq = new AuthorisationRequest();
		// Only the transaction code goes into this request type; no asset code is set.
		authReq.setTransactionCode(tc);
		// Invoke the FTress service.
		try 
		{
			if(logger.isDebugEnabled()) 
			{
   			logger.debug("FtressPolicy.checkIndirectAuthoriseTransaction : Calling ftressServices.indirectAuthoriseTransaction");
			}
			// A new service object replaces the one in the shared field, as in the asset
			// transaction check.
			ftressServices = new FtressServices(ftressMode);
			// As in the asset check, the same ALSI fills both ALSI parameters, and only a response
			// of 1 grants.
			if (ftressServices.indirectAuthoriseTransaction(alsi,  
																alsi,
																channelCode,
																authReq,
																securityDomain,
																authorisationEndPoint).getResponse() == 1) 
			{
				if(logger.isDebugEnabled()) {
					logger.debug("FtressPolicy.checkIndirectAuthoriseTransaction : Authorisation granted");
				}
				permitted = true;
			} else {
				if(logger.isDebugEnabled()) {
					logger.debug("FtressPolicy.checkIndirectAuthoriseTransaction : Authorisation denied");
				}
				permitted = false;
			}

		} catch (FtressServicesException e) {
			// Failure is logged and mapped to false, so a service outage denies the transaction.
			logger.error("FtressPolicy.checkIndirectAuthoriseTransaction : Exception Reason : " + e.getReason());
			logger.error("FtressPolicy.checkIndirectAuthoriseTransaction : Exception Action : " + e.getAction());
			logger.error("FtressPolicy.checkIndirectAuthoriseTransaction : Exception ErrorCode : " + e.getErrorCode());
			logger.error("FtressPolicy.checkIndirectAuthoriseTransaction : Stack trace :",e);
			permitted = false;
		}
		return permitted;
   }

	/**
	 * 
	 * Check Function Privilege authorisation
	 * @param functionCode
	 * @param groupCodeValue
	 * @param alsi
	 * @param channelCode
	 * @param securityDomain
	 * @return boolean value
	 */
   private boolean checkGroupFunctionPrivilege(String functionCode,
		   										String groupCodeValue,
		   										ALSI alsi, 
		   										ChannelCode channelCode, 
		   										SecurityDomain securityDomain) {

		// Fill in Function Privilege Condition filter with UserGroup filter.
		FunctionPrivilegeCondition functionPrivCond = new FunctionPrivilegeCondition();
		// With a null group code the condition is left without any group, and it is still passed
		// on to the service.
		if(groupCodeValue != null) {
			GroupCode gc = new GroupCode();
			gc.setCode(groupCodeValue);
			functionPrivCond.setGroupCode(gc);
		}
		// Both function wrappers share this call; they differ only in which field of the condition
		// they fill.
		return this.checkFunctionPrivilege(functionCode, functionPrivCond, alsi, channelCode, securityDomain);
	}

	/**
	 * 
	 * Check Function Privilege authorisation
	 * @param functionCode
	 * @param assetGroupValue
	 * @param alsi
	 * @param channelCode
	 * @param securityDomain
	 * @return boolean value
	 */
	private boolean checkAssetFunctionPrivilege(String functionCode,
												String assetGroupValue,
												ALSI alsi, 
												ChannelCode channelCode, 
												SecurityDomain securityDomain) {

		// Fill in Function Privilege Condition filter with AssetGroup filter.
		FunctionPrivilegeCondition funcPrivCond = new FunctionPrivilegeCondition();
		// With a null asset group the condition stays empty, as in the group wrapper.
		if(assetGroupValue != null) {
			AssetGroupCode gc = new AssetGroupCode();
			gc.setCode(assetGroupValue);
			funcPrivCond.setAssetGroupCode(gc);
		}
	   	// The condition carries at most an asset group code, never a group code.
	   	return this.checkFunctionPrivilege(functionCode, funcPrivCond, alsi, channelCode, securityDomain);
	}


	/**
	 * 
	 * Check Function Privilege authorisation is granted or not by sending a request to FTrEss
	 * @param functionCode
	 * @param functionPrivilegeCond
	 * @param alsi
	 * @param channelCode
	 * @param securityDomain
	 * @return boolean value
	 */
   private boolean checkFunctionPrivilege(String functionCode,
		   									FunctionPrivilegeCondition functionPrivilegeCond, 
		   									ALSI alsi, 
		   									ChannelCode channelCode, 
		   									SecurityDomain securityDomain) {

		if(logger.isDebugEnabled()) {
			logger.debug("FtressPolicy.checkFunctionPrivilege");
			logger.debug("FtressPolicy.checkFunctionPrivilege : Function Name = " + functionCode);
		}
		boolean permitted = false;
		String ftressIP = null;
		String userFunctionPrivilegeManagerEndPoint = null;
	
		// Get FTrEss IP property
		ftressIP = (String) this.ftressConfig.get("FtressIP");
		// Built like the transaction endpoints: FtressIP followed by the
		// UserFunctionPrivilegeManagerEndPoint value, with a missing key becoming the text null.
		userFunctionPrivilegeManagerEndPoint =  ftressIP + this.ftressConfig.get("UserFunctionPrivilegeManagerEndPoint");
		String ftressMode = (String) this.ftressConfig.get("Mode");

		FunctionCode fc = new FunctionCode();
		fc.setCode(functionCode);

		// The service takes an array of conditions; exactly one is sent, whether or not it holds a
		// filter.
		FunctionPrivilegeCondition functionPrivilegeCondArray[] = new FunctionPrivilegeCondition[1];
		functionPrivilegeCondArray[0] = functionPrivilegeCond;
   
		if(logger.isDebugEnabled()) {
			logger.debug("FtressPolicy.checkFunctionPrivilege : ftressConfig FtressIP = " + ftressIP);
			logger.debug("FtressPolicy.checkFunctionPrivilege : ftressConfig UserFunctionPrivilegeManagerEndPoint = " +userFunctionPrivilegeManagerEndPoint);
			logger.debug("FtressPolicy.checkIndirectAuthoriseAssetTransaction : mode Mode = " + ftressMode);
		}
	

		// Invoke the FTress service.
		try 
		{

			if(logger.isDebugEnabled()) 
			{
				logger.debug("FtressPolicy.checkFunctionPrivilege : Calling ftressServices.hasFunctionPrivilege");
			}
			// Replaces the shared field with a new instance built from the configured Mode.
			ftressServices = new FtressServices(ftressMode);
			// The service returns the decision as a boolean, used directly rather than compared
			// with a response code.
			permitted = ftressServices.hasFunctionPrivilege(alsi,
															channelCode,
															fc,
															functionPrivilegeCondArray,
															securityDomain,
															userFunctionPrivilegeManagerEndPoint
															);	

		} catch (FtressServicesException e) {
			// permitted is still false here, so a service failure denies the function.
			logger.error("FtressPolicy.checkFunctionPrivilege : Exception Reason : " + e.getReason());
			logger.error("FtressPolicy.checkFunctionPrivilege : Exception Action : " + e.getAction());
			logger.error("FtressPolicy.checkFunctionPrivilege : Exception ErrorCode : " + e.getErrorCode());
			logger.error("FtressPolicy.checkFunctionPrivilege : Stack trace :",e);
		}
		return permitted;
   }
   
	/**
	 * Utility function to convert a delimited string into a List.
	 * @param str
	 * @param delimeters
	 * @return List
	 */
   private List<String> multiValString2List(String str, String delimeters) {
   	if(logger.isDebugEnabled()) {
   		logger.debug("FtressPolicy.multiValString2List");
   		logger.debug("FtressPolicy.multiValString2List : incoming string : " + str);
   		
   	}
   	// For null input the immutable empty list is returned; every caller only reads and loops over
   	// it.
   	List<String> lst = Collections.emptyList();
   	// Convert values to a List of values for convenience.
   	if (str != null) {
   		lst = new ArrayList<String>();
   		// Each character of the delimiter string separates tokens, empty tokens are skipped and
   		// spaces are kept: a,,b gives [a, b], while a, b gives [a, " b"] with a leading space.
   		StringTokenizer st = new StringTokenizer(str, delimeters);
   		while (st.hasMoreTokens())
   			lst.add(st.nextToken());
   	}
   	// A non-null input always gets a new modifiable list, empty if it held only delimiters.
   	return lst;
   }
   
}
