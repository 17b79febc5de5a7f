/*
 * Runs an SNMP agent for the tests through stubs/printer/start.sh on a free loopback port, using a
 * temporary copy of stubs/printer/snmpd.conf that can be edited per instance. The constructor
 * writes that copy, launches the script with the port and the config path, and polls the merged
 * output log until the agent's version banner appears; close ends the process. service and get
 * build a new StandardRetrievalService on each call with a 1000 ms timeout. set writes through a
 * separate SNMP4J session instead.
 */
package jp.co.velralio.xgp.rncj;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.velralio.xgp.rncj.category.StandardRetrievalService;
import jp.co.velralio.xgp.rncj.common.ManagedObject;
import jp.co.velralio.xgp.rncj.common.ManagedProperty;
import jp.co.velralio.xgp.rncj.common.ProtocolInfo;
import jp.co.velralio.xgp.rncj.common.ResultInfo;
import jp.co.velralio.xgp.rncj.common.TargetDeviceInfo;
import jp.co.velralio.xgp.rncj.common.snmp.SNMPOption;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Test helper: the printer stand-in (stubs/printer/start.sh, Debian's snmpd) on a free loopback
 * port, with stubs/printer/snmpd.conf or a variant of it, and lookups in results.
 */
final class PrinterStandIn implements AutoCloseable {

	/**
	 * Picked by freePort before the process starts; tests read it to build their own options.
	 */
	final int port;

	private final Process process;

	/**
	 * Starts the stand-in. Each change "OID TYPE VALUE" replaces the data of that OID; "OID"
	 * alone removes it.
	 */
	PrinterStandIn(final String... changes) throws Exception {
		List lines = new ArrayList();
		for (String line : Files.readAllLines(new File("stubs/printer/snmpd.conf").toPath())) {
			// Removing "-rw " makes override lines with and without that flag split the same way,
			// so words[1] is always the OID.
			String[] words = line.replace("-rw ", "").split(" ");
			boolean changed = false;
			for (String change : changes) {
				// A line is dropped when it is an override whose OID equals the first word of any
				// change; a bare "OID" therefore only removes the line, and a full change also
				// replaces it.
				changed |= words[0].equals("override") && words[1].equals(change.split(" ")[0]);
			}
			if (!changed) {
				lines.add(line);
			}
		}
		for (String change : changes) {
			// Only changes that carry a type and a value become new override lines.
			if (change.contains(" ")) {
				lines.add("override " + change);
			}
		}
		File config = File.createTempFile("snmpd", ".conf");
		config.deleteOnExit();
		Files.write(config.toPath(), lines);
		port = freePort();
		File log = File.createTempFile("snmpd", ".log");
		log.deleteOnExit();
		// Output and errors go to one log so the banner check sees whichever stream carries it.
		process = new ProcessBuilder("sh", "stubs/printer/start.sh", String.valueOf(port), config.getPath())
				.redirectErrorStream(true).redirectOutput(log).start();
		// At most 100 polls of 100 ms, about ten seconds; if the banner never shows, the
		// constructor returns anyway.
		for (int i = 0; i < 100 && !new String(Files.readAllBytes(log.toPath())).contains("NET-SNMP version"); i++) {
			Thread.sleep(100);
		}
	}

	static int freePort() throws Exception {
		// Binding to port 0 lets the system pick a free UDP port; the socket closes on return and
		// frees that port.
		try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	static SNMPOption option(final int port) {
		SNMPOption option = new SNMPOption();
		option.setPort(port);
		// Only the port and the timeout are set; every other setting keeps SNMPOption's default.
		option.setTimeout(1000);
		return option;
	}

	static StandardRetrievalService service(final SNMPOption option) throws Exception {
		ProtocolInfo protocolInfo = new ProtocolInfo();
		protocolInfo.addProtocolOption(option);
		return new StandardRetrievalService(protocolInfo, new TargetDeviceInfo(InetAddress.getLoopbackAddress()));
	}

	StandardRetrievalService service() throws Exception {
		return service(option(port));
	}

	ResultInfo get(final String objectName, final String property) throws Exception {
		return service().getObject(objectName, property);
	}

	/** Sets an INTEGER over SNMP SET with the write community. */
	void set(final String oid, final int value) throws Exception {
		try (Snmp snmp = new Snmp(new DefaultUdpTransportMapping())) {
			snmp.listen();
			CommunityTarget target = new CommunityTarget(new UdpAddress(InetAddress.getLoopbackAddress(), port),
					new OctetString("private"));
			target.setVersion(SnmpConstants.version2c);
			PDU pdu = new PDU();
			pdu.setType(PDU.SET);
			pdu.add(new VariableBinding(new OID(oid), new Integer32(value)));
			// Any non-zero error status in the response is taken as a refused SET and ends the
			// call with IllegalStateException.
			if (snmp.set(pdu, target).getResponse().getErrorStatus() != 0) {
				throw new IllegalStateException("SET refused: " + oid);
			}
		}
	}

	/** The value of a property as text (byte[] as ASCII, int[] dotted), or "absent". */
	static String value(final ResultInfo result, final String name, final String identifier) {
		// Objects, then elements, then properties are searched in order, and the first match wins.
		for (int i = 0; i < result.getManagedObjectSize(); i++) {
			ManagedObject object = result.getManagedObject(i);
			for (int j = 0; j < object.getElementSize(); j++) {
				for (ManagedProperty property : object.getElement(j).getProperties()) {
					if (property.getName().equals(name) && property.getIdentifier().equals(identifier)) {
						Object value = property.getValue();
						// byte[] is read as US-ASCII; int[] goes through Arrays.toString, so arcs
						// 1, 3, 6 print as "[1, 3, 6]".
						return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.US_ASCII)
								: value instanceof int[] ? Arrays.toString((int[]) value) : String.valueOf(value);
					}
				}
			}
		}
		return "absent";
	}

	/** Error codes of the result's objects. */
	static List errorCodes(final ResultInfo result) {
		// One code per managed object, in result order, so a request that failed as a whole gives
		// a list of one code.
		List codes = new ArrayList();
		for (int i = 0; i < result.getManagedObjectSize(); i++) {
			codes.add(result.getManagedObject(i).getError().getErrorCode());
		}
		return codes;
	}

	public void close() throws Exception {
		// waitFor after destroy makes sure the agent has exited before close returns.
		process.destroy();
		process.waitFor();
	}
}
