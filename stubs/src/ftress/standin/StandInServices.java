// Stand-in for the 4TRESS authentication server's services (a server product that no registry
// serves): the rules below are computed from the data file and the request, for this
// project's calls only. StandInServer puts them on the network.
package ftress.standin;

import com.aspace.ftress.interfaces70.ejb.impl.BIAssetAuthorisor;
import com.aspace.ftress.interfaces70.ejb.impl.BIAuthenticator;
import com.aspace.ftress.interfaces70.ejb.impl.BIAuthorisor;
import com.aspace.ftress.interfaces70.ejb.impl.BIRoleManager;
import com.aspace.ftress.interfaces70.ejb.impl.BISessionTransfer;
import com.aspace.ftress.interfaces70.ejb.impl.BIUserFunctionPrivilegeManager;
import com.aspace.ftress.interfaces70.ejb.impl.BIUserManager;
import com.aspace.ftress.interfaces70.ftress.DTO.ALSI;
import com.aspace.ftress.interfaces70.ftress.DTO.ALSISession;
import com.aspace.ftress.interfaces70.ftress.DTO.AbstractCode;
import com.aspace.ftress.interfaces70.ftress.DTO.AssetAuthorisationRequest;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthenticationRequest;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthenticationResponse;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthenticationTypeCode;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthorisationRequest;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthorisationResponse;
import com.aspace.ftress.interfaces70.ftress.DTO.ChannelCode;
import com.aspace.ftress.interfaces70.ftress.DTO.FunctionCode;
import com.aspace.ftress.interfaces70.ftress.DTO.FunctionPrivilegeCondition;
import com.aspace.ftress.interfaces70.ftress.DTO.GroupCode;
import com.aspace.ftress.interfaces70.ftress.DTO.Role;
import com.aspace.ftress.interfaces70.ftress.DTO.RoleCode;
import com.aspace.ftress.interfaces70.ftress.DTO.SecurityDomain;
import com.aspace.ftress.interfaces70.ftress.DTO.SessionTransferCode;
import com.aspace.ftress.interfaces70.ftress.DTO.SessionTransferRequest;
import com.aspace.ftress.interfaces70.ftress.DTO.UPAuthenticationRequest;
import com.aspace.ftress.interfaces70.ftress.DTO.User;
import com.aspace.ftress.interfaces70.ftress.DTO.UserCode;
import com.aspace.ftress.interfaces70.ftress.DTO.UserSearchCriteria;
import com.aspace.ftress.interfaces70.ftress.DTO.device.AuthenticationChallenge;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.ALSIInvalidException;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.AuthenticationTierException;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.InvalidChannelException;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.InvalidParameterException;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.ObjectNotFoundException;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.SessionTransferException;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The rules of the stand-in 4TRESS server over its data (see stubs/ftress-data.properties for
 * the keys). Response 1 is success or grant, 2 failure or denial.
 */
public class StandInServices implements BIAuthenticator, BIAssetAuthorisor, BIAuthorisor, BIRoleManager,
		BISessionTransfer, BIUserFunctionPrivilegeManager, BIUserManager {

	/** A session opened by a sign-in. */
	private static final class Session {
		final ALSI alsi = new ALSI();
		final String user;
		final String authType;
		final boolean direct;

		Session(String user, String authType, boolean direct) {
			this.user = user;
			this.authType = authType;
			this.direct = direct;
			alsi.setAlsi(random());
			alsi.setTimeStamp(Calendar.getInstance());
		}
	}

	private static final SecureRandom RANDOM = new SecureRandom();

	private final Properties data;
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, String> challenges = new HashMap<String, String>();
	private final Map<String, String> transfers = new HashMap<String, String>();

	/** @param data the channels, domains, users and grants */
	public StandInServices(Properties data) {
		this.data = data;
	}

	private static String random() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		return HexFormat.of().formatHex(bytes);
	}

	private static String code(AbstractCode code) {
		return code == null ? null : code.getCode();
	}

	private List<String> list(String key) {
		List<String> values = new ArrayList<String>();
		for (String value : data.getProperty(key, "").split(",")) {
			if (!value.trim().isEmpty()) {
				values.add(value.trim());
			}
		}
		return values;
	}

	private String user(UserCode userCode, String property) throws ObjectNotFoundException {
		String user = code(userCode);
		if (data.getProperty("user." + user + ".group") == null) {
			throw new ObjectNotFoundException(user);
		}
		return data.getProperty("user." + user + "." + property);
	}

	private void domain(SecurityDomain domain) throws InvalidParameterException {
		if (!list("domains").contains(code(domain))) {
			throw new InvalidParameterException("securityDomain");
		}
	}

	private void channel(ChannelCode channel) throws InvalidChannelException {
		if (!list("channels").contains(code(channel))) {
			throw new InvalidChannelException(code(channel));
		}
	}

	/** The channel check of the services that have no InvalidChannelException. */
	private void channelParameter(ChannelCode channel) throws InvalidParameterException {
		if (!list("channels").contains(code(channel))) {
			throw new InvalidParameterException("channelCode");
		}
	}

	private Session live(ALSI alsi) throws ALSIInvalidException {
		Session session = alsi == null ? null : sessions.get(alsi.getAlsi());
		if (session == null) {
			throw new ALSIInvalidException(false);
		}
		return session;
	}

	private void direct(ALSI alsi) throws ALSIInvalidException {
		if (!live(alsi).direct) {
			throw new ALSIInvalidException(true);
		}
	}

	/** Checks channel, domain, user and authentication type of a sign-in, giving the user. */
	private String signInUser(ChannelCode channel, SecurityDomain domain, UserCode userCode, AuthenticationTypeCode type)
			throws InvalidChannelException, InvalidParameterException, ObjectNotFoundException, AuthenticationTierException {
		channel(channel);
		domain(domain);
		user(userCode, "group");
		if (code(type) == null) {
			throw new InvalidParameterException("authenticationTypeCode");
		}
		if (!list("user." + code(userCode) + ".authTypes").contains(code(type))) {
			throw new AuthenticationTierException(code(type));
		}
		return code(userCode);
	}

	private static UserCode searched(AuthenticationRequest request) {
		UserSearchCriteria criteria = request.getUserSearchCriteria();
		return criteria == null ? null : criteria.getUserCode();
	}

	private AuthenticationResponse signIn(String user, AuthenticationTypeCode type, boolean ok, boolean direct) {
		AuthenticationResponse response = new AuthenticationResponse();
		response.setResponse(ok ? 1 : 2);
		if (ok) {
			Session session = new Session(user, code(type), direct);
			sessions.put(session.alsi.getAlsi(), session);
			response.setAlsi(session.alsi);
		}
		return response;
	}

	private AuthenticationResponse passwordSignIn(ChannelCode channelCode, UPAuthenticationRequest request, SecurityDomain domain, boolean direct)
			throws InvalidChannelException, AuthenticationTierException, ObjectNotFoundException, InvalidParameterException {
		String user = signInUser(channelCode, domain, request.getUserCode(), request.getAuthenticationTypeCode());
		boolean ok = request.getPassword() != null && request.getPassword().equals(user(request.getUserCode(), "password"));
		return signIn(user, request.getAuthenticationTypeCode(), ok, direct);
	}

	@Override
	public AuthenticationResponse primaryAuthenticateUP(ChannelCode channelCode, UPAuthenticationRequest request, SecurityDomain domain)
			throws InvalidChannelException, AuthenticationTierException, ObjectNotFoundException, InvalidParameterException {
		return passwordSignIn(channelCode, request, domain, true);
	}

	@Override
	public AuthenticationResponse indirectPrimaryAuthenticateUP(ALSI alsi, ChannelCode channelCode, UPAuthenticationRequest request, SecurityDomain domain)
			throws InvalidChannelException, AuthenticationTierException, ObjectNotFoundException, InvalidParameterException, ALSIInvalidException {
		direct(alsi);
		return passwordSignIn(channelCode, request, domain, false);
	}

	@Override
	public AuthenticationResponse indirectPrimaryAuthenticateDevice(ALSI alsi, ChannelCode channelCode, AuthenticationRequest request, SecurityDomain domain)
			throws InvalidChannelException, AuthenticationTierException, ObjectNotFoundException, InvalidParameterException, ALSIInvalidException {
		direct(alsi);
		String user = signInUser(channelCode, domain, searched(request), request.getAuthenticationTypeCode());
		boolean ok = request.getOneTimePassword() != null && request.getOneTimePassword().equals(user(searched(request), "device"));
		return signIn(user, request.getAuthenticationTypeCode(), ok, false);
	}

	@Override
	public AuthenticationChallenge getAuthenticationChallengeByUserCode(ChannelCode channelCode, UserCode userCode, AuthenticationTypeCode authenticationTypeCode, SecurityDomain domain)
			throws InvalidChannelException, AuthenticationTierException, ObjectNotFoundException, InvalidParameterException {
		String user = signInUser(channelCode, domain, userCode, authenticationTypeCode);
		if (user(userCode, "certificate") == null) {
			throw new ObjectNotFoundException("certificate of " + user);
		}
		AuthenticationChallenge challenge = new AuthenticationChallenge();
		challenge.setChallenge(random());
		challenges.put(user, challenge.getChallenge());
		return challenge;
	}

	@Override
	public AuthenticationResponse primaryAuthenticateDevice(ChannelCode channelCode, AuthenticationRequest request, SecurityDomain domain)
			throws InvalidChannelException, AuthenticationTierException, ObjectNotFoundException, InvalidParameterException {
		String user = signInUser(channelCode, domain, searched(request), request.getAuthenticationTypeCode());
		String issued = challenges.remove(user);
		boolean ok = false;
		if (issued != null && issued.equals(request.getChallenge()) && request.getOneTimePassword() != null) {
			try {
				Signature signature = Signature.getInstance(user(searched(request), "signAlgorithm"));
				signature.initVerify(CertificateFactory.getInstance("X.509").generateCertificate(
						new ByteArrayInputStream(Base64.getDecoder().decode(user(searched(request), "certificate")))));
				signature.update(issued.getBytes());
				ok = signature.verify(Base64.getMimeDecoder().decode(request.getOneTimePassword()));
			} catch (GeneralSecurityException | IllegalArgumentException e) {
				ok = false;
			}
		}
		return signIn(user, request.getAuthenticationTypeCode(), ok, true);
	}

	@Override
	public ALSISession getSessionData(ALSI alsi, SecurityDomain domain) throws ALSIInvalidException, ObjectNotFoundException, InvalidParameterException {
		domain(domain);
		Session session = live(alsi);
		ALSISession data = new ALSISession();
		data.setUserCode(new UserCode(session.user));
		data.setUniqueAuthenticationTypes(new AuthenticationTypeCode[] {new AuthenticationTypeCode(session.authType)});
		data.setGroupCode(new GroupCode(user(data.getUserCode(), "group")));
		return data;
	}

	@Override
	public void logout(ALSI alsi, ChannelCode channelCode, SecurityDomain domain) throws ALSIInvalidException, InvalidChannelException, InvalidParameterException {
		channel(channelCode);
		domain(domain);
		sessions.remove(live(alsi).alsi.getAlsi());
	}

	@Override
	public Role[] getUserRoles(ALSI alsi, ChannelCode channelCode, UserCode userCode, SecurityDomain domain)
			throws ALSIInvalidException, ObjectNotFoundException, InvalidParameterException {
		channelParameter(channelCode);
		domain(domain);
		live(alsi);
		user(userCode, "group");
		List<Role> roles = new ArrayList<Role>();
		for (String name : list("user." + code(userCode) + ".roles")) {
			Role role = new Role();
			role.setCode(new RoleCode(name));
			roles.add(role);
		}
		return roles.toArray(new Role[roles.size()]);
	}

	@Override
	public User getUser(ALSI alsi, ChannelCode channelCode, UserCode userCode, SecurityDomain domain)
			throws ALSIInvalidException, ObjectNotFoundException, InvalidParameterException {
		channelParameter(channelCode);
		domain(domain);
		live(alsi);
		User user = new User();
		user.setGroupCode(new GroupCode(user(userCode, "group")));
		user.setUserCode(new UserCode(code(userCode)));
		return user;
	}

	/** The grants of the group of the indirect session's user under one kind. */
	private List<String> grants(ALSI alsi, ALSI indirectAlsi, ChannelCode channelCode, AuthorisationRequest request, SecurityDomain domain, String kind)
			throws ALSIInvalidException, ObjectNotFoundException, InvalidParameterException {
		channelParameter(channelCode);
		domain(domain);
		live(alsi);
		if (code(request.getTransactionCode()) == null) {
			throw new InvalidParameterException("transactionCode");
		}
		return list("group." + user(new UserCode(live(indirectAlsi).user), "group") + "." + kind);
	}

	private static AuthorisationResponse authorisation(boolean granted) {
		AuthorisationResponse response = new AuthorisationResponse();
		response.setResponse(granted ? 1 : 2);
		return response;
	}

	@Override
	public AuthorisationResponse indirectAuthoriseTransaction(ALSI alsi, ALSI indirectAlsi, ChannelCode channelCode, AuthorisationRequest request, SecurityDomain domain)
			throws ALSIInvalidException, ObjectNotFoundException, InvalidParameterException {
		List<String> grants = grants(alsi, indirectAlsi, channelCode, request, domain, "transactions");
		return authorisation(grants.contains(code(request.getTransactionCode())));
	}

	@Override
	public AuthorisationResponse indirectAuthoriseAssetTransaction(ALSI alsi, ALSI indirectAlsi, ChannelCode channelCode, AssetAuthorisationRequest request, SecurityDomain domain)
			throws ALSIInvalidException, ObjectNotFoundException, InvalidParameterException {
		List<String> grants = grants(alsi, indirectAlsi, channelCode, request, domain, "assetTransactions");
		return authorisation(grants.contains(code(request.getTransactionCode()) + ":" + code(request.getAssetCode())));
	}

	@Override
	public boolean hasFunctionPrivilege(ALSI alsi, ChannelCode channelCode, FunctionCode functionCode, FunctionPrivilegeCondition[] conditions, SecurityDomain domain)
			throws ALSIInvalidException, ObjectNotFoundException, InvalidParameterException {
		channelParameter(channelCode);
		domain(domain);
		String function = code(functionCode);
		List<String> grants = list("group." + user(new UserCode(live(alsi).user), "group") + ".functions");
		if (conditions == null || conditions.length == 0) {
			conditions = new FunctionPrivilegeCondition[] {new FunctionPrivilegeCondition()};
		}
		for (FunctionPrivilegeCondition condition : conditions) {
			if (!grants.contains(function)
					&& !grants.contains(function + ":group:" + code(condition.getGroupCode()))
					&& !grants.contains(function + ":assetGroup:" + code(condition.getAssetGroupCode()))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public SessionTransferCode createSessionTransferCode(ALSI alsi, SessionTransferRequest request, SecurityDomain domain)
			throws ALSIInvalidException, InvalidParameterException {
		domain(domain);
		SessionTransferCode code = new SessionTransferCode(random());
		transfers.put(code.getCode(), live(alsi).alsi.getAlsi());
		return code;
	}

	@Override
	public ALSI retrieveALSIBySessionTransferCode(ALSI alsi, SessionTransferCode code, SecurityDomain domain)
			throws ALSIInvalidException, SessionTransferException, InvalidParameterException {
		domain(domain);
		live(alsi);
		Session bound = sessions.get(transfers.remove(code(code)));
		if (bound == null) {
			throw new SessionTransferException(code(code));
		}
		return bound.alsi;
	}
}
