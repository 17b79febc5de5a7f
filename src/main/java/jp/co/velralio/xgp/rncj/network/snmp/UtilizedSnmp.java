package jp.co.velralio.xgp.rncj.network.snmp;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.xgp.rncj.common.log.RNCLogger;
import jp.co.velralio.xgp.rncj.common.log.RNCLoggerFactory;
import jp.co.velralio.xgp.rncj.common.snmp.SNMPServiceException;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpProtocolErrorCode;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpProtocolOption;
import jp.co.velralio.xgp.rncj.protocol.snmp.constants.SnmpVersion;
import jp.co.velralio.xgp.rncj.protocol.snmp.response.MIBInstance;
import jp.co.velralio.xgp.rncj.protocol.snmp.response.MIBObject;
import jp.co.velralio.xgp.rncj.protocol.snmp.response.MIBResponse;

import org.snmp4j.AbstractTarget;
import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.SNMP4JSettings;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * SNMP client of the library on SNMP4J: one session and one USM, shared by the whole process
 * through {@link UtilizedSnmpFactory}, so an SNMPv3 user added once is seen by every request.
 */
public class UtilizedSnmp {

	/**
	 * RNCLogger
	 */
	private static RNCLogger logger = RNCLoggerFactory.getLogger(UtilizedSnmp.class, "rncj_network");

	/**
	 * SNMP4J session
	 */
	private final Snmp snmp;

	/**
	 * USM of the session, holding the SNMPv3 users per engine ID
	 */
	private final USM usm;

	/**
	 * Opens the SNMP4J session on a UDP port of its own.
	 *
	 * @throws IOException if the transport cannot be opened
	 */
	UtilizedSnmp() throws IOException {
		// SHA-1, MD5 and DES are not among SNMP4J's default protocols, so all four are added.
		SecurityProtocols protocols = SecurityProtocols.getInstance().addDefaultProtocols();
		protocols.addAuthenticationProtocol(new AuthSHA());
		protocols.addAuthenticationProtocol(new AuthMD5());
		protocols.addPrivacyProtocol(new PrivDES());
		protocols.addPrivacyProtocol(new PrivAES128());
		usm = new USM(protocols, new OctetString(MPv3.createLocalEngineID()), 0);
		// A device reports a wrong digest or a decryption error at noAuthNoPriv; the report is
		// taken so that it comes back as the response's error code.
		SNMP4JSettings.setReportSecurityLevelStrategy(SNMP4JSettings.ReportSecurityLevelStrategy.noAuthNoPrivIfNeeded);
		MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
		dispatcher.addMessageProcessingModel(new MPv1());
		dispatcher.addMessageProcessingModel(new MPv2c());
		dispatcher.addMessageProcessingModel(new MPv3(usm));
		snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
		snmp.listen();
	}

	/**
	 * Walks the subtree of each parent OID and returns one MIBObject per parent OID, in the
	 * order given. MULTI_NEXT_ONLY walks with GETNEXT, MULTI_BULK_MULTI_NEXT with GETBULK where
	 * the version has it. A walk ends where the reply leaves the subtree or reports end of view
	 * or no such object. A timeout, an SNMP error status or an SNMPv3 report ends the walks and
	 * is returned as the response's error code.
	 *
	 * @param option device and SNMP settings
	 * @param parentOids OIDs to walk, dotted
	 * @param mode RetrievalMode value
	 * @param maxVariableBindings most OIDs in one PDU
	 * @param maxRepetitions max-repetitions of a GETBULK
	 * @return response
	 * @throws SnmpNetworkException if a request cannot be sent (socket, address)
	 */
	public MIBResponse getSilently(final SnmpProtocolOption option, final String[] parentOids,
			final int mode, final int maxVariableBindings, final int maxRepetitions)
			throws SnmpNetworkException {
		if (logger.isTraceEnabled()) {
			logger.trace("called getSilently(). option= " + option + ", parentOids= "
					+ String.join(",", parentOids) + ", mode= " + mode + ", maxVariableBindings= "
					+ maxVariableBindings + ", maxRepetitions= " + maxRepetitions);
		}
		AbstractTarget target = createTarget(option);
		boolean bulk = mode == RetrievalMode.MULTI_BULK_MULTI_NEXT
				&& option.getVersion() != SnmpVersion.SNMP_V1;
		OID[] parents = new OID[parentOids.length];
		OID[] cursors = new OID[parentOids.length];
		List[] instances = new List[parentOids.length];
		List open = new ArrayList();
		for (int i = 0; i < parentOids.length; i++) {
			parents[i] = new OID(parentOids[i]);
			cursors[i] = parents[i];
			instances[i] = new ArrayList();
			open.add(Integer.valueOf(i));
		}
		int errorCode = SnmpProtocolErrorCode.SUCCESS;
		while (!open.isEmpty() && errorCode == SnmpProtocolErrorCode.SUCCESS) {
			List batch = new ArrayList(open.subList(0, Math.min(maxVariableBindings, open.size())));
			PDU pdu = option.getVersion() == SnmpVersion.SNMP_V3 ? new ScopedPDU() : new PDU();
			pdu.setType(bulk ? PDU.GETBULK : PDU.GETNEXT);
			if (bulk) {
				pdu.setMaxRepetitions(maxRepetitions);
			}
			for (int k = 0; k < batch.size(); k++) {
				pdu.add(new VariableBinding(cursors[((Integer) batch.get(k)).intValue()]));
			}
			PDU response;
			try {
				ResponseEvent event = snmp.send(pdu, target);
				response = event.getResponse();
			} catch (MessageException me) {
				// The message could not be built, e.g. an SNMPv3 user that is not registered.
				logger.warn("SNMP message not sent.", me);
				errorCode = me.getSnmp4jErrorStatus() == SnmpConstants.SNMPv3_USM_UNKNOWN_SECURITY_NAME
						? SnmpProtocolErrorCode.UNKNOWN_SECURITY_NAME : SnmpProtocolErrorCode.GENERAL_ERROR;
				break;
			} catch (IOException ioe) {
				throw new SnmpNetworkException("Could not send the SNMP request.", ioe);
			}
			errorCode = getErrorCode(response);
			if (errorCode == SnmpProtocolErrorCode.NO_SUCH_NAME && !bulk
					&& option.getVersion() == SnmpVersion.SNMP_V1 && response.getErrorIndex() > 0) {
				// SNMPv1 reports the end of the MIB view as noSuchName on that binding.
				open.remove(batch.get(response.getErrorIndex() - 1));
				errorCode = SnmpProtocolErrorCode.SUCCESS;
				continue;
			}
			if (errorCode != SnmpProtocolErrorCode.SUCCESS) {
				break;
			}
			// An empty reply ends the walks of the batch, so an agent that sends none cannot loop.
			List ended = new ArrayList();
			if (response.size() == 0) {
				ended.addAll(batch);
			}
			for (int k = 0; k < response.size(); k++) {
				Integer index = (Integer) batch.get(k % batch.size());
				int i = index.intValue();
				VariableBinding vb = response.get(k);
				if (ended.contains(index)) {
					continue;
				}
				if (vb.isException() || !vb.getOid().startsWith(parents[i])
						|| vb.getOid().compareTo(cursors[i]) <= 0) {
					ended.add(index);
					continue;
				}
				instances[i].add(new MIBInstance(vb.getOid().toDottedString(), toValue(vb.getVariable())));
				cursors[i] = vb.getOid();
			}
			open.removeAll(ended);
		}
		MIBResponse ret = new MIBResponse();
		ret.setError(new SNMPServiceException(errorCode));
		if (option.getVersion() == SnmpVersion.SNMP_V3) {
			ret.setSecurityParameter(option.getSecurityName());
		}
		for (int i = 0; i < parentOids.length; i++) {
			ret.addMIBObject(new MIBObject(parentOids[i],
					(MIBInstance[]) instances[i].toArray(new MIBInstance[0])));
		}
		return ret;
	}

	/**
	 * Discovers the SNMPv3 engine ID of the device.
	 *
	 * @param option device and SNMP settings
	 * @return engine ID, or null when the device does not answer
	 */
	public byte[] getEngineID(final SnmpProtocolOption option) {
		if (logger.isTraceEnabled()) {
			logger.trace("called getEngineID(). option= " + option);
		}
		return snmp.discoverAuthoritativeEngineID(
				new UdpAddress(option.getAddress(), option.getPort()), option.getTimeout());
	}

	/**
	 * Adds the option's SNMPv3 user to the USM for an engine ID.
	 *
	 * @param option SNMPv3 settings
	 * @param engineID engine ID of the device
	 */
	public void addV3User(final SnmpProtocolOption option, final byte[] engineID) {
		if (logger.isTraceEnabled()) {
			logger.trace("called addV3User(). option= " + option);
		}
		OctetString securityName = new OctetString(option.getSecurityName());
		OID authProtocol = null;
		if (option.getAuthPassword() != null) {
			authProtocol = "MD5".equalsIgnoreCase(option.getAuthProtocol()) ? AuthMD5.ID : AuthSHA.ID;
		}
		OID privProtocol = null;
		if (option.getPrivPassword() != null) {
			privProtocol = "DES".equalsIgnoreCase(option.getPrivProtocol()) ? PrivDES.ID : PrivAES128.ID;
		}
		usm.addUser(securityName, new OctetString(engineID), new UsmUser(securityName,
				authProtocol, toOctetString(option.getAuthPassword()),
				privProtocol, toOctetString(option.getPrivPassword())));
	}

	/**
	 * Removes the option's SNMPv3 user for an engine ID from the USM.
	 *
	 * @param option SNMPv3 settings
	 * @param engineID engine ID of the device
	 */
	public void removeV3User(final SnmpProtocolOption option, final byte[] engineID) {
		if (logger.isTraceEnabled()) {
			logger.trace("called removeV3User(). option= " + option);
		}
		usm.removeAllUsers(new OctetString(option.getSecurityName()), new OctetString(engineID));
	}

	/**
	 * Creates the SNMP4J target of the option: a community target for SNMPv1 / SNMPv2c, a user
	 * target at the security level the passwords give for SNMPv3.
	 */
	private static AbstractTarget createTarget(final SnmpProtocolOption option) {
		UdpAddress address = new UdpAddress(option.getAddress(), option.getPort());
		AbstractTarget target;
		if (option.getVersion() == SnmpVersion.SNMP_V3) {
			target = new UserTarget();
			target.setAddress(address);
			target.setSecurityName(new OctetString(option.getSecurityName()));
			if (option.getAuthPassword() == null) {
				target.setSecurityLevel(SecurityLevel.NOAUTH_NOPRIV);
			} else if (option.getPrivPassword() == null) {
				target.setSecurityLevel(SecurityLevel.AUTH_NOPRIV);
			} else {
				target.setSecurityLevel(SecurityLevel.AUTH_PRIV);
			}
		} else {
			target = new CommunityTarget(address, new OctetString(option.getCommunity()));
		}
		target.setVersion(option.getVersion());
		target.setTimeout(option.getTimeout());
		target.setRetries(option.getRetries());
		return target;
	}

	/**
	 * Maps a reply to an SnmpProtocolErrorCode: none is NO_RESPONSE, a report gives the code of
	 * its counter, otherwise the error status of the PDU.
	 */
	private static int getErrorCode(final PDU response) {
		if (response == null) {
			return SnmpProtocolErrorCode.NO_RESPONSE;
		}
		if (response.getType() != PDU.REPORT) {
			return response.getErrorStatus();
		}
		OID report = response.size() > 0 ? response.get(0).getOid() : new OID();
		if (report.startsWith(SnmpConstants.usmStatsUnsupportedSecLevels)) {
			return SnmpProtocolErrorCode.UNSUPPORTED_SECURITY_LEVEL;
		} else if (report.startsWith(SnmpConstants.usmStatsUnknownUserNames)) {
			return SnmpProtocolErrorCode.UNKNOWN_SECURITY_NAME;
		} else if (report.startsWith(SnmpConstants.usmStatsWrongDigests)) {
			return SnmpProtocolErrorCode.WRONG_DIGESTS;
		} else if (report.startsWith(SnmpConstants.usmStatsDecryptionErrors)) {
			return SnmpProtocolErrorCode.DECRYPTION_ERROR;
		} else if (report.startsWith(SnmpConstants.snmpUnknownSecurityModels)) {
			return SnmpProtocolErrorCode.UNSUPPORTED_SECURITY_MODEL;
		} else if (report.startsWith(SnmpConstants.snmpUnavailableContexts)) {
			return SnmpProtocolErrorCode.UNAVAILABLE_CONTEXT;
		} else if (report.startsWith(SnmpConstants.snmpUnknownContexts)) {
			return SnmpProtocolErrorCode.UNKNOWN_CONTEXT;
		}
		return SnmpProtocolErrorCode.GENERAL_ERROR;
	}

	/**
	 * Converts an SNMP value to the Java type of its syntax.
	 */
	private static Object toValue(final Variable variable) {
		switch (variable.getSyntax()) {
		case SMIConstants.SYNTAX_INTEGER:
			return Integer.valueOf(variable.toInt());
		case SMIConstants.SYNTAX_OCTET_STRING:
		case SMIConstants.SYNTAX_OPAQUE:
			return ((OctetString) variable).getValue();
		case SMIConstants.SYNTAX_IPADDRESS:
			return ((IpAddress) variable).getInetAddress().getAddress();
		case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
			return ((OID) variable).getValue();
		case SMIConstants.SYNTAX_COUNTER32:
		case SMIConstants.SYNTAX_GAUGE32:
		case SMIConstants.SYNTAX_TIMETICKS:
			return Long.valueOf(variable.toLong());
		case SMIConstants.SYNTAX_COUNTER64:
			return new BigInteger(Long.toUnsignedString(((Counter64) variable).getValue()));
		default:
			return null;
		}
	}

	private static OctetString toOctetString(final String text) {
		return text == null ? null : new OctetString(text);
	}
}
