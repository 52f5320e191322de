// Stand-in for the JNDI provider of the 4TRESS EJB server (an application server that no
// registry serves): chosen with java.naming.factory.initial, it binds each 4TRESS home under
// ejb/4TRESS<Name>70 to a home whose remote objects call StandInServer over HttpCall.
package ftress.standin;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;
import javax.xml.rpc.ServiceException;

/**
 * Gives a context that looks up the 4TRESS homes of the server whose base URL is
 * java.naming.provider.url. A service lives at &lt;base URL&gt;/services/&lt;Name&gt;70.
 */
public class StandInContextFactory implements InitialContextFactory {

	private static final String PREFIX = "ejb/4TRESS";

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
		String base = (String) environment.get(Context.PROVIDER_URL);
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] {Context.class}, (proxy, method, args) -> {
			if (method.getName().equals("close")) {
				return null;
			}
			// Only lookup and close work here; the other javax.naming.Context operations, such as
			// bind and list, are refused.
			if (!method.getName().equals("lookup")) {
				throw new OperationNotSupportedException(method.getName());
			}
			return home(base, args[0].toString());
		});
	}

	private static Object home(String base, String name) throws NamingException {
		Class<?> home;
		try {
			if (!name.startsWith(PREFIX) || !name.endsWith("70")) {
				throw new ClassNotFoundException(name);
			}
			home = Class.forName("com.aspace.ftress.interfaces70.ejb." + name.substring(PREFIX.length(), name.length() - 2) + "Home");
		} catch (ClassNotFoundException e) {
			throw new NameNotFoundException(name);
		}
		try {
			URL url = HttpCall.endpoint(base + "/services/" + name.substring(PREFIX.length()));
			return Proxy.newProxyInstance(home.getClassLoader(), new Class<?>[] {home},
					(proxy, create, args) -> HttpCall.client(create.getReturnType(), url));
		} catch (ServiceException e) {
			NamingException failure = new NamingException("Not an http provider URL: " + base);
			failure.setRootCause(e);
			throw failure;
		}
	}
}
