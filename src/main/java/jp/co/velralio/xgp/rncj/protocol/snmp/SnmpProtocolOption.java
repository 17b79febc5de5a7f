package jp.co.velralio.xgp.rncj.protocol.snmp;

import java.net.InetAddress;

/**
 * The SNMP settings of one device, as the SNMP layer uses them. Made by
 * SNMPOption.toSnmpProtocolOption.
 */
public class SnmpProtocolOption {

	private final InetAddress address;

	private final int version;

	private final int port;

	private final String community;

	private final long timeout;

	private final int retries;

	private final String securityName;

	private final String authProtocol;

	private final String authPassword;

	private final String privProtocol;

	private final String privPassword;

	/**
	 * Constructor.
	 *
	 * @param address address of the device
	 * @param version SnmpVersion value
	 * @param port UDP port
	 * @param community community (SNMPv1 / SNMPv2c)
	 * @param timeout timeout in ms
	 * @param retries retries
	 * @param securityName SNMPv3 user name
	 * @param authProtocol "MD5" or "SHA", or null
	 * @param authPassword authentication password, or null
	 * @param privProtocol "DES" or "AES", or null
	 * @param privPassword privacy password, or null
	 */
	public SnmpProtocolOption(final InetAddress address, final int version, final int port,
			final String community, final long timeout, final int retries,
			final String securityName, final String authProtocol, final String authPassword,
			final String privProtocol, final String privPassword) {
		this.address = address;
		this.version = version;
		this.port = port;
		this.community = community;
		this.timeout = timeout;
		this.retries = retries;
		this.securityName = securityName;
		this.authProtocol = authProtocol;
		this.authPassword = authPassword;
		this.privProtocol = privProtocol;
		this.privPassword = privPassword;
	}

	/** @return address of the device */
	public InetAddress getAddress() {
		return address;
	}

	/** @return SnmpVersion value */
	public int getVersion() {
		return version;
	}

	/** @return UDP port */
	public int getPort() {
		return port;
	}

	/** @return community */
	public String getCommunity() {
		return community;
	}

	/** @return timeout in ms */
	public long getTimeout() {
		return timeout;
	}

	/** @return retries */
	public int getRetries() {
		return retries;
	}

	/** @return SNMPv3 user name */
	public String getSecurityName() {
		return securityName;
	}

	/** @return "MD5" or "SHA", or null */
	public String getAuthProtocol() {
		return authProtocol;
	}

	/** @return authentication password, or null */
	public String getAuthPassword() {
		return authPassword;
	}

	/** @return "DES" or "AES", or null */
	public String getPrivProtocol() {
		return privProtocol;
	}

	/** @return privacy password, or null */
	public String getPrivPassword() {
		return privPassword;
	}

	/**
	 * @return the settings without the passwords
	 */
	public String toString() {
		return "SnmpProtocolOption[" + address + ":" + port + ", version=" + version
				+ ", securityName=" + securityName + "]";
	}
}
