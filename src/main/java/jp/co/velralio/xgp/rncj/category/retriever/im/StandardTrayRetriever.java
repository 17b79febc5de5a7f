/*
 * Retrieves the standard input-tray and output-tray properties of a device over SNMP. getObjects
 * builds eleven property names and their OIDs as parallel arrays and returns the result of a
 * single RetrieverSupport.getData call unchanged. Unlike the status category, it does not read or
 * rework the raw response.
 */
package jp.co.velralio.xgp.rncj.category.retriever.im;

import jp.co.velralio.xgp.rncj.category.StandardCategoryService;
import jp.co.velralio.xgp.rncj.category.retriever.CategoryRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.RetrieverSupport;
import jp.co.velralio.xgp.rncj.common.RNCException;
import jp.co.velralio.xgp.rncj.common.ResultInfo;
import jp.co.velralio.xgp.rncj.common.TargetDeviceInfo;
import jp.co.velralio.xgp.rncj.common.log.RNCLogger;
import jp.co.velralio.xgp.rncj.common.log.RNCLoggerFactory;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpProtocolOption;

public class StandardTrayRetriever implements CategoryRetriever {

	/** カテゴリ名 */
	public static final String CATEGORY_NAME = "IM.StandardTray";

	/** OID：入力トレイの現在レベル */
	private static final String OID_INPUT_CURRENT_LEVEL = "1.3.6.1.2.1.43.8.2.1.10.1";
	/** OID：入力トレイの現在ステータス */
	private static final String OID_INPUT_STATUS = "1.3.6.1.2.1.43.8.2.1.11.1";
	/** OID：給紙台の容量 */
	private static final String OID_INPUT_MAX_CAPACITY = "1.3.6.1.2.1.43.8.2.1.9.1";
	/** OID：給紙台の名前 */
	private static final String OID_INPUT_NAME = "1.3.6.1.2.1.43.8.2.1.13.1";
	/** OID：入力トレイの媒体寸法（搬送方向） */
	private static final String OID_INPUT_MEDIA_DIM_FEED = "1.3.6.1.2.1.43.8.2.1.4.1";
	/** OID：入力トレイの媒体寸法（搬送方向と垂直方向） */
	private static final String OID_INPUT_MEDIA_DIM_X_FEED = "1.3.6.1.2.1.43.8.2.1.5.1";
	/** OID：入力トレイの寸法単位 */
	private static final String OID_INPUT_DIM_UNIT = "1.3.6.1.2.1.43.8.2.1.3.1";
	/** OID：排紙台の残量 */
	private static final String OID_OUTPUT_REMAINING_CAPACITY = "1.3.6.1.2.1.43.9.2.1.5.1";
	/** OID：排紙台の容量 */
	private static final String OID_OUTPUT_MAX_CAPACITY = "1.3.6.1.2.1.43.9.2.1.4.1";
	/** OID：排紙台のステータス */
	private static final String OID_OUTPUT_STATUS = "1.3.6.1.2.1.43.9.2.1.6.1";
	/** OID：排紙台の名前 */
	private static final String OID_OUTPUT_NAME = "1.3.6.1.2.1.43.9.2.1.7.1";

	/** ロガー */
	private static RNCLogger logger = RNCLoggerFactory.getLogger(StandardTrayRetriever.class,
			"rncj_category");

	/** 取得データのフォーマッタ */
	private final RetrieverSupport retrieverSupport;

	/**
	 * コンストラクタ
	 * @throws RNCException 外部ライブラリの呼出しに失敗時にスローする。
	 */
	public StandardTrayRetriever() throws RNCException {
		// Each retriever creates its own helper. The constructor declares RNCException for the
		// case where creating that helper fails.
		retrieverSupport = new RetrieverSupport();
	}

	/**
	 * 情報の取得
	 * 
	 * @param option            SNMPプロトコルオプション
	 * @param targetDeviceInfo  対象デバイス情報
	 * @param usageProtocol     使用プロトコル
	 * @param categoryService   カテゴリサービス
	 * @return 取得結果
	 * @throws  RNCException 外部ライブラリの呼出しに失敗時にスローする。
	 */
	@Override
	public ResultInfo getObjects(SnmpProtocolOption option, TargetDeviceInfo targetDeviceInfo, int usageProtocol,
			StandardCategoryService categoryService) throws RNCException {
		// The guard avoids concatenating the argument strings unless trace logging is on.
		if (logger.isTraceEnabled()) {
			logger.trace("called getStandardTray(). option= " + option + ", targetDeviceInfo= " + targetDeviceInfo
					+ ", usageProtocol= " + usageProtocol + ", categoryService= " + categoryService);
		}
		// Input-tray names take indices 0 to 6 and output-tray names 7 to 10. Each name must stay
		// at the same index as its OID in oidList.
		String[] propList = { "InputTrayCurrentLevel", "InputTrayStatus", "InputTrayCapacity", "PmDevInTrayName",
				"PmDevInTrayFeedSize", "PmDevInTrayXFeedSize", "PmDevIntrayDimUnit", "OutputTrayRemaining",
				"OutputTrayCapacity", "OutputTrayStatus", "PmDevOutTrayName" };
		// Eleven OIDs in the same order as propList. Reordering one array without the other would
		// attach values to the wrong property names.
		String[] oidList = { OID_INPUT_CURRENT_LEVEL, OID_INPUT_STATUS, OID_INPUT_MAX_CAPACITY, OID_INPUT_NAME,
				OID_INPUT_MEDIA_DIM_FEED, OID_INPUT_MEDIA_DIM_X_FEED, OID_INPUT_DIM_UNIT, OID_OUTPUT_REMAINING_CAPACITY,
				OID_OUTPUT_MAX_CAPACITY, OID_OUTPUT_STATUS, OID_OUTPUT_NAME };
		// The first argument is null and 20 and 3 are passed through as given, the same call shape
		// the status category uses with 6. No response check is done here, so any error handling
		// is whatever getData puts into the returned ResultInfo.
		return retrieverSupport.getData(null, CATEGORY_NAME, propList, oidList, option, targetDeviceInfo, usageProtocol,
				20, 3);
	}
}
