/*
 * Runs each category job of StandardRetrievalService against one shared PrinterStandIn agent and
 * checks the results by property name and instance identifier through PrinterStandIn.value, or by
 * error codes through errorCodes. The agent starts once before all tests and stops after them, so
 * every test reads the same data. The one test that changes that data over SNMP SET puts it back
 * in a finally block. Two tests build their own SNMPOption: one for SNMPv3 credentials and one for
 * a port where nothing answers. Values are compared as text, and a property that cannot be found
 * compares as "absent" rather than failing with an exception.
 */
package jp.co.velralio.xgp.rncj;

import static jp.co.velralio.xgp.rncj.PrinterStandIn.errorCodes;
import static jp.co.velralio.xgp.rncj.PrinterStandIn.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetAddress;
import java.util.List;

import jp.co.velralio.xgp.rncj.category.StandardRetrievalService;
import jp.co.velralio.xgp.rncj.common.ProtocolInfo;
import jp.co.velralio.xgp.rncj.common.RNCCommonErrorCode;
import jp.co.velralio.xgp.rncj.common.RNCException;
import jp.co.velralio.xgp.rncj.common.ResultInfo;
import jp.co.velralio.xgp.rncj.common.TargetDeviceInfo;
import jp.co.velralio.xgp.rncj.common.snmp.SNMPOption;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpProtocolErrorCode;
import jp.co.velralio.xgp.rncj.protocol.snmp.constants.SnmpVersion;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * One test a job, through StandardRetrievalService, SNMP4J and the printer stand-in's data.
 */
class CategoryJobsTest {

	private static PrinterStandIn printer;

	/**
	 * Starts the agent with the unedited configuration; the constructor polls its log for up to
	 * about ten seconds before the tests go on.
	 */
	@BeforeAll
	static void start() throws Exception {
		printer = new PrinterStandIn();
	}

	/**
	 * Ends the agent process and waits for it, so no agent is left running after the class.
	 */
	@AfterAll
	static void stop() throws Exception {
		printer.close();
	}

	@Test
	void serviceIsOpenedOnlyWithDeviceAndSnmpOption() {
		TargetDeviceInfo device = new TargetDeviceInfo(InetAddress.getLoopbackAddress());
		// A null ProtocolInfo or a null TargetDeviceInfo gives INVALID_PARAMETER, but a
		// ProtocolInfo with no SNMPOption added gives SERVICE_LOAD_ERROR; both cases fail in the
		// constructor, before any request is sent.
		assertEquals(RNCCommonErrorCode.INVALID_PARAMETER, assertThrows(RNCException.class,
				() -> new StandardRetrievalService(null, device)).getErrorCode());
		assertEquals(RNCCommonErrorCode.INVALID_PARAMETER, assertThrows(RNCException.class,
				() -> new StandardRetrievalService(new ProtocolInfo(), null)).getErrorCode());
		assertEquals(RNCCommonErrorCode.SERVICE_LOAD_ERROR, assertThrows(RNCException.class,
				() -> new StandardRetrievalService(new ProtocolInfo(), device)).getErrorCode());
	}

	@Test
	void devStatusSummary() throws Exception {
		// Scalars come back with identifier "0", so each summary here is looked up at "0".
		ResultInfo result = printer.get("Category.DM", "DevStatusSummary");
		assertEquals("8", value(result, "MFPStatus", "0"));
		assertEquals("8388608", value(result, "SystemStatusSummary", "0"));
		assertEquals("4196096", value(result, "PrinterStatusSummary", "0"));
		assertEquals("2097665", value(result, "PmDevScnStatusStatus", "0"));
		assertEquals("2097154", value(result, "PmDevFaxStatusStatus", "0"));
		assertEquals("2097154", value(result, "PmDevCpyStatusStatus", "0"));
	}

	@Test
	void printerStatusSummary() throws Exception {
		assertEquals("4196096", value(printer.get("Category.DM", "PrinterStatusSummary"), "PrinterStatusSummary", "0"));
	}

	@Test
	void devCopyStatus() throws Exception {
		ResultInfo result = printer.get("Category.DM", "DevCopyStatus");
		// Table columns take the row number as identifier, so "2" selects the second alert row.
		assertEquals("807", value(result, "PmDevCpyAlertCode", "2"));
		assertEquals("Paper almost empty: Tray 1", value(result, "PmDevCpyAlertDescription", "2"));
		assertEquals("2", value(result, "PmDevCpyStatusAvail", "0"));
	}

	@Test
	void devFaxStatus() throws Exception {
		ResultInfo result = printer.get("Category.DM", "DevFaxStatus");
		assertEquals("1104", value(result, "PmDevFaxAlertCode", "1"));
		assertEquals("11", value(result, "PmDevFaxAlertGroup", "1"));
	}

	@Test
	void devPrnStatus() throws Exception {
		ResultInfo result = printer.get("Category.DM", "DevPrnStatus");
		assertEquals("Toner almost empty: Black", value(result, "PmDevPrnAlertDescription", "1"));
		assertEquals("3", value(result, "PmDevPrnAlertTrainingLevel", "2"));
	}

	@Test
	void devScnStatus() throws Exception {
		ResultInfo result = printer.get("Category.DM", "DevScnStatus");
		assertEquals("Original left on exposure glass", value(result, "PmDevScnAlertDescription", "1"));
		assertEquals("5", value(result, "PmDevScnAlertGroup", "1"));
	}

	@Test
	void tonerInfo() throws Exception {
		ResultInfo result = printer.get("Category.DM", "TonerInfo");
		assertEquals("3", value(result, "TonerName", "1"));
		assertEquals("magenta toner", value(result, "TonerName2", "3"));
		assertEquals("80", value(result, "TonerStatus", "3"));
	}

	@Test
	void inputTray() throws Exception {
		ResultInfo result = printer.get("Category.DM", "InputTray");
		// Fixes the number of managed objects the InputTray job returns; adding an object to that
		// job or dropping one changes this count.
		assertEquals(11, result.getManagedObjectSize());
		assertEquals("Tray 1", value(result, "PmDevInTrayName", "1"));
		assertEquals("A4 Long Edge", value(result, "InputTrayPaperSize", "1"));
		assertEquals("LongEdge", value(result, "InputTrayFeedEdge", "1"));
		assertEquals("A3 Short Edge", value(result, "InputTrayPaperSize", "2"));
		assertEquals("ShortEdge", value(result, "InputTrayFeedEdge", "2"));
		// Here InputTrayStatus comes back as a named text, while the IM StandardTray job returns
		// the number "8" under the same property name.
		assertEquals("InputTrayStatusLevel20", value(result, "InputTrayStatus", "1"));
		assertEquals("InputTrayStatusLevel80", value(result, "InputTrayStatus", "2"));
	}

	@Test
	void outputTray() throws Exception {
		ResultInfo result = printer.get("Category.DM", "OutputTray");
		assertEquals("Shift Tray", value(result, "PmDevOutTrayName", "2"));
		assertEquals("OutputTrayStatusReady", value(result, "OutputTrayStatus", "1"));
		assertEquals("OutputTrayStatusPaperLeft", value(result, "OutputTrayStatus", "2"));
	}

	@Test
	void counters() throws Exception {
		ResultInfo result = printer.get("Category.DM", "Counters");
		// The Counters job returns 70 managed objects on success; the silent-device test below
		// gets a single error object from the same job.
		assertEquals(70, result.getManagedObjectSize());
		assertEquals("123456", value(result, "CTotalCount", "0"));
		assertEquals("40000", value(result, "CopyCountertotal", "0"));
		assertEquals("50000", value(result, "PrinterCounterblack", "0"));
		assertEquals("40000", value(result, "ColorTotal", "0"));
		assertEquals("10", value(result, "FaxCountermono", "0"));
	}

	@Test
	void otherCollector() throws Exception {
		assertEquals("2F Office East", value(printer.get("Category.DM", "OtherCollector"), "SysLocation", "0"));
	}

	@Test
	void ricohOtherCollector() throws Exception {
		ResultInfo result = printer.get("Category.DM", "RicohOtherCollector");
		assertEquals("1.12", value(result, "SysVersion", "0"));
		assertEquals("40000", value(result, "DocumentBoxCapacity", "1"));
	}

	@Test
	void identifications() throws Exception {
		ResultInfo result = printer.get("Category.DM", "Identifications");
		assertEquals("MP C3004", value(result, "ModelName", "0"));
		assertEquals("00-26-73-12-34-57", value(result, "PhysAddr", "2"));
		assertEquals("E123M456789", value(result, "SerialNumber", "0"));
	}

	@Test
	void printJob() throws Exception {
		ResultInfo result = printer.get("Category.GM", "PrintJob");
		assertEquals("1002", value(result, "PrintID", "2"));
		assertEquals("Printing", value(result, "PrintStatusString", "2"));
		assertEquals("2", value(result, "PrintNewestIndex", "0"));
	}

	@Test
	void generic() throws Exception {
		ResultInfo result = printer.get("Category.IM", "Generic");
		assertEquals("RICOH", value(result, "OEM", "0"));
		assertEquals("RICOH MP C3004 1.12", value(result, "DeviceDescription", "1"));
		assertEquals("00-26-73-12-34-56", value(result, "PhysAddr", "1"));
	}

	@Test
	void standardProperty() throws Exception {
		ResultInfo result = printer.get("Category.IM", "StandardProperty");
		assertEquals("1800", value(result, "PrintSpeed", "1"));
		assertEquals("4", value(result, "Colorants", "1"));
		assertEquals("78125000", value(result, "TotalMemory", "2"));
	}

	@Test
	void ricohProperty() throws Exception {
		ResultInfo result = printer.get("Category.IM", "RicohProperty");
		// value() prints an int[] as a bracketed list, so this dotted form shows the job returns
		// VendorID as text, not as an OBJECT IDENTIFIER array.
		assertEquals("1.3.6.1.4.1.367.1.1", value(result, "VendorID", "0"));
		assertEquals("13.50", value(result, "NetContVersion", "1"));
	}

	@Test
	void standardStatus() throws Exception {
		ResultInfo result = printer.get("Category.IM", "StandardStatus");
		assertEquals("106", value(result, "CurrentCharacterSet", "0"));
		assertEquals("3", value(result, "DeviceStatusPrinter", "1"));
	}

	@Test
	void ricohStatus() throws Exception {
		ResultInfo result = printer.get("Category.IM", "RicohStatus");
		assertEquals(17, result.getManagedObjectSize());
		assertEquals("513", value(result, "ScnStatusSummary", "0"));
		assertEquals("2", value(result, "EnergyStatusType", "2"));
	}

	@Test
	void ricohToner() throws Exception {
		ResultInfo result = printer.get("Category.IM", "RicohToner");
		assertEquals("40", value(result, "TonerLevel", "4"));
		assertEquals("yellow toner", value(result, "TonerName", "4"));
	}

	@Test
	void standardTray() throws Exception {
		ResultInfo result = printer.get("Category.IM", "StandardTray");
		assertEquals("8", value(result, "InputTrayStatus", "1"));
		assertEquals("Internal Tray", value(result, "PmDevOutTrayName", "1"));
	}

	@Test
	void ricohCounter() throws Exception {
		ResultInfo result = printer.get("Category.IM", "RicohCounter");
		assertEquals("631", value(result, "CounterType", "41"));
		assertEquals("10", value(result, "CounterValue", "41"));
	}

	@Test
	void unknownCategoryIsUnsupported() throws Exception {
		// An unknown property under a known category gives a result with exactly one managed
		// object carrying UNSUPPORTED_OBJECT_ID; getObject does not throw.
		assertEquals(List.of(RNCCommonErrorCode.UNSUPPORTED_OBJECT_ID), errorCodes(printer.get("Category.DM", "Nothing")));
	}

	@Test
	void mibObjectByOid() throws Exception {
		// With a dotted OID as the object name, the property is appended as one more arc:
		// "1.3.6.1.2.1.1" with "5" gives the name "1.3.6.1.2.1.1.5", and the scalar sits under
		// property "5" at identifier "0".
		ResultInfo result = printer.get("1.3.6.1.2.1.1", "5");
		assertEquals("1.3.6.1.2.1.1.5", result.getName());
		assertEquals("printer-stand-in", value(result, "5", "0"));
	}

	@Test
	void statusSummaryCacheServesUntilCleared() throws Exception {
		// One service is used throughout because the cache belongs to the service; this
		// DevStatusSummary read fills it.
		StandardRetrievalService service = printer.service();
		service.getObject("Category.DM", "DevStatusSummary");
		// The SET changes the agent value behind PmDevScnStatusAvail from 2 to 1, as the read
		// after clearCache shows.
		printer.set("1.3.6.1.4.1.367.3.2.1.2.2.11.0", 1);
		try {
			ResultInfo cached = service.getObject("Category.DM", "DevScnStatus");
			// Still 2, so DevScnStatus took this value from the cache filled by DevStatusSummary
			// and did not ask the agent.
			assertEquals("2", value(cached, "PmDevScnStatusAvail", "0"));
			// cached and fresh columns stand in their own places
			assertEquals("1", value(cached, "PmDevScnAlertCode", "1"));
			assertEquals("4", value(cached, "PmDevScnAlertSeverityLevel", "1"));
			assertEquals("3", value(cached, "PmDevScnAlertTrainingLevel", "1"));
			// Once the cache is cleared, the same job reads the agent again and sees 1.
			service.clearCache();
			assertEquals("1", value(service.getObject("Category.DM", "DevScnStatus"), "PmDevScnStatusAvail", "0"));
		} finally {
			// Puts back 2 so that tests running later see the original data on the shared agent.
			printer.set("1.3.6.1.4.1.367.3.2.1.2.2.11.0", 2);
		}
	}

	@Test
	void snmpV3ReadsAsV2cAndRefusesWrongPassword() throws Exception {
		// The same agent on the same port also answers SNMPv3 for user printeruser with SHA
		// authentication and AES privacy.
		SNMPOption option = PrinterStandIn.option(printer.port);
		option.setVersion(SnmpVersion.SNMP_V3);
		option.setSecurityName("printeruser");
		option.setPrivacy("AES", "printerpriv");
		option.setAuthentication("SHA", "printerauth");
		ResultInfo v3 = PrinterStandIn.service(option).getObject("Category.IM", "Generic");
		ResultInfo v2c = printer.get("Category.IM", "Generic");
		// Each pair is a property name and an identifier; the SNMPv3 read must match the SNMPv2c
		// read for every pair.
		for (String[] property : new String[][] {{"OEM", "0"}, {"SystemName", "0"}, {"SerialNumber", "0"}, {"PhysAddr", "2"}}) {
			assertEquals(value(v2c, property[0], property[1]), value(v3, property[0], property[1]));
		}
		// Only the authentication password changes; the failure comes back as a single object with
		// WRONG_DIGESTS rather than as an exception.
		option.setAuthentication("SHA", "wrongpassword");
		assertEquals(List.of(SnmpProtocolErrorCode.WRONG_DIGESTS),
				errorCodes(PrinterStandIn.service(option).getObject("Category.IM", "Generic")));
	}

	@Test
	void silentDeviceGivesErrorResult() throws Exception {
		// freePort returns a port whose socket is already closed, so no reply is expected; a 200
		// ms timeout with no retries keeps the wait to one timeout.
		SNMPOption option = PrinterStandIn.option(PrinterStandIn.freePort());
		option.setTimeout(200);
		option.setRetries(0);
		// On a timeout the job returns one object carrying NO_RESPONSE, not the 70 objects of a
		// successful Counters read.
		assertEquals(List.of(SnmpProtocolErrorCode.NO_RESPONSE),
				errorCodes(PrinterStandIn.service(option).getObject("Category.DM", "Counters")));
	}
}
