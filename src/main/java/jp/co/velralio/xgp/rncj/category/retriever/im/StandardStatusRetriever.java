/*
 * Collects the standard printer status category for one device over SNMP. getObjects passes nine
 * parallel property names and OIDs to a RetrieverSupport in one getData call, then reads the raw
 * response that the same helper keeps from that call. Two properties are rebuilt from that raw
 * response: the current character set, found by matching the selected locale against the
 * character-set rows, and the printer device status, read as an integer. The other properties are
 * taken as getData returned them. The result is either eight objects in a fixed order, or a single
 * error object when the response carries an error that stops processing.
 */
package jp.co.velralio.xgp.rncj.category.retriever.im;

import jp.co.velralio.xgp.rncj.category.StandardCategoryService;
import jp.co.velralio.xgp.rncj.category.retriever.CategoryRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.RetrieverSupport;
import jp.co.velralio.xgp.rncj.common.ManagedObject;
import jp.co.velralio.xgp.rncj.common.ManagedObjectElement;
import jp.co.velralio.xgp.rncj.common.ManagedProperty;
import jp.co.velralio.xgp.rncj.common.RNCCommonErrorCode;
import jp.co.velralio.xgp.rncj.common.RNCException;
import jp.co.velralio.xgp.rncj.common.ResultInfo;
import jp.co.velralio.xgp.rncj.common.TargetDeviceInfo;
import jp.co.velralio.xgp.rncj.common.log.RNCLogger;
import jp.co.velralio.xgp.rncj.common.log.RNCLoggerFactory;
import jp.co.velralio.xgp.rncj.common.snmp.SNMPServiceException;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpProtocolOption;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpWrapperException;
import jp.co.velralio.xgp.rncj.protocol.snmp.response.MIBInstance;
import jp.co.velralio.xgp.rncj.protocol.snmp.response.MIBResponse;

public class StandardStatusRetriever implements CategoryRetriever {

	/** カテゴリ名 */
	public static final String CATEGORY_NAME = "IM.StandardStatus";

	/** OID：現在選択されているロケール */
	private static final String OID_CURRENT_LOCALIZATION = "1.3.6.1.2.1.43.5.1.1.2";
	/** OID：ロケールごとの文字セット */
	private static final String OID_LOCALIZATION_CHARACTER_SET = "1.3.6.1.2.1.43.7.1.1.4.1";

	/** OID：アラートのトレーニングレベル */
	private static final String OID_ALERT_TRAINING_LEVEL = "1.3.6.1.2.1.43.18.1.1.3.1";
	/** OID：アラートグループ */
	private static final String OID_ALERT_GROUP = "1.3.6.1.2.1.43.18.1.1.4.1";
	/** OID：デバイスの詳細ステータス */
	private static final String OID_DETECTED_ERROR_STATE = "1.3.6.1.2.1.25.3.5.1.2";

	/** OID：デバイスステータス */
	private static final String OID_DEVICE_STATUS = "1.3.6.1.2.1.25.3.2.1.5";
	/** OID：プリンタステータス */
	private static final String OID_PRINTER_STATUS = "1.3.6.1.2.1.25.3.5.1.1";

	/** OID：アラートの重要度レベル */
	private static final String OID_ALERT_SEVERITY_LEVEL = "1.3.6.1.2.1.43.18.1.1.2.1";
	/** OID：アラートの説明 */
	private static final String OID_ALERT_DESCRIPTION = "1.3.6.1.2.1.43.18.1.1.8.1";

	/** ロガー */
	private static RNCLogger logger = RNCLoggerFactory.getLogger(StandardStatusRetriever.class,
			"rncj_category");

	/**
	 * A per-instance helper; getObjects relies on it keeping the response from its own latest
	 * getData call, so getData must run before getLatestResponse.
	 */
	private final RetrieverSupport retrieverSupport;

	/**
	 * コンストラクタ
	 * 
	 * @throws RNCException
	 *             外部ライブラリの呼出しに失敗時にスローする。
	 */
	public StandardStatusRetriever() throws RNCException {
		retrieverSupport = new RetrieverSupport();
	}

	/**
	 * 情報の取得
	 * 
	 * @param option
	 *            SNMPプロトコルオプション
	 * @param targetDeviceInfo
	 *            対象デバイス情報
	 * @param usageProtocol
	 *            使用プロトコル
	 * @param categoryService
	 *            カテゴリサービス
	 * @return 取得結果
	 * @throws RNCException
	 *             外部ライブラリの呼出しに失敗時にスローする。
	 */
	@Override
	public ResultInfo getObjects(SnmpProtocolOption option, TargetDeviceInfo targetDeviceInfo, int usageProtocol,
			StandardCategoryService categoryService) throws RNCException {
		// The guard skips building the long trace string when trace logging is off.
		if (logger.isTraceEnabled()) {
			logger.trace("called getObjects(). option= " + option + ", targetDeviceInfo= " + targetDeviceInfo
					+ ", usageProtocol= " + usageProtocol + ", categoryService= " + categoryService);
		}

		ManagedObject propertyCurrentCharacterSet = null;
		ManagedObject propertyDeviceStatusPrinter = null;
		// Get Property
		String[] propList = { "CurrentCharacterSet", "CurrentCharacterSet", "PmDevPrnAlertTrainingLevel",
				"PmDevPrnAlertGroup", "PrinterStatusSummary", "DeviceStatusPrinter", "PrinterStatus",
				"PmDevPrnAlertSeverityLevel", "PmDevPrnAlertDescription" };
		// Each OID sits at the same index as its name in propList. CurrentCharacterSet appears at
		// both 0 and 1 because the locale OID and the character-set OID together yield that one
		// property.
		String[] oidList = { OID_CURRENT_LOCALIZATION, OID_LOCALIZATION_CHARACTER_SET, OID_ALERT_TRAINING_LEVEL,
				OID_ALERT_GROUP, OID_DETECTED_ERROR_STATE, OID_DEVICE_STATUS, OID_PRINTER_STATUS,
				OID_ALERT_SEVERITY_LEVEL, OID_ALERT_DESCRIPTION };
		// The arguments 20 and 6 are passed through unchanged. Positions 0, 1 and 5 of retInfo are
		// never copied into result; the objects built from the raw response take their place.
		ResultInfo retInfo = retrieverSupport.getData(null, CATEGORY_NAME, propList, oidList, option, targetDeviceInfo,
				usageProtocol, 20, 6);
		// Do Processing for Property if success
		MIBResponse response = retrieverSupport.getLatestResponse();
		// The result keeps the category name from retInfo but starts with no objects, so only what
		// is added below is returned.
		ResultInfo result = new ResultInfo(retInfo.getName());

		if (response != null) {
			// If response has Error
			int errorCode = response.getError().getErrorCode();
			// For an error that stops processing, the result holds only one error object built
			// from that code, and no properties.
			if (RetrieverSupport.hasDiscontinuedError(errorCode)) {
				if (logger.isInfoEnabled()) {
					logger.info("Discontinue processing data. errorCode: " + errorCode);
				}
				ManagedObject managedObject = new ManagedObject(StandardCategoryService.SERVICE_NAME, CATEGORY_NAME,
						usageProtocol, new SNMPServiceException(errorCode));
				result.addManagedObject(managedObject);
				return result;
			}
			// Get Property
			propertyCurrentCharacterSet = getCurrentCharacterSet(response, usageProtocol);
			propertyDeviceStatusPrinter = getDeviceStatusPrinter(response, usageProtocol);
		}

		// The order matches propList with its duplicate collapsed. The character set comes first,
		// and device status fills the slot of index 5. When there is no response, both rebuilt
		// objects are still null when added.
		try {
			result.addManagedObject(propertyCurrentCharacterSet);
			result.addManagedObject(retInfo.getManagedObject(2));
			result.addManagedObject(retInfo.getManagedObject(3));
			result.addManagedObject(retInfo.getManagedObject(4));
			result.addManagedObject(propertyDeviceStatusPrinter);
			result.addManagedObject(retInfo.getManagedObject(6));
			result.addManagedObject(retInfo.getManagedObject(7));
			result.addManagedObject(retInfo.getManagedObject(8));
		} catch (RuntimeException re) {
			// A RuntimeException thrown while assembling becomes a NETWORK_ERROR object. It is
			// appended after any objects that were added before the throw, rather than propagated.
			final String message = "Network error would be occurred. The device might have returned invalid data.";
			logger.warn(message);
			ManagedObject managedObject = new ManagedObject(StandardCategoryService.SERVICE_NAME, CATEGORY_NAME,
					usageProtocol, new SNMPServiceException(RNCCommonErrorCode.NETWORK_ERROR, message, re));
			result.addManagedObject(managedObject);
		}
		return result;
	}

	/**
	 * 現在設定されている文字セットを取得する
	 * @param mibResponse MIBレスポンス
	 * @param usageProtocol 使用プロトコル
	 * @return プロパティー
	 */
	private ManagedObject getCurrentCharacterSet(MIBResponse mibResponse, int usageProtocol) {
		if (logger.isTraceEnabled()) {
			logger.trace("called getCurrentCharacterSet().");
		}

		Integer value = null;
		Object currentLocalization = null;
		// Any SnmpWrapperException is swallowed and leaves value null, which is then reported as
		// NO_SUITABLE_RESULT instead of failing the whole category.
		try {
			currentLocalization = mibResponse.getMIBObject(0).getMIBInstance(0).getValue();
			if (currentLocalization instanceof Integer) {
				MIBInstance[] mibInstances = mibResponse.getMIBObject(1).getMIBInstances();
				for (int i = 0; i < mibInstances.length; i++) {
					// The selected locale value is matched against each row identifier. For
					// example, a locale of 2 picks the row whose identifier is 2. The loop stops
					// at the first match even when that row's value is not an Integer, and value
					// then stays null.
					if (((Integer) currentLocalization).intValue() == mibInstances[i].getIdentifier()) {
						if (mibInstances[i].getValue() instanceof Integer) {
							value = (Integer) mibInstances[i].getValue();
						}
						break;
					}
				}
			}
		} catch (SnmpWrapperException e) {
		}

		RNCException status;
		if (value != null) {
			// success
			status = new SNMPServiceException(RNCCommonErrorCode.SUCCESS);
		} else {
			// no suitable result
			status = new SNMPServiceException(RNCCommonErrorCode.NO_SUITABLE_RESULT);
		}

		String propertySetName = CATEGORY_NAME + ".CurrentCharacterSet";
		// The set-level status is always SUCCESS; only the property status carries
		// NO_SUITABLE_RESULT when no value was found.
		ManagedObject propertySet = new ManagedObject(StandardCategoryService.SERVICE_NAME, propertySetName,
				usageProtocol, new SNMPServiceException(RNCCommonErrorCode.SUCCESS));

		ManagedObjectElement element = new ManagedObjectElement();
		// Element identifier "0"; value may be null, and status tells the caller whether it is
		// meaningful.
		ManagedProperty property = new ManagedProperty("CurrentCharacterSet", "0", value, status);
		element.addProperty(property);
		propertySet.addElement(element);

		return propertySet;
	}

	/**
	 * プリンタのデバイスステータスを取得する
	 * @param mibResponse MIBレスポンス
	 * @param usageProtocol 使用プロトコル
	 * @return プロパティー
	 */
	private ManagedObject getDeviceStatusPrinter(MIBResponse mibResponse, int usageProtocol) {
		if (logger.isTraceEnabled()) {
			logger.trace("called getDeviceStatusPrinter().");
		}

		Object objDeviceStatusValue = null;
		try {
			// Index 5 is the position of OID_DEVICE_STATUS in oidList. Only the first instance is
			// read, and an SnmpWrapperException leaves the value null.
			objDeviceStatusValue = mibResponse.getMIBObject(5).getMIBInstance(0).getValue();
		} catch (SnmpWrapperException e) {
		}

		Integer value = null;
		// A missing or non-Integer value leaves value null, which yields NO_SUITABLE_RESULT below.
		if (objDeviceStatusValue instanceof Integer) {
			value = (Integer) objDeviceStatusValue;
		}

		RNCException status;
		if (value != null) {
			// success
			status = new SNMPServiceException(RNCCommonErrorCode.SUCCESS);
		} else {
			// no suitable result
			status = new SNMPServiceException(RNCCommonErrorCode.NO_SUITABLE_RESULT);
		}

		String propertySetName = CATEGORY_NAME + ".DeviceStatusPrinter";
		// As with the character set, the set itself always reports SUCCESS, even when the property
		// has no value.
		ManagedObject propertySet = new ManagedObject(StandardCategoryService.SERVICE_NAME, propertySetName,
				usageProtocol, new SNMPServiceException(RNCCommonErrorCode.SUCCESS));
		ManagedObjectElement element = new ManagedObjectElement();
		// Element identifier "1". This object replaces the entry that getData produced for
		// DeviceStatusPrinter.
		ManagedProperty property = new ManagedProperty("DeviceStatusPrinter", "1", value, status);
		element.addProperty(property);
		propertySet.addElement(element);

		return propertySet;
	}
}
