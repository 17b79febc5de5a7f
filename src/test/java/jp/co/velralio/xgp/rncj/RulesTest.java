/*
 * Tests the device-management and information categories end to end against two PrinterStandIn
 * instances, plus two helpers called directly. Each instance is built once from entries of the
 * form "OID type value" and shared by every test, then closed after all of them. Each test asks a
 * category for an item, and PrinterStandIn.value reads one property back by name and identifier as
 * a string. The last two tests call PaperSizeJudge and RetrieverSupport directly, with no printer.
 */
package jp.co.velralio.xgp.rncj;

import static jp.co.velralio.xgp.rncj.PrinterStandIn.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import jp.co.velralio.xgp.rncj.category.papersize.PaperSizeJudge;
import jp.co.velralio.xgp.rncj.category.retriever.RetrieverSupport;
import jp.co.velralio.xgp.rncj.common.ManagedObject;
import jp.co.velralio.xgp.rncj.common.ManagedObjectElement;
import jp.co.velralio.xgp.rncj.common.ManagedProperty;
import jp.co.velralio.xgp.rncj.common.RNCCommonErrorCode;
import jp.co.velralio.xgp.rncj.common.ResultInfo;
import jp.co.velralio.xgp.rncj.common.snmp.SNMPServiceException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules and branches the jobs rest on, each shown on a printer stand-in whose data leads
 * into it.
 */
class RulesTest {

	/**
	 * Prefix shared by the enterprise-specific OIDs below; each entry appends its own suffix.
	 */
	private static final String RICOH = "1.3.6.1.4.1.367.3.2.1.";

	/** Power save, fax warning, no scanner summary, copy bit 5, tray and counter edge cases. */
	private static PrinterStandIn printerA;

	/** IC-FAX summary only, other status bits, and the fallbacks of missing values. */
	private static PrinterStandIn printerB;

	/**
	 * Runs once before any test, so both instances hold only what is listed here and nothing a
	 * test adds.
	 */
	@BeforeAll
	static void start() throws Exception {
		// Entries with an OID alone carry no type or value, unlike those spelled "OID type value".
		printerA = new PrinterStandIn(RICOH + "2.2.21.0 integer 1", RICOH + "2.17.2.0 integer 3",
				RICOH + "2.2.18.0", RICOH + "2.2.22.0 integer 32",
				"1.3.6.1.2.1.43.8.2.1.9.1.1 integer 0",
				"1.3.6.1.2.1.43.8.2.1.10.1.1 integer 0", "1.3.6.1.2.1.43.8.2.1.11.1.1 integer 17",
				"1.3.6.1.2.1.43.8.2.1.10.1.2 integer -3", "1.3.6.1.2.1.43.8.2.1.11.1.2 integer 17",
				"1.3.6.1.2.1.43.8.2.1.4.1.2 integer -2",
				"1.3.6.1.2.1.43.9.2.1.5.1.1 integer 0", "1.3.6.1.2.1.43.9.2.1.5.1.2 integer 500",
				"1.3.6.1.2.1.43.9.2.1.6.1.2 integer 17",
				"1.3.6.1.2.1.43.10.2.1.4.1.1 counter 123999", RICOH + "2.19.5.1.2.1 integer 999",
				RICOH + "2.19.5.1.2.2 integer 999", RICOH + "2.19.5.1.2.3 integer 999",
				RICOH + "2.19.5.1.2.4 integer 999", RICOH + "2.19.5.1.2.5 integer 999",
				RICOH + "2.24.1.1.3.1", RICOH + "2.24.1.1.3.2", RICOH + "2.24.1.1.3.3", RICOH + "2.24.1.1.3.4");
		printerB = new PrinterStandIn(RICOH + "2.2.21.0", RICOH + "2.2.19.0 integer 18",
				RICOH + "2.2.20.0 integer 7", "1.3.6.1.2.1.43.18.1.1.3.1.2 integer 5",
				"1.3.6.1.2.1.25.3.5.1.1.1 integer 5", "1.3.6.1.2.1.25.3.5.1.2.1 octet_str 0x10",
				RICOH + "2.19.5.1.9.45", RICOH + "2.1.4.0", "1.3.6.1.2.1.43.5.1.1.17.1 octet_str \"PRT-SERIAL-1\"",
				"1.3.6.1.2.1.43.10.2.1.6.1.1 integer 0", "1.3.6.1.2.1.43.10.2.1.7.1.1 integer 2", RICOH + "1.1.2.0");
	}

	/**
	 * Both instances are opened in start and must be closed here once every test has finished.
	 */
	@AfterAll
	static void stop() throws Exception {
		printerA.close();
		printerB.close();
	}

	@Test
	void statusSummaryBits() throws Exception {
		ResultInfo a = printerA.get("Category.DM", "DevStatusSummary");
		// fax warning is bit 0, not the error's bit 4; plus scanner busy (21) and power save (23)
		assertEquals(String.valueOf(1 | 1 << 21 | 1 << 23), value(a, "PmDevFaxStatusStatus", "0"));
		// 1L keeps bit 31 positive: an int 1 << 31 is negative and would make the expected sum
		// negative; here 2147483648 + 2097152 + 8388608 = 2157969408.
		assertEquals(String.valueOf((1L << 31) | 1 << 21 | 1 << 23), value(a, "PmDevScnStatusStatus", "0"));
		assertEquals(String.valueOf(1 << 6 | 1 << 21 | 1 << 23), value(a, "PmDevCpyStatusStatus", "0"));
		// The same summary read through DevStatusSummary adds bit 23 (4196096 + 8388608 =
		// 12584704), while the next line reads it on its own and gets 4196096.
		assertEquals(String.valueOf(4196096 | 1 << 23), value(a, "PrinterStatusSummary", "0"));
		assertEquals("4196096", value(printerA.get("Category.DM", "PrinterStatusSummary"), "PrinterStatusSummary", "0"));

		ResultInfo b = printerB.get("Category.DM", "DevStatusSummary");
		// IC-FAX bits 4 and 1 give toner low (1) and warning (0)
		assertEquals(String.valueOf(1 << 1 | 1 | 1 << 21), value(b, "PmDevFaxStatusStatus", "0"));
		// Bits 3, 24 and 25 give 8 + 16777216 + 33554432 = 50331656.
		assertEquals(String.valueOf(1 << 3 | 1 << 24 | 1 << 25), value(b, "MFPStatus", "0"));
		assertEquals(String.valueOf(1 << 27 | 1 << 23), value(b, "SystemStatusSummary", "0"));
		// detected error bit 4 (8), severity 4 (1024), warm-up (128)
		assertEquals("1160", value(b, "PrinterStatusSummary", "0"));
	}

	@Test
	void inputTrayStatusAndRollPaper() throws Exception {
		ResultInfo result = printerA.get("Category.DM", "InputTray");
		// tray 1 has a max capacity of 0 and no sheets: Empty, not a division by zero
		assertEquals("InputTrayStatusEmpty", value(result, "InputTrayStatus", "1"));
		// Tray 2 is fed negative entries (-3 and -2) rather than counts, and its status comes out
		// as OtherError.
		assertEquals("InputTrayStatusOtherError", value(result, "InputTrayStatus", "2"));
		// Matches the width-only name the judge returns for a -2 argument in paperSizeJudge, with
		// an edge suffix added.
		assertEquals("297 mm Width Long Edge", value(result, "InputTrayPaperSize", "2"));
	}

	@Test
	void outputTrayStatus() throws Exception {
		ResultInfo result = printerA.get("Category.DM", "OutputTray");
		// Output tray 1 has capacity 0, and output tray 2 has capacity 500 with a unit value of
		// 17.
		assertEquals("OutputTrayStatusOverFlow", value(result, "OutputTrayStatus", "1"));
		assertEquals("OutputTrayStatusOtherError", value(result, "OutputTrayStatus", "2"));
	}

	@Test
	void countersFallBackWithoutPanelCounters() throws Exception {
		ResultInfo result = printerA.get("Category.DM", "Counters");
		// CTotalCount echoes the counter entry 123999 given to printerA, and the two copy totals
		// must agree.
		assertEquals("123999", value(result, "CTotalCount", "0"));
		assertEquals("42650", value(result, "CopyCountertotal", "0"));
		assertEquals("42650", value(result, "CopyCountertotal2", "0"));
		assertEquals("30000", value(result, "CopyCounterblack", "0"));
		assertEquals("80000", value(result, "PrinterCountertotal2", "0"));
	}

	@Test
	void counterTableNeedsColumnsOfOneLength() throws Exception {
		ResultInfo result = printerB.get("Category.DM", "Counters");
		// PanelTotalCount reads back as the text "null", not an empty string, while CTotalCount is
		// still filled.
		assertEquals("null", value(result, "PanelTotalCount", "0"));
		assertEquals("123456", value(result, "CTotalCount", "0"));
	}

	@Test
	void serialNumberFallsBackToPrinterRow() throws Exception {
		// The serial number comes from printerB's 43.5.1.1.17.1 entry, and both categories must
		// return it.
		assertEquals("PRT-SERIAL-1", value(printerB.get("Category.DM", "Identifications"), "SerialNumber", "0"));
		assertEquals("PRT-SERIAL-1", value(printerB.get("Category.IM", "Generic"), "SerialNumber", "0"));
	}

	@Test
	void colorantsAndSysVersionFallBack() throws Exception {
		assertEquals("2", value(printerB.get("Category.IM", "StandardProperty"), "Colorants", "1"));
		ResultInfo result = printerB.get("Category.IM", "RicohProperty");
		// The same property differs by identifier: row 2 holds a version, while row 0 reads
		// "absent".
		assertEquals("1.05", value(result, "SysVersion", "2"));
		assertEquals("absent", value(result, "SysVersion", "0"));
	}

	@Test
	void emptyObjectGetsPlaceholder() throws Exception {
		// Index 3 of the TonerInfo result is TonerDescr.
		ManagedObject descr = printerA.get("Category.DM", "TonerInfo").getManagedObject(3);
		assertEquals("DM.TonerInfo.TonerDescr", descr.getObjectName());
		// The object itself reports SUCCESS; only the placeholder property carries
		// NO_SUITABLE_RESULT, with an empty identifier and null value.
		assertEquals(RNCCommonErrorCode.SUCCESS, descr.getError().getErrorCode());
		ManagedProperty placeholder = descr.getElement(0).getProperties()[0];
		assertEquals("TonerDescr", placeholder.getName());
		assertEquals("", placeholder.getIdentifier());
		assertNull(placeholder.getValue());
		assertEquals(RNCCommonErrorCode.NO_SUITABLE_RESULT, placeholder.getError().getErrorCode());
	}

	@Test
	void paperSizeJudge() {
		PaperSizeJudge judge = new PaperSizeJudge();
		// 212000 x 299000 still counts as A4, while 213000 x 297000 does not and is named with the
		// larger side first. Swapping sides in the third case still gives A4.
		assertEquals("A4", judge.getPaperSizeName(212000, 299000, 4));
		assertEquals("297 x 213 mm", judge.getPaperSizeName(213000, 297000, 4));
		assertEquals("A4", judge.getPaperSizeName(297000, 210000, 4));
		// Unit 4 reads lengths in thousandths of a millimetre (297000 gives 297 mm), and unit 3 in
		// ten-thousandths of an inch (85000 gives 8 1/2).
		assertEquals("297 mm Width", judge.getPaperSizeName(-2, 297000, 4));
		assertEquals("8 1/2 inch Width", judge.getPaperSizeName(-2, 85000, 3));
		assertEquals("12 inch Width", judge.getPaperSizeName(-2, 120000, 3));
		// A first argument of -1, or unit 5, gives an empty name instead of a size.
		assertEquals("", judge.getPaperSizeName(-1, 297000, 4));
		assertEquals("", judge.getPaperSizeName(210000, 297000, 5));
	}

	@Test
	void uniteManagedObjectsGroupsByIdentifier() {
		ManagedObject first = new ManagedObject("Category", "DM.X.a", 0, new SNMPServiceException(RNCCommonErrorCode.SUCCESS));
		ManagedObject second = new ManagedObject("Category", "DM.X.b", 0, new SNMPServiceException(RNCCommonErrorCode.NETWORK_ERROR));
		first.addElement(element(new ManagedProperty("a", "2", "a2", null)));
		first.addElement(element(new ManagedProperty("a", "1", "a1", null)));
		second.addElement(element(new ManagedProperty("b", "1", "b1", null)));
		// The null entry is skipped, and the name and error come from the first non-null object,
		// so SUCCESS wins over the second's NETWORK_ERROR.
		ManagedObject united = RetrieverSupport.uniteManagedObjects(new ManagedObject[] {null, first, second});
		assertEquals("DM.X.a", united.getObjectName());
		assertEquals(RNCCommonErrorCode.SUCCESS, united.getError().getErrorCode());
		assertEquals(2, united.getElementSize());
		ManagedProperty[] row1 = united.getElement(0).getProperties();
		// Properties sharing identifier 1 from both objects merge into one row, and that row comes
		// first even though a2 was added before a1.
		assertEquals("a1 b1", row1[0].getValue() + " " + row1[1].getValue());
		assertEquals("a2", united.getElement(1).getProperties()[0].getValue());
		// An array holding only null yields null rather than an empty object.
		assertNull(RetrieverSupport.uniteManagedObjects(new ManagedObject[] {null}));
	}

	/**
	 * Wraps a single property in a fresh element, so each addElement call adds one row.
	 */
	private static ManagedObjectElement element(final ManagedProperty property) {
		ManagedObjectElement element = new ManagedObjectElement();
		element.addProperty(property);
		return element;
	}
}
