package jp.co.velralio.xgp.rncj.protocol.snmp.response;

/**
 * One instance read below a requested OID: its full OID and value.
 */
public class MIBInstance {

	private final String oid;

	private final Object value;

	/**
	 * Constructor.
	 *
	 * @param oid full instance OID, dotted, without a leading dot
	 * @param value value: Integer, byte[], int[], Long or BigInteger by the SNMP type
	 */
	public MIBInstance(final String oid, final Object value) {
		this.oid = oid;
		this.value = value;
	}

	/**
	 * @return full instance OID, dotted, without a leading dot
	 */
	public String getOID() {
		return oid;
	}

	/**
	 * @return the last arc of the instance OID: 0 for a scalar, the row for a column
	 */
	public int getIdentifier() {
		return Integer.parseInt(oid.substring(oid.lastIndexOf('.') + 1));
	}

	/**
	 * @return value: INTEGER as Integer; OCTET STRING, IpAddress and Opaque as byte[]; OBJECT
	 *         IDENTIFIER as int[]; Counter32, Gauge32 and TimeTicks as Long; Counter64 as
	 *         BigInteger
	 */
	public Object getValue() {
		return value;
	}
}
