package jp.co.velralio.xgp.rncj.network.snmp;

import java.io.IOException;

/**
 * Gives the one {@link UtilizedSnmp} of the process.
 */
public final class UtilizedSnmpFactory {

	/**
	 * the shared instance, made on first use
	 */
	private static UtilizedSnmp utilizedSnmp = null;

	private UtilizedSnmpFactory() {
	}

	/**
	 * Returns the shared UtilizedSnmp, setting up the SNMP stack on the first call.
	 *
	 * @return UtilizedSnmp
	 * @throws SnmpNetworkException if the SNMP stack cannot be set up
	 */
	public static synchronized UtilizedSnmp getUtilizedSnmp() throws SnmpNetworkException {
		if (utilizedSnmp == null) {
			try {
				utilizedSnmp = new UtilizedSnmp();
			} catch (IOException | LinkageError e) {
				throw new SnmpNetworkException("Could not set up the SNMP stack.", e);
			}
		}
		return utilizedSnmp;
	}
}
