/*
 * Looks up each remote EJB home interface through the FtressServiceLocator singleton and creates a
 * remote reference from it. Every getter follows the same path: take a JNDI name from a static
 * constant, cast the looked-up home to its expected type, and call create(). A CreateException is
 * turned into an InternalException, and a RemoteException passes to the caller unchanged. No state
 * is kept between calls, so each call performs a fresh lookup and create.
 */
package com.zendeza.ftressutil;

import com.aspace.ftress.interfaces70.ejb.AssetAuthorisor;
import com.aspace.ftress.interfaces70.ejb.AssetAuthorisorHome;
import com.aspace.ftress.interfaces70.ejb.Authenticator;
import com.aspace.ftress.interfaces70.ejb.AuthenticatorHome;
import com.aspace.ftress.interfaces70.ejb.Authorisor;
import com.aspace.ftress.interfaces70.ejb.AuthorisorHome;
import com.aspace.ftress.interfaces70.ejb.RoleManager;
import com.aspace.ftress.interfaces70.ejb.RoleManagerHome;
import com.aspace.ftress.interfaces70.ejb.SessionTransfer;
import com.aspace.ftress.interfaces70.ejb.SessionTransferHome;
import com.aspace.ftress.interfaces70.ejb.UserFunctionPrivilegeManager;
import com.aspace.ftress.interfaces70.ejb.UserFunctionPrivilegeManagerHome;
import com.aspace.ftress.interfaces70.ejb.UserManager;
import com.aspace.ftress.interfaces70.ejb.UserManagerHome;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.InternalException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

/**
 * Holds only static members, so callers use the class name and never make an instance.
 */
public class FtressRMIServicesFactory {

  /**
   * A private constructor stops instances from being made, since every member is static.
   */
  private FtressRMIServicesFactory() {
  }

  /**
   * Each JNDI name is resolved once, when the class is initialised.
   * FtressConfiguration.getProperty returns its second argument, so this constant equals
   * "ejb/4TRESSAssetAuthorisor70" and the first argument has no effect.
   */
  public final static String FTRESS_EJB_ASSET_TRANSACTION_AUTHORISOR =
      FtressConfiguration.getProperty(
          "JNDI_FTRESS_EJB_ASSET_TRANSACTION_AUTHORISOR",
          "ejb/4TRESSAssetAuthorisor70");

  /**
   * Every name constant ends in the same version suffix as its home interface package,
   * interfaces70. A renamed binding must be changed in the default string.
   */
  public final static String FTRESS_EJB_AUTHENTICATOR =
      FtressConfiguration.getProperty("JNDI_FTRESS_EJB_AUTHENTICATOR",
                                      "ejb/4TRESSAuthenticator70");

  public final static String FTRESS_EJB_ROLE_MANAGER =
      FtressConfiguration.getProperty("JNDI_FTRESS_EJB_ROLE_MANAGER",
                                      "ejb/4TRESSRoleManager70");

  public final static String FTRESS_EJB_ROLE_FUNCTION_PRIVILEGE_MANAGER =
      FtressConfiguration.getProperty("JNDI_FTRESS_EJB_ROLE_FUNCTION_PRIVILEGE_MANAGER",
                                      "ejb/4TRESSRoleFunctionPrivilegeManager70");

  public final static String FTRESS_EJB_SESSION_TRANSFER =
      FtressConfiguration.getProperty("JNDI_FTRESS_EJB_SESSION_TRANSFER",
                                      "ejb/4TRESSSessionTransfer70");

  public final static String FTRESS_EJB_TRANSACTION_AUTHORISOR =
      FtressConfiguration.getProperty("JNDI_FTRESS_EJB_TRANSACTION_AUTHORISOR",
                                      "ejb/4TRESSAuthorisor70");

  public final static String FTRESS_EJB_USER_MANAGER =
      FtressConfiguration.getProperty("JNDI_FTRESS_EJB_USER_MANAGER",
                                      "ejb/4TRESSUserManager70");

  public final static String FTRESS_EJB_USER_FUNCTION_PRIVILEGE_MANAGER =
      FtressConfiguration.getProperty("JNDI_FTRESS_EJB_USER_FUNCTION_PRIVILEGE_MANAGER",
                                      "ejb/4TRESSUserFunctionPrivilegeManager70");

  /**
   * Gives callers a fresh AssetAuthorisor reference on each call. The home is looked up under
   * FTRESS_EJB_ASSET_TRANSACTION_AUTHORISOR, not under FTRESS_EJB_TRANSACTION_AUTHORISOR, which
   * getAuthorisorEJB uses.
   */
  public final static AssetAuthorisor getAssetAuthorisorEJB() throws InternalException,
                                                                     RemoteException {
    AssetAuthorisor remote = null;

    AssetAuthorisorHome home = null;

    try {
      // The cast relies on lookupRemoteHome returning an object of the class passed as its second
      // argument. If the JNDI name is bound to another home type, a ClassCastException escapes,
      // because it is not caught here.
      home =
          (AssetAuthorisorHome)FtressServiceLocator.getInstance().lookupRemoteHome(FTRESS_EJB_ASSET_TRANSACTION_AUTHORISOR,
                                                                                   AssetAuthorisorHome.class);
      // home.create() may throw RemoteException, which the method declares, so it reaches the
      // caller without being wrapped.
      remote = home.create();
    }
    catch (CreateException ex) {
      // Only CreateException is translated, into the InternalException type that callers already
      // handle. The message names the home interface class, for example "Failed to create remote
      // reference using factory: " followed by the fully qualified AssetAuthorisorHome name.
      InternalException ex1 = new InternalException();
      ex1.setInternalMessage("Failed to create remote reference using factory: " +
                             AssetAuthorisorHome.class.getName());
      throw ex1;
    }
    // remote is non-null here unless create() itself returned null, because any failure before
    // this point leaves by an exception.
    return remote;
  } // AssetAuthorisor getAssetAuthorisorEJB()

  /**
   * Authenticator lookup using FTRESS_EJB_AUTHENTICATOR, with the same lookup, create and
   * exception handling as getAssetAuthorisorEJB.
   */
  public final static Authenticator getAuthenticatorEJB() throws InternalException,
                                                                 RemoteException {
    Authenticator remote = null;

    AuthenticatorHome home = null;

    try {
      home =
          (AuthenticatorHome)FtressServiceLocator.getInstance().lookupRemoteHome(FTRESS_EJB_AUTHENTICATOR,
                                                                                 AuthenticatorHome.class);
      remote = home.create();
    }
    catch (CreateException ex) {
      InternalException ex1 = new InternalException();
      ex1.setInternalMessage("Failed to create remote reference using factory: " +
                             AuthenticatorHome.class.getName());
      throw ex1;
    }
    return remote;
  } // Authenticator getAuthenticatorEJB()

  /**
   * RoleManager lookup using FTRESS_EJB_ROLE_MANAGER. No getter here uses
   * FTRESS_EJB_ROLE_FUNCTION_PRIVILEGE_MANAGER.
   */
  public final static RoleManager getRoleManagerEJB() throws InternalException,
                                                             RemoteException {
    RoleManager remote = null;

    RoleManagerHome home = null;

    try {
      home =
          (RoleManagerHome)FtressServiceLocator.getInstance().lookupRemoteHome(FTRESS_EJB_ROLE_MANAGER,
                                                                               RoleManagerHome.class);
      remote = home.create();
    }
    catch (CreateException ex) {
      InternalException ex1 = new InternalException();
      ex1.setInternalMessage("Failed to create remote reference using factory: " +
                             RoleManagerHome.class.getName());
      throw ex1;
    }
    return remote;
  } // RoleManager getRoleManagerEJB()


  /**
   * SessionTransfer lookup using FTRESS_EJB_SESSION_TRANSFER. A new remote reference is created on
   * each call, so callers who need one session object across steps must keep the reference
   * themselves.
   */
  public final static SessionTransfer getSessionTransferEJB() throws InternalException,
                                                                     RemoteException {
    SessionTransfer remote = null;

    SessionTransferHome home = null;

    try {
      home =
          (SessionTransferHome)FtressServiceLocator.getInstance().lookupRemoteHome(FTRESS_EJB_SESSION_TRANSFER,
                                                                                   SessionTransferHome.class);
      remote = home.create();
    }
    catch (CreateException ex) {
      InternalException ex1 = new InternalException();
      ex1.setInternalMessage("Failed to create remote reference using factory: " +
                             SessionTransferHome.class.getName());
      throw ex1;
    }
    return remote;
  } // SessionTransfer getSessionTransferEJB()

  /**
   * Authorisor lookup using FTRESS_EJB_TRANSACTION_AUTHORISOR, whose default binding is
   * "ejb/4TRESSAuthorisor70".
   */
  public final static Authorisor getAuthorisorEJB() throws InternalException,
                                                           RemoteException {
    Authorisor remote = null;

    AuthorisorHome home = null;

    try {
      home =
          (AuthorisorHome)FtressServiceLocator.getInstance().lookupRemoteHome(FTRESS_EJB_TRANSACTION_AUTHORISOR,
                                                                              AuthorisorHome.class);
      remote = home.create();
    }
    catch (CreateException ex) {
      InternalException ex1 = new InternalException();
      ex1.setInternalMessage("Failed to create remote reference using factory: " +
                             AuthorisorHome.class.getName());
      throw ex1;
    }
    return remote;
  } // Authorisor getAuthorisorEJB()


  /**
   * UserManager lookup using FTRESS_EJB_USER_MANAGER, with the same translation of CreateException
   * into InternalException.
   */
  public final static UserManager getUserManagerEJB() throws InternalException,
                                                             RemoteException {
    UserManager remote = null;

    UserManagerHome home = null;

    try {
      home =
          (UserManagerHome)FtressServiceLocator.getInstance().lookupRemoteHome(FTRESS_EJB_USER_MANAGER,
                                                                               UserManagerHome.class);
      remote = home.create();
    }
    catch (CreateException ex) {
      InternalException ex1 = new InternalException();
      ex1.setInternalMessage("Failed to create remote reference using factory: " +
                             UserManagerHome.class.getName());
      throw ex1;
    }
    return remote;
  } // UserManager getUserManagerEJB()

  /**
   * UserFunctionPrivilegeManager lookup using FTRESS_EJB_USER_FUNCTION_PRIVILEGE_MANAGER.
   */
  public final static UserFunctionPrivilegeManager getUserFunctionPrivilegeManagerEJB() throws InternalException,
      RemoteException {
    UserFunctionPrivilegeManager remote = null;

    UserFunctionPrivilegeManagerHome home = null;

    try {
      // The constant and the class literal must match the same home type, because the cast depends
      // on both of them.
      home =
          (UserFunctionPrivilegeManagerHome)FtressServiceLocator.getInstance().lookupRemoteHome(FTRESS_EJB_USER_FUNCTION_PRIVILEGE_MANAGER,
          UserFunctionPrivilegeManagerHome.class);
      remote = home.create();
    }
    catch (CreateException ex) {
      // The message repeats the pattern used above, so log text names the home interface that
      // could not create a reference.
      InternalException ex1 = new InternalException();
      ex1.setInternalMessage("Failed to create remote reference using factory: " +
                             UserFunctionPrivilegeManagerHome.class.getName());
      throw ex1;
    }
    return remote;
  } // UserFunctionPrivilegeManager getUserFunctionPrivilegeManagerEJB()

}
