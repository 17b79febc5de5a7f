package jp.co.velralio.xgp.rncj.common.snmp;

import java.net.InetAddress;

import jp.co.velralio.xgp.rncj.common.ProtocolOption;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpProtocolOption;
import jp.co.velralio.xgp.rncj.protocol.snmp.constants.SnmpVersion;

/**
 * SNMP settings a caller gives a service. For SNMPv3 the security level follows from the
 * passwords set: none gives noAuthNoPriv, an auth password authNoPriv, both authPriv.
 */
public class SNMPOption implements ProtocolOption {

	private int version = SnmpVersion.SNMP_V2C;

	private int port = 161;

	private String community = "public";

	private long timeout = 3000L;

	private int retries = 1;

	private String securityName;

	private String authProtocol;

	private String authPassword;

	private String privProtocol;

	private String privPassword;

	/**
	 * @param version SnmpVersion.SNMP_V1, SNMP_V2C (default) or SNMP_V3
	 */
	public void setVersion(final int version) {
		this.version = version;
	}

	/**
	 * @param port UDP port of the device (default 161)
	 */
	public void setPort(final int port) {
		this.port = port;
	}

	/**
	 * @param community community of SNMPv1 / SNMPv2c (default "public")
	 */
	public void setCommunity(final String community) {
		this.community = community;
	}

	/**
	 * @param timeout time to wait for a response in ms (default 3000)
	 */
	public void setTimeout(final long timeout) {
		this.timeout = timeout;
	}

	/**
	 * @param retries number of retries after a timeout (default 1)
	 */
	public void setRetries(final int retries) {
		this.retries = retries;
	}

	/**
	 * @param securityName SNMPv3 user name
	 */
	public void setSecurityName(final String securityName) {
		this.securityName = securityName;
	}

	/**
	 * @param authProtocol SNMPv3 authentication protocol, "MD5" or "SHA"
	 * @param authPassword SNMPv3 authentication password
	 */
	public void setAuthentication(final String authProtocol, final String authPassword) {
		this.authProtocol = authProtocol;
		this.authPassword = authPassword;
	}

	/**
	 * @param privProtocol SNMPv3 privacy protocol, "DES" or "AES"
	 * @param privPassword SNMPv3 privacy password
	 */
	public void setPrivacy(final String privProtocol, final String privPassword) {
		this.privProtocol = privProtocol;
		this.privPassword = privPassword;
	}

	/**
	 * Gives the protocol option of these settings for a device.
	 *
	 * @param address address of the device
	 * @return protocol option
	 */
	public SnmpProtocolOption toSnmpProtocolOption(final InetAddress address) {
		return new SnmpProtocolOption(address, version, port, community, timeout, retries,
				securityName, authProtocol, authPassword, privProtocol, privPassword);
	}
}
