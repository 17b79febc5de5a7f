package jp.co.velralio.xgp.rncj.protocol.snmp.constants;

/**
 * SNMP versions, with the values of the version field of an SNMP message.
 */
public final class SnmpVersion {

	/** SNMPv1 */
	public static final int SNMP_V1 = 0;

	/** SNMPv2c */
	public static final int SNMP_V2C = 1;

	/** SNMPv3 */
	public static final int SNMP_V3 = 3;

	private SnmpVersion() {
	}
}
