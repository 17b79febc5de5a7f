package jp.co.velralio.xgp.rncj.sample;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import jp.co.velralio.xgp.rncj.category.StandardRetrievalService;
import jp.co.velralio.xgp.rncj.common.ManagedObject;
import jp.co.velralio.xgp.rncj.common.ManagedProperty;
import jp.co.velralio.xgp.rncj.common.ProtocolInfo;
import jp.co.velralio.xgp.rncj.common.RNCUtility;
import jp.co.velralio.xgp.rncj.common.ResultInfo;
import jp.co.velralio.xgp.rncj.common.TargetDeviceInfo;
import jp.co.velralio.xgp.rncj.common.snmp.SNMPOption;

/**
 * Sample that reads one category or MIB object of a device over SNMPv2c and prints it.
 * Arguments: host port community objectName property, e.g.
 * {@code 127.0.0.1 16161 public Category.DM Counters} or {@code 127.0.0.1 16161 public 1.3.6.1.2.1.1 5}.
 */
public final class RetrievalSample {

	private RetrievalSample() {
	}

	/**
	 * @param args host, port, community, objectName, property
	 * @throws Exception An Exception happened.
	 */
	public static void main(final String[] args) throws Exception {
		if (args.length != 5) {
			System.err.println("usage: RetrievalSample host port community objectName property");
			System.exit(2);
		}
		SNMPOption option = new SNMPOption();
		option.setPort(Integer.parseInt(args[1]));
		option.setCommunity(args[2]);
		ProtocolInfo protocolInfo = new ProtocolInfo();
		protocolInfo.addProtocolOption(option);
		TargetDeviceInfo targetDeviceInfo = new TargetDeviceInfo(InetAddress.getByName(args[0]));

		StandardRetrievalService service = new StandardRetrievalService(protocolInfo, targetDeviceInfo);
		ResultInfo result = service.getObject(args[3], args[4]);

		System.out.println(result.getName());
		for (int i = 0; i < result.getManagedObjectSize(); i++) {
			ManagedObject managedObject = result.getManagedObject(i);
			System.out.println("  " + managedObject.getObjectName()
					+ " (error code " + managedObject.getError().getErrorCode() + ")");
			for (int j = 0; j < managedObject.getElementSize(); j++) {
				ManagedProperty[] properties = managedObject.getElement(j).getProperties();
				for (int k = 0; k < properties.length; k++) {
					System.out.println("    " + properties[k].getName() + "["
							+ properties[k].getIdentifier() + "] = " + toText(properties[k].getValue()));
				}
			}
		}
		System.exit(0);
	}

	/**
	 * byte[] as text when printable, else hex; int[] dotted; anything else as it prints.
	 */
	private static String toText(final Object value) {
		if (value instanceof byte[]) {
			byte[] bytes = (byte[]) value;
			for (int i = 0; i < bytes.length; i++) {
				if (bytes[i] < 0x20 || bytes[i] > 0x7e) {
					return RNCUtility.toHexString(bytes, ' ');
				}
			}
			return "\"" + new String(bytes, StandardCharsets.US_ASCII) + "\"";
		}
		if (value instanceof int[]) {
			StringBuilder sb = new StringBuilder();
			int[] arcs = (int[]) value;
			for (int i = 0; i < arcs.length; i++) {
				sb.append(i == 0 ? "" : ".").append(arcs[i]);
			}
			return sb.toString();
		}
		return String.valueOf(value);
	}
}
