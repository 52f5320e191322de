package com.zendeza.jaas.ftress.principals;

/**
 * The 4TRESS channel a session was opened on.
 */
public class ChannelCodePrincipal extends NamedPrincipal {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name the channel code
	 */
	public ChannelCodePrincipal(String name) {
		// A channel principal never equals a principal of another class that has the same name.
		super(name);
	}
}
