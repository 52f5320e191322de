// Stand-in for the wire protocols (SOAP and EJB/RMI) of the 4TRESS client SDK, which no
// registry serves: each call is one HTTP POST of the method name and its arguments in Java
// serialization, answered by StandInServer with the result or the 4TRESS fault.
package ftress.standin;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

/**
 * The client side of a stand-in 4TRESS service: a proxy of the service interface whose calls
 * are sent to one service URL.
 */
public final class HttpCall implements InvocationHandler {

	private final URL url;

	private HttpCall(URL url) {
		this.url = url;
	}

	/**
	 * @param address the endpoint address of a service
	 * @return the address as a URL
	 * @throws ServiceException when the address is not a usable http URL
	 */
	public static URL endpoint(String address) throws ServiceException {
		try {
			URL url = new URL(address);
			if (url.getProtocol().startsWith("http") && !url.getHost().isEmpty()) {
				return url;
			}
		} catch (MalformedURLException e) {
			throw new ServiceException("Not an http URL: " + address, e);
		}
		throw new ServiceException("Not an http URL: " + address);
	}

	/**
	 * @param service the service interface
	 * @param url the URL of the service
	 * @return a client whose calls are answered by the service at url
	 */
	public static <T> T client(Class<T> service, URL url) {
		return service.cast(Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service}, new HttpCall(url)));
	}

	/**
	 * Sends the call and returns the answer. A fault that the method declares is thrown as it
	 * came; a failed connection, or any other fault, is a RemoteException.
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// Every proxy call, toString, equals and hashCode included, is sent to the server here,
		// whereas an RMI stub answers those three locally.
		boolean ok;
		Object value;
		try {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			try (ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream())) {
				out.writeObject(method.getName());
				out.writeObject(args);
			}
			try (ObjectInputStream in = new ObjectInputStream(connection.getInputStream())) {
				ok = in.readBoolean();
				value = in.readObject();
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new RemoteException("Call of " + method.getName() + " at " + url + " failed", e);
		}
		if (ok) {
			return value;
		}
		for (Class<?> declared : method.getExceptionTypes()) {
			if (declared.isInstance(value)) {
				throw (Throwable) value;
			}
		}
		throw new RemoteException("Fault from " + url, (Throwable) value);
	}
}
