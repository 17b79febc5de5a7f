package jp.co.velralio.xgp.rncj.network.snmp;

/**
 * The SNMP stack could not be set up, or a request could not be sent (socket, address).
 */
public class SnmpNetworkException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message message
	 * @param cause cause
	 */
	public SnmpNetworkException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
