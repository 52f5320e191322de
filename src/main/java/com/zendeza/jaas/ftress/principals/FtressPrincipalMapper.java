/*
 * Turns a map of authentication attributes into an array of principals in a set order: user code,
 * one principal per authentication type, user group, PALSI, a "Roles" group, ALSI, channel code
 * and security domain. Each step reads one attribute and fills the next slot, writing null when
 * that attribute is absent, so the number of slots written always equals the size chosen up front.
 * A null map gives a null result instead of an array.
 */
package com.zendeza.jaas.ftress.principals;

import com.zendeza.jaas.ftress.interfaces.PrincipalMapper;
import com.zendeza.jaas.ftress.principals.jboss.ALSIPrincipal;
import com.zendeza.jaas.ftress.principals.jboss.AuthenticationLevelPrincipal;
import com.zendeza.jaas.ftress.principals.jboss.UserGroupPrincipal;
import com.aspace.ftress.interfaces70.ftress.DTO.ALSI;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthenticationTypeCode;
import com.aspace.ftress.interfaces70.ftress.DTO.ChannelCode;
import com.aspace.ftress.interfaces70.ftress.DTO.GroupCode;
import com.aspace.ftress.interfaces70.ftress.DTO.Role;
import com.aspace.ftress.interfaces70.ftress.DTO.SecurityDomain;
import com.aspace.ftress.interfaces70.ftress.DTO.UserCode;

import java.security.Principal;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * This class implements the PrincipalMapper interface ...
 * 
 *
 */
public class FtressPrincipalMapper implements PrincipalMapper {
	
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
			logger.debug("mapToPrincipals(HashMap) - start");
		}

		// Stays null when userAttributes is null, so callers must handle a null result as well as
		// null slots inside the array.
		Principal [] returnValue = null;
		if (null != userAttributes) {	
			UserCode userCode = null;
			ALSI alsi = null;
			AuthenticationTypeCode [] authTypeCodes = null;
			GroupCode userGroupCode = null;
			ChannelCode channelCode = null;
			ALSI palsi = null;
			Role [] roles = null;
			SimpleFtressGroup roleGroup = new SimpleFtressGroup("Roles");
			SecurityDomain securityDomain = null;
			
			// Index of the next free slot. Every branch below advances it, so once all eight steps
			// have run it equals returnValue.length.
			int count=0;		
			// Each value is cast to its expected type, so an entry stored under one of these keys
			// with another type throws ClassCastException.
			userCode = (UserCode) userAttributes.get("UserCode");
			authTypeCodes = (AuthenticationTypeCode[]) userAttributes.get("UniqueAuthenticationTypes");
			userGroupCode = (GroupCode) userAttributes.get("UserGroup");
			palsi = (ALSI) userAttributes.get("PALSI");
			alsi = (ALSI) userAttributes.get("ALSI");
			channelCode = (ChannelCode) userAttributes.get("ChannelCode");
			securityDomain = (SecurityDomain) userAttributes.get("Domain");

			// Seven fixed slots plus one per authentication type, or eight when the types are
			// absent, counting the single null written for them. Two types give length 9, with the
			// types at indexes 1 and 2 and the group at 3. An empty array gives length 7 and no
			// slot at all for the types.
			if (null != authTypeCodes) {
				returnValue = new Principal [7+authTypeCodes.length];
			} else {
				returnValue = new Principal [8];
			}

			if (null != userCode) {
				if(logger.isDebugEnabled()) {
					logger.debug("FtressPrincipalMapper.mapToPrincipals : The user code value = " + userCode.getCode());
				}
				returnValue[count++] = new SimpleFtressPrincipal(userCode.getCode());
			} else {
				// Null placeholders keep the count of written slots equal to the array size, so
				// later steps never run past the end.
				returnValue[count++] = null;
			}
			
			if (null != authTypeCodes) {
				if(logger.isDebugEnabled()) {
					logger.debug("FtressPrincipalMapper.mapToPrincipals : The number of authentication type codes = " + authTypeCodes.length);
				}
				for (int i =0; i < authTypeCodes.length; i++) {
					if(logger.isDebugEnabled()) {
						logger.debug("FtressPrincipalMapper.mapToPrincipals : The value of the " + i + "th authTypeCode =  " + authTypeCodes[i].getCode());
					}
					returnValue[count++] = new AuthenticationLevelPrincipal(authTypeCodes[i].getCode());
				}
			} else {
				returnValue[count++] = null;
			}
			
			if (null != userGroupCode) {
				if(logger.isDebugEnabled()) {
					logger.debug("FtressPrincipalMapper.mapToPrincipals : The user group code = " + userGroupCode.getCode());
				}
				returnValue[count++] = new UserGroupPrincipal(userGroupCode.getCode());
			} else {
				returnValue[count++] = null;
			}


			if (palsi != null) {
				if(logger.isDebugEnabled()) {
					logger.debug("FtressPrincipalMapper.mapToPrincipals : The user alsi value is retrieved ");		
				}
				// This PALSI principal leaves the direct flag unset, which tells it apart from the
				// ALSI principal built below.
				ALSIPrincipal palsiPrincipal = new ALSIPrincipal(palsi.getAlsi()); 
				palsiPrincipal.setTimestamp(palsi.getTimeStamp());
				returnValue[count++] = palsiPrincipal;
			} else {
				returnValue[count++] = null;
			}
			
			roles = (Role[]) userAttributes.get("Roles");
			if (roles != null) {
				if(logger.isDebugEnabled()) {
					logger.debug("FtressPrincipalMapper.mapToPrincipals : The user Roles group = " + roleGroup.getName());		
				}
				// The code of each role's code becomes a member of the "Roles" group. An empty
				// roles array still yields the group, just with no members.
				for (int i=0 ; i < roles.length; i++) {
					roleGroup.addMember(new SimpleFtressPrincipal(roles[i].getCode().getCode()));
				}
				returnValue[count++] = roleGroup;
			} else {
				returnValue[count++] = null;
			}			
			
			if (alsi != null) {
				if(logger.isDebugEnabled()) {
					logger.debug("FtressPrincipalMapper.mapToPrincipals : The user alsi value is retrieved");				    
				}
				ALSIPrincipal alsiPrincipal = new ALSIPrincipal(alsi.getAlsi());
				// Only the ALSI principal is marked direct.
				alsiPrincipal.setDirectAlsi(true);
				alsiPrincipal.setTimestamp(alsi.getTimeStamp());
				returnValue[count++] = alsiPrincipal;
			} else {
				returnValue[count++] = null;
			}
			
			if (null != channelCode) {
				if(logger.isDebugEnabled()) {
					logger.debug("FtressPrincipalMapper.mapToPrincipals : The user channelCode value = : " + channelCode);		
				}
				returnValue[count++] = new ChannelCodePrincipal(channelCode.getCode());
			} else {
				returnValue[count++] = null;
			}		
			if (null != securityDomain) {
				if(logger.isDebugEnabled()) {
					logger.debug("FtressPrincipalMapper.mapToPrincipals : The user securityDomain value = : " + securityDomain.getCode());		
				}
				returnValue[count++] = new DomainPrincipal(securityDomain.getCode());
			} else {
				returnValue[count++] = null;
			}

		}			
		if(logger.isDebugEnabled()) {
			logger.debug("mapToPrincipals(HashMap) - end");
		}
		// Callers get an array that may contain null entries.
		return returnValue;
	}
}
