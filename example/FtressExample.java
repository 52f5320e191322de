/*
 * Signs a module session in with the options of a properties file, then uses that session to sign
 * an end user in with the user code and password given as the first two arguments. On success it
 * reads the user's session data and roles, maps them to principals and puts the non-null ones into
 * a Subject. It then installs a composite of FtressPolicy and the policy already in force, builds
 * each remaining argument into a permission by reflection, and checks it under the Subject,
 * printing granted or denied. The user's session is logged out at the end.
 */
import com.aspace.ftress.interfaces70.ftress.DTO.ALSI;
import com.aspace.ftress.interfaces70.ftress.DTO.ALSISession;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthenticationResponse;
import com.aspace.ftress.interfaces70.ftress.DTO.AuthenticationTypeCode;
import com.aspace.ftress.interfaces70.ftress.DTO.ChannelCode;
import com.aspace.ftress.interfaces70.ftress.DTO.SecurityDomain;
import com.aspace.ftress.interfaces70.ftress.DTO.UPAuthenticationRequest;
import com.aspace.ftress.interfaces70.ftress.DTO.UserCode;
import com.zendeza.ftressutil.FtressServices;
import com.zendeza.ftressutil.JassModuleAuthenticateCbk;
import com.zendeza.jaas.ftress.authorisation.FtressCompositePolicy;
import com.zendeza.jaas.ftress.authorisation.FtressPolicy;
import com.zendeza.jaas.ftress.principals.FtressPrincipalMapper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.Permission;
import java.security.Policy;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Does the part of the container and its login module: signs the module in, signs an end user
 * in, builds the user's Subject, installs the 4TRESS policy and checks permissions under it.
 * Arguments: user password [Kind:name[:actions] ...], Kind being a permission class of
 * com.zendeza.jaas.ftress.authorisation, such as FunctionPermission:F_EDIT:OWN_GROUP.
 */
public class FtressExample {

	/**
	 * Runs the example with the module options of example/module.properties.
	 * @param args the end user, the password and the permissions to check
	 */
	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		// Set after BasicConfigurator so that only warnings and errors of the libraries reach the
		// console beside the granted and denied lines.
		Logger.getRootLogger().setLevel(Level.WARN);
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream("example/module.properties")) {
			properties.load(in);
		}
		// Properties is a map of Objects, so the entries are copied into the String map that the
		// callback's init and the option reads below use.
		Map<String, String> options = new HashMap<String, String>();
		for (String name : properties.stringPropertyNames()) {
			options.put(name, properties.getProperty(name));
		}

		JassModuleAuthenticateCbk callback = new JassModuleAuthenticateCbk();
		// The suffix "example" selects the per-login options, such as LoginmoduleUserCode.example.
		// init must run before authenticate.
		callback.init("example", options);
		SecurityDomain domain = new SecurityDomain(options.get("Domain"));
		// The module's own session, keyed by the domain code; the cast is needed because
		// authenticate returns Object.
		ALSI moduleAlsi = (ALSI) callback.authenticate(domain.getCode());

		// Without a Mode option the SOAP mode is used; the tests also build an "RMI" one.
		FtressServices services = new FtressServices(options.getOrDefault("Mode", "SOAP"));
		// The two options are joined with no separator, so any slash between them must come from
		// one of the options.
		String authenticator = options.get("FtressIP") + options.get("AuthenticatorEndPoint");
		ChannelCode channel = new ChannelCode(options.get("CustomerChannel"));
		UPAuthenticationRequest request = new UPAuthenticationRequest();
		request.setUserCode(new UserCode(args[0]));
		request.setPassword(args[1]);
		request.setAuthenticationTypeCode(new AuthenticationTypeCode(options.get("CustomerAuthType")));
		AuthenticationResponse response = services.authenticateCustomerUP(moduleAlsi, channel, request, domain, authenticator);
		// Only response 1 counts as a signed-in user. Any other value stops the run here, before
		// the policy is installed, so no permission is checked.
		if (response.getResponse() != 1) {
			System.out.println("sign-in of " + args[0] + " refused: response " + response.getResponse());
			return;
		}
		ALSI userAlsi = response.getAlsi();

		ALSISession session = services.getSessionData(userAlsi, domain, authenticator);
		// The roles are asked for with the module's session for the user code read from the user's
		// session, at a role manager path fixed here rather than read from an option.
		Principal[] principals = new FtressPrincipalMapper().mapToPrincipals(services.createPrincipalsMap(session, userAlsi,
				services.getCustomerRoles(moduleAlsi, channel, session.getUserCode(), domain, options.get("FtressIP") + "/services/RoleManager70"),
				moduleAlsi, channel, domain));
		Subject subject = new Subject();
		for (Principal principal : principals) {
			// Null entries in the mapper's array are skipped rather than added to the Subject.
			if (principal != null) {
				subject.getPrincipals().add(principal);
			}
		}

		// The current policy is read before it is replaced, so it is kept inside the composite.
		Policy.setPolicy(new FtressCompositePolicy(Arrays.asList(new FtressPolicy(), Policy.getPolicy())));
		for (String named : Arrays.copyOfRange(args, 2, args.length)) {
			// A limit of 3 keeps every colon after the second in the actions. For example,
			// "FunctionPermission:F_EDIT:OWN_GROUP" gives three parts and
			// "TransactionPermission:T_VIEW" gives two. An argument with no colon has no parts[1]
			// and ends the run with an exception.
			String[] parts = named.split(":", 3);
			Class<?> kind = Class.forName("com.zendeza.jaas.ftress.authorisation." + parts[0]);
			// Three parts select the (name, actions) constructor and two parts the (name) one.
			Permission permission = (Permission) (parts.length == 3 ? kind.getConstructor(String.class, String.class).newInstance(parts[1], parts[2])
					: kind.getConstructor(String.class).newInstance(parts[1]));
			try {
				// The null context means the calling code's own protection domains do not narrow
				// the check, which then rests on the Subject's principals and the installed
				// policy.
				Subject.doAsPrivileged(subject, (PrivilegedAction<Void>) () -> {
					AccessController.checkPermission(permission);
					return null;
				}, null);
				System.out.println("granted " + named);
			} catch (AccessControlException e) {
				System.out.println("denied  " + named);
			}
		}

		// Only the user's session is ended; the module's session is left open.
		services.logout(userAlsi, channel, domain, authenticator);
	}
}
