// Stand-in for the 4TRESS authentication server (a server product that no registry serves):
// a plain HTTP server on localhost that answers the calls of HttpCall with StandInServices.
package ftress.standin;

import com.aspace.ftress.interfaces70.ejb.impl.BIAssetAuthorisor;
import com.aspace.ftress.interfaces70.ejb.impl.BIAuthenticator;
import com.aspace.ftress.interfaces70.ejb.impl.BIAuthorisor;
import com.aspace.ftress.interfaces70.ejb.impl.BIRoleManager;
import com.aspace.ftress.interfaces70.ejb.impl.BISessionTransfer;
import com.aspace.ftress.interfaces70.ejb.impl.BIUserFunctionPrivilegeManager;
import com.aspace.ftress.interfaces70.ejb.impl.BIUserManager;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.BaseException;
import com.aspace.ftress.interfaces70.ftress.DTO.exception.InternalException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Serves each stand-in 4TRESS service at /services/&lt;Name&gt;70, answering there only the
 * methods of that service. Calls are answered one at a time.
 */
public class StandInServer {

	private static final Class<?>[] SERVICES = {BIAuthenticator.class, BISessionTransfer.class, BIRoleManager.class,
			BIAssetAuthorisor.class, BIAuthorisor.class, BIUserManager.class, BIUserFunctionPrivilegeManager.class};

	private final HttpServer http;

	private final StandInServices services;

	/**
	 * Starts a server on localhost.
	 * @param port the port, or 0 for a free one
	 * @param dataFile the properties file of channels, domains, users and grants
	 */
	public StandInServer(int port, Path dataFile) throws IOException {
		Properties data = new Properties();
		try (InputStream in = Files.newInputStream(dataFile)) {
			data.load(in);
		}
		services = new StandInServices(data);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		for (Class<?> service : SERVICES) {
			http.createContext("/services/" + service.getSimpleName().substring(2) + "70", exchange -> answer(exchange, service));
		}
		http.start();
	}

	/** @return the base URL of the services */
	public String baseUrl() {
		return "http://localhost:" + http.getAddress().getPort();
	}

	/** Stops the server. */
	public void stop() {
		http.stop(0);
	}

	private void answer(HttpExchange exchange, Class<?> service) throws IOException {
		boolean ok = false;
		Object value;
		try (ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody())) {
			String name = (String) in.readObject();
			Object[] args = (Object[]) in.readObject();
			value = new RemoteException("No method " + name + " in " + service.getSimpleName());
			for (Method method : service.getMethods()) {
				if (method.getName().equals(name)) {
					value = method.invoke(services, args);
					ok = true;
					break;
				}
			}
		} catch (InvocationTargetException e) {
			value = e.getCause();
			if (!(value instanceof BaseException)) {
				InternalException internal = new InternalException();
				internal.setInternalMessage(String.valueOf(e.getCause()));
				value = internal;
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			value = new RemoteException("Bad call: " + e);
		}
		exchange.sendResponseHeaders(200, 0);
		try (ObjectOutputStream out = new ObjectOutputStream(exchange.getResponseBody())) {
			out.writeBoolean(ok);
			out.writeObject(value);
		}
	}

	/**
	 * Starts the stand-in server until the process ends.
	 * @param args the port and the data file
	 */
	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("4TRESS stand-in serving " + server.baseUrl() + "/services/<Name>70");
	}
}
