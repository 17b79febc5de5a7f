/*
 * Reads the device-identification category over SNMP and packs it into a ResultInfo named from
 * StandardCategoryService.SERVICE_NAME plus "DM.Identifications". getObjects sends one multi-next
 * request for five OIDs. It stops with a single error object on a network failure or a
 * discontinuing error code, and sends a second request for three standard OIDs only when
 * judgeNeedOtherRetrieval finds the first response incomplete. Five private builders then turn the
 * responses into one ManagedObject each: model name and serial number prefer the first response
 * and fall back to the second, while the other three items come only from the first. The builders
 * read MIB objects by position, so each index must match the order of the OID array in the request
 * that produced it.
 */
package jp.co.velralio.xgp.rncj.category.retriever.dm;

import jp.co.velralio.xgp.rncj.category.StandardCategoryService;
import jp.co.velralio.xgp.rncj.category.retriever.CategoryRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.RetrieverSupport;
import jp.co.velralio.xgp.rncj.common.ManagedObject;
import jp.co.velralio.xgp.rncj.common.ManagedObjectElement;
import jp.co.velralio.xgp.rncj.common.ManagedProperty;
import jp.co.velralio.xgp.rncj.common.RNCCommonErrorCode;
import jp.co.velralio.xgp.rncj.common.RNCException;
import jp.co.velralio.xgp.rncj.common.RNCUtility;
import jp.co.velralio.xgp.rncj.common.ResultInfo;
import jp.co.velralio.xgp.rncj.common.TargetDeviceInfo;
import jp.co.velralio.xgp.rncj.common.log.RNCLogger;
import jp.co.velralio.xgp.rncj.common.log.RNCLoggerFactory;
import jp.co.velralio.xgp.rncj.common.snmp.SNMPServiceException;
import jp.co.velralio.xgp.rncj.functional.common.FunctionalException;
import jp.co.velralio.xgp.rncj.network.snmp.RetrievalMode;
import jp.co.velralio.xgp.rncj.network.snmp.SnmpNetworkException;
import jp.co.velralio.xgp.rncj.network.snmp.UtilizedSnmp;
import jp.co.velralio.xgp.rncj.network.snmp.UtilizedSnmpFactory;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpProtocolErrorCode;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpProtocolOption;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpWrapperException;
import jp.co.velralio.xgp.rncj.protocol.snmp.response.MIBInstance;
import jp.co.velralio.xgp.rncj.protocol.snmp.response.MIBResponse;

/**
 * 機器情報カテゴリの読み出しを行う。
 */
public class IdentificationsRetriever implements CategoryRetriever {

	/** カテゴリ名 */
	public static final String CATEGORY_NAME = "DM.Identifications"; //$NON-NLS-1$

	/** OBJECTID:ModelName(リコー機器システム名) */
	private static final String OID_R_SYS_NAME = "1.3.6.1.4.1.367.3.2.1.1.1.1"; //$NON-NLS-1$
	/** OBJECTID:ModelName(標準機器システム名) */
	private static final String OID_DEVICE_DESCR = "1.3.6.1.2.1.25.3.2.1.3"; //$NON-NLS-1$
	/** OBJECTID:NetContType0/NICType0 */
	private static final String OID_R_NET_CONT_TYPE = "1.3.6.1.4.1.367.3.2.1.6.1.1.3"; //$NON-NLS-1$
	/** OBJECTID:InterfaceType0 */
	private static final String OID_IF_TYPE = "1.3.6.1.2.1.2.2.1.3"; //$NON-NLS-1$
	/** OBJECTID:PhysAddr0 */
	private static final String OID_PHYS_ADDRESS = "1.3.6.1.2.1.2.2.1.6"; //$NON-NLS-1$
	/** OBJECTID:SerialNumber0(リコー機器プリンタシリアル番号) */
	private static final String OID_R_SERIAL_NUMBER = "1.3.6.1.4.1.367.3.2.1.2.1.4"; //$NON-NLS-1$
	/** OBJECTID:SerialNumber0(標準機器プリンタシリアル番号) */
	private static final String OID_PRT_SERIAL_NUMBER = "1.3.6.1.2.1.43.5.1.1.17"; //$NON-NLS-1$
	/** OBJECTID:機器種別(標準MIB) */
	private static final String OID_DEVICE_TYPE = "1.3.6.1.2.1.25.3.2.1.2"; //$NON-NLS-1$
	/** ロガーインスタンス。 */
	private static RNCLogger logger = RNCLoggerFactory.getLogger(
			IdentificationsRetriever.class, "rncj_category"); //$NON-NLS-1$

	/** UtilizedSnmp */
	private UtilizedSnmp utilizedSnmp;

	/**
	 * コンストラクタ。
	 * @throws RNCException RNC例外
	 */
	public IdentificationsRetriever() throws RNCException {
		// The SNMP helper is fetched once here and shared by every later getObjects call on this
		// instance; if the factory throws SnmpNetworkException, the object is never built.
		try {
			this.utilizedSnmp = UtilizedSnmpFactory.getUtilizedSnmp();
		} catch (SnmpNetworkException sne) {
			logger.error("Could not get UtilizedSnmp instatnce.", sne);
			// The network exception is rethrown as a FunctionalException with
			// PROTOCOL_LIBRARY_NOT_FOUND, so callers see a missing protocol library rather than a
			// network fault.
			throw new FunctionalException(RNCCommonErrorCode.PROTOCOL_LIBRARY_NOT_FOUND, sne);
		}
	}

	/*(非 Javadoc)
	 * @see interface CategoryRetriever
	 */
	public ResultInfo getObjects(SnmpProtocolOption option,
			TargetDeviceInfo targetDeviceInfo,
			int usageProtocol,
			StandardCategoryService categoryService)
	throws RNCException {
		if (logger.isTraceEnabled()) {
			logger.trace("called getObjects(). "
					+ "option= " + option
					+ ", targetDeviceInfo= " + targetDeviceInfo
					+ ", usageProtocol= " + usageProtocol
					+ ", categoryService= " + categoryService);
		}
		//戻り値の結果情報の作成
		ResultInfo retResult =
			new ResultInfo(new StringBuilder(StandardCategoryService.SERVICE_NAME)
								.append('.')
								.append(CATEGORY_NAME)
								.toString());
		//ローカル変数の宣言
		MIBResponse priorMibResponse = null;
		// Stays null when the second request is skipped; getModelName and getSerialNumber test it
		// for null to decide whether a fallback exists.
		MIBResponse otherMibResponse = null;
		//SNMP通信その1(GetNext)
		try {
			// The array order fixes the object indexes read later: 0 system name, 1 network
			// controller type, 2 interface type, 3 physical address, 4 serial number. Reordering
			// it means changing the getMIBObject indexes in the builders.
			priorMibResponse = utilizedSnmp.getSilently(option,
				new String[] {OID_R_SYS_NAME, OID_R_NET_CONT_TYPE, OID_IF_TYPE,
					OID_PHYS_ADDRESS, OID_R_SERIAL_NUMBER},
				RetrievalMode.MULTI_NEXT_ONLY,
				20,
				1
			);
			if (logger.isDebugEnabled()) {
				logger.debug("Retrieved MIBResponse: priorMibResponse= " + priorMibResponse);
			}
		} catch (SnmpNetworkException sne) {
			// A network failure ends the call with a ResultInfo holding only one category-level
			// ManagedObject that carries NETWORK_ERROR; no per-item objects are added.
			logger.warn("Caught SnmpNetworkException while retrieving data.", sne);
			ManagedObject managedObject = new ManagedObject(
												StandardCategoryService.SERVICE_NAME,
												CATEGORY_NAME,
												usageProtocol,
												new SNMPServiceException(
														RNCCommonErrorCode.NETWORK_ERROR,
														sne
												)
			);
			retResult.addManagedObject(managedObject);
			return retResult;
		}
		//Responseから異常なエラーインジケータが帰ってきた場合は結果を組み立てて結果を返す
		int errorCode = priorMibResponse.getError().getErrorCode();
		// Codes that RetrieverSupport flags as discontinuing also end the call early, with the raw
		// SNMP error code wrapped in the single ManagedObject; codes it does not flag fall through
		// to the checks below.
		if (RetrieverSupport.hasDiscontinuedError(errorCode)) {
			ManagedObject managedObject = new ManagedObject(
												StandardCategoryService.SERVICE_NAME,
												CATEGORY_NAME,
												usageProtocol,
												new SNMPServiceException(
														errorCode)
			);
			retResult.addManagedObject(managedObject);
			return retResult;
		}
		//SNMP通信その2(必要な場合、GetNext)
		boolean needOtherRetrieval = judgeNeedOtherRetrieval(priorMibResponse);
		if (needOtherRetrieval) {
			try {
				// Here index 0 is the standard device description, 1 the standard printer serial
				// number and 2 the device type; getModelName and getSerialNumber depend on this
				// order.
				otherMibResponse = utilizedSnmp.getSilently(option,
						new String[] {OID_DEVICE_DESCR, OID_PRT_SERIAL_NUMBER, OID_DEVICE_TYPE},
						RetrievalMode.MULTI_NEXT_ONLY,
						20,
						6
				);
				if (logger.isDebugEnabled()) {
					logger.debug("Retrieved MIBResponse: otherMibResponse= " + otherMibResponse);
				}
			} catch (SnmpNetworkException sne) {
				// A failure of this second request discards the first response as well, returning
				// the same single NETWORK_ERROR object as the first failure path.
				logger.warn("Caught SnmpNetworkException while retrieving data.", sne);
				ManagedObject managedObject = new ManagedObject(
													StandardCategoryService.SERVICE_NAME,
													CATEGORY_NAME,
													usageProtocol,
													new SNMPServiceException(
															RNCCommonErrorCode.NETWORK_ERROR,
															sne
													)
				);
				retResult.addManagedObject(managedObject);
				return retResult;
			}
		}

		//結果情報の編集
		retResult.addManagedObject(
				getModelName(priorMibResponse, otherMibResponse, usageProtocol));
		// Network controller type, interface type and physical address are built from the first
		// response only, even when the second request was made.
		retResult.addManagedObject(
				getNetContType(priorMibResponse, usageProtocol));
		retResult.addManagedObject(
				getInterfaceType(priorMibResponse, usageProtocol));
		retResult.addManagedObject(
				getPhysAddr(priorMibResponse, usageProtocol));
		// On this path the ResultInfo always ends up with five ManagedObjects in this order,
		// whatever values they carry.
		retResult.addManagedObject(
				getSerialNumber(priorMibResponse, otherMibResponse, usageProtocol));

		//結果情報の返却
		return retResult;
	}

	/**
	 * 機器情報カテゴリ(情報取得対象としてのシリアル番号)の読み出し。
	 * @param priorMibResponse Response
	 * @param otherMibResponse Response
	 * @param usageProtocol int
	 * @return ManagedObject
	 */
	private ManagedObject getSerialNumber(MIBResponse priorMibResponse,
										  MIBResponse otherMibResponse,
										  int usageProtocol) {
		if (logger.isTraceEnabled()) {
			logger.trace("called getSerialNumber().");
		}
		// Stays null when neither source yields a byte array; the property then records
		// NO_SUITABLE_RESULT.
		byte[] serialNumberValue = null;
		Object objRicohSerialNumberValue = null;
		// Only the first instance of the fifth requested object is read; an SnmpWrapperException
		// leaves the value null and moves on to the fallback.
		try {
			objRicohSerialNumberValue =
				priorMibResponse.getMIBObject(4).getMIBInstance(0).getValue();
		} catch (SnmpWrapperException e) {
			//　取得しないので処理なし
		}
		// A byte array from the first response wins; any other type, or null, falls back to the
		// standard tables, but only if the second request was made.
		if (objRicohSerialNumberValue instanceof byte[]) {
			serialNumberValue = (byte[]) objRicohSerialNumberValue;
		} else if (otherMibResponse != null) {
			// Starts empty, so a failed lookup skips the loop below and identifierOfPrinter stays
			// -1.
			MIBInstance[] hrDeviceTypeInstances = new MIBInstance[0];
			try {
				hrDeviceTypeInstances = otherMibResponse.getMIBObject(2).getMIBInstances();
			} catch (SnmpWrapperException e) {
				//　取得しないので処理なし
			}
			// The > -1 test below treats any identifier of 0 or more as a match.
			int identifierOfPrinter = -1;
			for (int i = 0; i < hrDeviceTypeInstances.length; i++) {
				if (hrDeviceTypeInstances[i].getValue() instanceof int[]) {
					int[] currentValue = (int[]) hrDeviceTypeInstances[i].getValue();
					// An instance matches when its value is the ten-part OID 1.3.6.1.2.1.25.3.1.5,
					// compared element by element. For example, the value {1,3,6,1,2,1,25,3,1,5}
					// at identifier 1 gives identifierOfPrinter = 1, and the first match ends the
					// search.
					if (currentValue.length == 10
						&& currentValue[0] == 1
						&& currentValue[1] == 3
						&& currentValue[2] == 6
						&& currentValue[3] == 1
						&& currentValue[4] == 2
						&& currentValue[5] == 1
						&& currentValue[6] == 25
						&& currentValue[7] == 3
						&& currentValue[8] == 1
						&& currentValue[9] == 5) {
						identifierOfPrinter = hrDeviceTypeInstances[i].getIdentifier();
						break;
					}
				}
			}
			// The matched device identifier is the key into the serial-number instances, joining
			// the two tables on identifier.
			if (identifierOfPrinter > -1) {
				MIBInstance[] generalSerialNumberInstances = new MIBInstance[0];
				try {
					generalSerialNumberInstances =
						otherMibResponse.getMIBObject(1).getMIBInstances();
				} catch (SnmpWrapperException e) {
					//　取得しないので処理なし
				}
				// Only the first serial instance whose identifier equals the device one is
				// considered; if its value is not a byte array, the search still stops and the
				// value stays null.
				for (int i = 0; i < generalSerialNumberInstances.length; i++) {
					if (generalSerialNumberInstances[i].getIdentifier() == identifierOfPrinter) {
						if (generalSerialNumberInstances[i].getValue() instanceof byte[]) {
							serialNumberValue = (byte[]) generalSerialNumberInstances[i]
							                                                          .getValue();
						}
						break;
					}
				}
			}
		}
		// The lookup outcome goes on the property, while the ManagedObject's own status is SUCCESS
		// in both cases.
		RNCException error;
		if (serialNumberValue != null) {
			error = new SNMPServiceException(RNCCommonErrorCode.SUCCESS);
		} else {
			error = new SNMPServiceException(RNCCommonErrorCode.NO_SUITABLE_RESULT);
		}
		ManagedObject managedObject =
			new ManagedObject(StandardCategoryService.SERVICE_NAME,
					new StringBuilder(CATEGORY_NAME).append(".SerialNumber").toString(), //$NON-NLS-1$
					usageProtocol,
					new SNMPServiceException(RNCCommonErrorCode.SUCCESS));
		ManagedObjectElement element = new ManagedObjectElement();
		// Exactly one element with one property at index "0" is produced, carrying the raw bytes,
		// which may be null.
		ManagedProperty managedProperty = new ManagedProperty(
				"SerialNumber", "0", serialNumberValue, error); //$NON-NLS-1$ //$NON-NLS-2$
		element.addProperty(managedProperty);
		managedObject.addElement(element);
		return managedObject;
	}

	/**
	 * 機器情報カテゴリ(IT機器アドレス)の読み出し。
	 * @param priorMibResponse Response
	 * @param usageProtocol int
	 * @return ManagedObject
	 */
	private ManagedObject getPhysAddr(MIBResponse priorMibResponse, int usageProtocol) {
		if (logger.isTraceEnabled()) {
			logger.trace("called getPhysAddr().");
		}
		// The empty default means a failed read gives a ManagedObject with no elements rather than
		// an exception.
		MIBInstance[] physAddrInstances = new MIBInstance[0];
		try {
			physAddrInstances = priorMibResponse.getMIBObject(3).getMIBInstances();
		} catch (SnmpWrapperException e) {
			//　取得しないので処理なし
		}
		ManagedObject managedObject =
			new ManagedObject(StandardCategoryService.SERVICE_NAME,
					new StringBuilder(CATEGORY_NAME).append(".PhysAddr").toString(), //$NON-NLS-1$
					usageProtocol,
					new SNMPServiceException(RNCCommonErrorCode.SUCCESS));
		// Each interface instance yields one element keyed by its identifier as a decimal string,
		// so identifier 2 becomes "2".
		for (int i = 0; i < physAddrInstances.length; i++) {
			ManagedObjectElement element = new ManagedObjectElement();
			String identifier = String.valueOf(physAddrInstances[i].getIdentifier());
			// Values that are not byte arrays are reported as an empty string, still with SUCCESS;
			// byte arrays go through RNCUtility.toHexString with '-' as its separator argument.
			String value = ""; //$NON-NLS-1$
			if (physAddrInstances[i].getValue() instanceof byte[]) {
				byte[] binaryValue = (byte[]) physAddrInstances[i].getValue();
				value = RNCUtility.toHexString(binaryValue, '-');
			}
			ManagedProperty managedProperty = new ManagedProperty(
					"PhysAddr", identifier, value, //$NON-NLS-1$
					new SNMPServiceException(
					RNCCommonErrorCode.SUCCESS));
			element.addProperty(managedProperty);
			managedObject.addElement(element);
		}
		return managedObject;
	}

	/**
	 * 機器情報カテゴリ(IT機器種別(標準MIB))の読み出し。
	 * @param priorMibResponse MIBResponse
	 * @param usageProtocol int
	 * @return ManagedObject
	 */
	private ManagedObject getInterfaceType(MIBResponse priorMibResponse, int usageProtocol) {
		if (logger.isTraceEnabled()) {
			logger.trace("called getInterfaceType().");
		}
		// A read failure on the third requested object leaves this empty, so the result has no
		// elements.
		MIBInstance[] interfaceTypeInstances = new MIBInstance[0];
		try {
			interfaceTypeInstances = priorMibResponse.getMIBObject(2).getMIBInstances();
		} catch (SnmpWrapperException e) {
			//　取得しないので処理なし
		}
		ManagedObject managedObject =
			new ManagedObject(StandardCategoryService.SERVICE_NAME,
					new StringBuilder(CATEGORY_NAME).append(".InterfaceType").toString(), //$NON-NLS-1$
					usageProtocol,
					new SNMPServiceException(RNCCommonErrorCode.SUCCESS));
		for (int i = 0; i < interfaceTypeInstances.length; i++) {
			ManagedObjectElement element = new ManagedObjectElement();
			String identifier = String.valueOf(interfaceTypeInstances[i].getIdentifier());
			// The value is passed through unconverted, whatever type the SNMP layer returned, and
			// each property is marked SUCCESS.
			Object value = interfaceTypeInstances[i].getValue();
			ManagedProperty managedProperty =
				new ManagedProperty(
						"InterfaceType", identifier, value, //$NON-NLS-1$
						new SNMPServiceException(
						RNCCommonErrorCode.SUCCESS));
			element.addProperty(managedProperty);
			managedObject.addElement(element);
		}
		return managedObject;
	}

	/**
	 * 機器情報カテゴリ(IT機器種別(リコーMIB))の読み出し。
	 * @param priorMibResponse MIBResponse
	 * @param usageProtocol int
	 * @return ManagedObject
	 */
	private ManagedObject getNetContType(MIBResponse priorMibResponse, int usageProtocol) {
		if (logger.isTraceEnabled()) {
			logger.trace("called getNetContType().");
		}
		// Reads the second requested object, with the same empty-on-failure behavior as the
		// interface type reader.
		MIBInstance[] netContTypeInstances = new MIBInstance[0];
		try {
			netContTypeInstances = priorMibResponse.getMIBObject(1).getMIBInstances();
		} catch (SnmpWrapperException e) {
			//　取得しないので処理なし
		}
		ManagedObject managedObject =
				new ManagedObject(StandardCategoryService.SERVICE_NAME,
						new StringBuilder(CATEGORY_NAME).append(".NetContType").toString(), //$NON-NLS-1$
						usageProtocol,
						new SNMPServiceException(RNCCommonErrorCode.SUCCESS));
		// Unlike getPhysAddr, this loop does no type check: each instance yields one element whose
		// property holds the raw value under its identifier.
		for (int i = 0; i < netContTypeInstances.length; i++) {
			ManagedObjectElement element = new ManagedObjectElement();
			String identifier = String.valueOf(netContTypeInstances[i].getIdentifier());
			Object value = netContTypeInstances[i].getValue();
			ManagedProperty managedProperty =
				new ManagedProperty(
						"NetContType", identifier, value, //$NON-NLS-1$
						new SNMPServiceException(RNCCommonErrorCode.SUCCESS));
			element.addProperty(managedProperty);
			managedObject.addElement(element);
		}
		return managedObject;
	}

	/**
	 * 機器情報カテゴリ(機種名)の読み出し。
	 * @param priorMibResponse MIBResponse
	 * @param otherMibResponse MIBResponse
	 * @param usageProtocol int
	 * @return ManagedObject
	 */
	private ManagedObject getModelName(MIBResponse priorMibResponse,
									   MIBResponse otherMibResponse,
									   int usageProtocol) {
		if (logger.isTraceEnabled()) {
			logger.trace("called getModelName().");
		}
		// Null unless one of the two sources gives a byte array; null yields NO_SUITABLE_RESULT on
		// the property.
		byte[] modelNameValue = null;
		Object objRicohSysNameValue = null;
		// The preferred source is the first instance of the first requested object.
		try {
			objRicohSysNameValue = priorMibResponse.getMIBObject(0).getMIBInstance(0).getValue();
		} catch (SnmpWrapperException e) {
			//　取得しないので処理なし
		}
		if (objRicohSysNameValue instanceof byte[]) {
			modelNameValue = (byte[]) objRicohSysNameValue;
		} else if (otherMibResponse != null) {
			// The fallback takes the first instance of the device-description object, without
			// matching it to the printer row as getSerialNumber does.
			Object objHrDeviceDescrValue = null;
			try {
				objHrDeviceDescrValue =
					otherMibResponse.getMIBObject(0).getMIBInstance(0).getValue();
			} catch (SnmpWrapperException e) {
				//　取得しないので処理なし
			}
			if (objHrDeviceDescrValue instanceof byte[]) {
				modelNameValue = (byte[]) objHrDeviceDescrValue;
			}
		}
		// As in getSerialNumber, only the property's status shows whether a model name was found.
		RNCException error;
		if (modelNameValue != null) {
			error = new SNMPServiceException(RNCCommonErrorCode.SUCCESS);
		} else {
			error = new SNMPServiceException(RNCCommonErrorCode.NO_SUITABLE_RESULT);
		}
		ManagedObject managedObject =
			new ManagedObject(StandardCategoryService.SERVICE_NAME,
					new StringBuilder(CATEGORY_NAME).append(".ModelName").toString(), //$NON-NLS-1$
					usageProtocol,
					new SNMPServiceException(RNCCommonErrorCode.SUCCESS));
		ManagedObjectElement element = new ManagedObjectElement();
		ManagedProperty managedProperty = new ManagedProperty(
				"ModelName", "0", modelNameValue, error); //$NON-NLS-1$ //$NON-NLS-2$
		element.addProperty(managedProperty);
		managedObject.addElement(element);
		return managedObject;
	}

	/**
	 * 標準MIBによる追加の読み出しが必要かどうかを判定する。
	 * @param mibResponse Response
	 * @return 判定結果(boolean)
	 */
	private static boolean judgeNeedOtherRetrieval(MIBResponse mibResponse) {
		// On a successful response, any requested object that came back with zero instances
		// triggers the second request; objects whose lookup throws are skipped, not counted as
		// empty.
		if (mibResponse.getError().getErrorCode() == SnmpProtocolErrorCode.SUCCESS) {
			for (int i = 0; i < mibResponse.getMIBObjectSize(); i++) {
				try {
					if (mibResponse.getMIBObject(i).getMIBInstanceSize() == 0) {
						return true;
					}
				} catch (SnmpWrapperException e) {
					//　取得しないので処理なし
				}
			}
			// Each readable object had at least one instance, so the first response is taken as
			// complete.
			return false;
		} else if (mibResponse.getError().getErrorCode() == SnmpProtocolErrorCode.NO_SUCH_NAME) {
			// NO_SUCH_NAME also triggers the second request, so the standard OIDs are tried.
			return true;
		} else {
			// Any other code means no second request, and the builders work with the first
			// response alone.
			return false;
		}
	}
}
