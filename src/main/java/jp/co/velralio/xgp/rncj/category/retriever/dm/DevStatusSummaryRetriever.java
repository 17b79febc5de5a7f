/*
 * Polls a device over SNMP for eighteen fixed alert, printer, scanner, fax, copier and
 * energy-state objects in one request, and turns the answer into six status bitmask objects for
 * the DM.DevStatusSummary category. getObjects sends the request through the UtilizedSnmp taken in
 * the constructor and stores the raw response in the category service's status summary cache under
 * the device address. A network failure or a discontinued-error code ends processing with a single
 * error entry. Otherwise six builder methods run in a fixed order, read answers by position in the
 * OID array, OR flag bits into a long and wrap it as one ManagedProperty. Small has... helpers
 * test values that several builders share, and isBitAsserted tests one bit of a source value.
 */
package jp.co.velralio.xgp.rncj.category.retriever.dm;

import java.util.Arrays;

import jp.co.velralio.xgp.rncj.category.StandardCategoryService;
import jp.co.velralio.xgp.rncj.category.cache.CachedResponse;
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
import jp.co.velralio.xgp.rncj.functional.common.FunctionalException;
import jp.co.velralio.xgp.rncj.network.snmp.RetrievalMode;
import jp.co.velralio.xgp.rncj.network.snmp.SnmpNetworkException;
import jp.co.velralio.xgp.rncj.network.snmp.UtilizedSnmp;
import jp.co.velralio.xgp.rncj.network.snmp.UtilizedSnmpFactory;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpProtocolOption;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpWrapperException;
import jp.co.velralio.xgp.rncj.protocol.snmp.response.MIBInstance;
import jp.co.velralio.xgp.rncj.protocol.snmp.response.MIBObject;
import jp.co.velralio.xgp.rncj.protocol.snmp.response.MIBResponse;

/**
 * DM.DevStatusSummary取得クラス
 *
 */
public class DevStatusSummaryRetriever implements CategoryRetriever {

    /** カテゴリ名 */
    public static final String CATEGORY_NAME = "DM.DevStatusSummary";

    /** OID:Alert Severity Level */
    private static final String OID_PRT_ALERT_SEVERITY_LEVEL =
        "1.3.6.1.2.1.43.18.1.1.2.1";

    /** OID:Alert Training Level */
    private static final String OID_PRT_ALERT_TRAINING_LEVEL =
        "1.3.6.1.2.1.43.18.1.1.3.1";

    /** OID:Alert Group */
    private static final String OID_PRT_ALERT_GROUP =
        "1.3.6.1.2.1.43.18.1.1.4.1";

    /** OID:SCN Alert Training Level */
    private static final String OID_SCN_ALERT_TRAINING_LEVEL =
        "1.3.6.1.4.1.367.3.2.1.2.16.30.2.1.3.5";

    /** OID:FAX Alert Training Level */
    private static final String OID_FAX_ALERT_TRAINING_LEVEL =
        "1.3.6.1.4.1.367.3.2.1.2.22.4.2.1.3.4";

    /** OID:CPY Alert Training Level */
    private static final String OID_CPY_ALERT_TRAINING_LEVEL =
        "1.3.6.1.4.1.367.3.2.1.2.23.4.2.1.3.3";

    /** OID:SCN Alert Group */
    private static final String OID_SCN_ALERT_GROUP =
        "1.3.6.1.4.1.367.3.2.1.2.16.30.2.1.4.5";

    /** OID:FAX Alert Group */
    private static final String OID_FAX_ALERT_GROUP =
        "1.3.6.1.4.1.367.3.2.1.2.22.4.2.1.4.4";

    /** OID:CPY Alert Group */
    private static final String OID_CPY_ALERT_GROUP =
        "1.3.6.1.4.1.367.3.2.1.2.23.4.2.1.4.3";

    /** OID:Printer Status */
    private static final String OID_PRINTER_STATUS =
        "1.3.6.1.2.1.25.3.5.1.1";

    /** OID:Printer Detected Error State */
    private static final String OID_PRINTER_DETECTED_ERROR_STATE =
        "1.3.6.1.2.1.25.3.5.1.2";

    /** OID:ScanStatShare */
    private static final String OID_SCAN_STAT_SHARE =
        "1.3.6.1.4.1.367.3.2.1.2.2.11";

    /** OID:ScanStatSummary */
    private static final String OID_SCAN_STAT_SUMMARY =
        "1.3.6.1.4.1.367.3.2.1.2.2.18";

    /** OID:ICFaxStatSummary */
    private static final String OID_ICFAX_STAT_SUMMARY =
        "1.3.6.1.4.1.367.3.2.1.2.2.19";

    /** OID:MFPStatSummary */
    private static final String OID_MFP_STAT_SUMMARY =
        "1.3.6.1.4.1.367.3.2.1.2.2.20";

    /** OID:FaxStatSummary */
    private static final String OID_FAX_STAT_SUMMARY =
        "1.3.6.1.4.1.367.3.2.1.2.2.21";

    /** OID:CopyStatSummary */
    private static final String OID_COPY_STAT_SUMMARY =
        "1.3.6.1.4.1.367.3.2.1.2.2.22";

    /** OID:EnergyStateMIB  Energy Saver Current State */
    private static final String OID_ENERGY_STAT_CURRENT =
        "1.3.6.1.4.1.367.3.2.1.2.17.2";

    /** ロガー */
    private static RNCLogger logger = RNCLoggerFactory.getLogger(
            DevStatusSummaryRetriever.class, "rncj_category");


    /**
     * SNMPライブラリ有効オブジェクト
     */
    private UtilizedSnmp utilizedSnmp;

    /**
     * コンストラクタ
     * @throws RNCException
     *            SNMPライブラリオブジェクトが構築できなかった場合発生
     */
    public DevStatusSummaryRetriever() throws RNCException {

        // The factory is the only source of the SNMP access object; when it fails, the constructor
        // throws, so no instance is created with utilizedSnmp left unset.
        try {
            this.utilizedSnmp = UtilizedSnmpFactory.getUtilizedSnmp();
        } catch (SnmpNetworkException sne) {
            logger.error("Could not get UtilizedSnmp instatnce.", sne);
            // The network exception is kept as the cause of a FunctionalException carrying
            // PROTOCOL_LIBRARY_NOT_FOUND, so callers see a missing-library code rather than a
            // network code.
            throw new FunctionalException(
                    RNCCommonErrorCode.PROTOCOL_LIBRARY_NOT_FOUND, sne);
        }
    }

    /**
     * DM.DevStatusSummary情報を取得する。
     * @param option SNMPプロトコルオプション
     * @param targetDeviceInfo 検索条件となったデバイス情報
     * @param usageProtocol 実際に利用したプロトコル
     * @param categoryService 該当設定カテゴリサービス
     * @return 設定カテゴリ取得結果格納オブジェクト
     * @throws RNCException SNMPライブラリからの例外内容を設定し、送出する
     */
    public ResultInfo getObjects(SnmpProtocolOption option,
                                 TargetDeviceInfo targetDeviceInfo,
                                 int usageProtocol,
                                 StandardCategoryService categoryService)
                              throws RNCException {
        // Trace Log
        if (logger.isTraceEnabled()) {
            // The concatenation sits inside the isTraceEnabled guard, so the four arguments'
            // toString calls run only when trace output is on.
            logger.trace("called getObjects()."
                         + " option= " + option
                         + ", targetDeviceInfo= " + targetDeviceInfo
                         + ", usageProtocol= " + usageProtocol
                         + ", categoryService= " + categoryService);
        }

        // One ResultInfo, named service name plus "." plus CATEGORY_NAME, collects every
        // ManagedObject this call produces; each return path below returns this same object,
        // holding either a single error entry, the six sub-results, or some sub-results followed
        // by an error entry.
        ResultInfo retResult = new ResultInfo(
                StandardCategoryService.SERVICE_NAME + "." + CATEGORY_NAME);
        // Stays null only until the request succeeds; the catch below returns on failure, so the
        // cache and the builders only ever receive a response that was actually returned.
        MIBResponse mibResponse = null;

        // Order matters: the builders rely on getMIBObject(index) matching the position in this
        // array, so 0 is alert severity, 1 to 8 the training-level and group objects, 9 printer
        // status, 10 detected error state, 11 scan share, 12 to 16 the scan, IC-FAX, MFP, fax and
        // copy summaries, and 17 the energy state. Inserting or moving an entry shifts every later
        // index, and the same list is cached beside the response.
        String[] oids = new String[] {
                OID_PRT_ALERT_SEVERITY_LEVEL,
                OID_PRT_ALERT_TRAINING_LEVEL,
                OID_PRT_ALERT_GROUP,
                OID_SCN_ALERT_TRAINING_LEVEL,
                OID_FAX_ALERT_TRAINING_LEVEL,
                OID_CPY_ALERT_TRAINING_LEVEL,
                OID_SCN_ALERT_GROUP,
                OID_FAX_ALERT_GROUP,
                OID_CPY_ALERT_GROUP,
                OID_PRINTER_STATUS,
                OID_PRINTER_DETECTED_ERROR_STATE,
                OID_SCAN_STAT_SHARE,
                OID_SCAN_STAT_SUMMARY,
                OID_ICFAX_STAT_SUMMARY,
                OID_MFP_STAT_SUMMARY,
                OID_FAX_STAT_SUMMARY,
                OID_COPY_STAT_SUMMARY,
                OID_ENERGY_STAT_CURRENT,
        };

        // Only SnmpNetworkException is turned into an error entry here; anything else thrown by
        // the request propagates out of getObjects.
        try {
            // All eighteen OIDs go out in one call with RetrievalMode.MULTI_NEXT_ONLY; the
            // builders expect one MIBObject per requested OID, each possibly with several
            // instances, which is why the alert-table checks loop over getMIBInstances().
            mibResponse = this.utilizedSnmp.getSilently(
                    option,
                    oids,
                    RetrievalMode.MULTI_NEXT_ONLY,
                    20,
                    1);

            if (logger.isDebugEnabled()) {
                // The whole response is printed only when debug output is on.
                logger.debug("Retrieved MIBResponse: " + mibResponse);
            }

        } catch (SnmpNetworkException sne) {
            // A network failure returns before the cache is written, so this call leaves the
            // status summary cache unchanged for the device.
            logger.warn("Caught SnmpNetworkException while retrieving data.",
                        sne);
            // The error entry uses the bare CATEGORY_NAME rather than one of the six sub-names, so
            // callers can tell a failure of the whole category from a single builder's result.
            ManagedObject managedObject = new ManagedObject(
                    StandardCategoryService.SERVICE_NAME,
                    CATEGORY_NAME,
                    usageProtocol,
                    new SNMPServiceException(
                            RNCCommonErrorCode.NETWORK_ERROR,
                            sne));
            retResult.addManagedObject(managedObject);
            // The result now holds exactly one entry, the NETWORK_ERROR one.
            return retResult;
        }

        // キャッシュに取得したデータを格納する
        categoryService.putStatusSummaryCache(
                targetDeviceInfo.getAddress(),
                new CachedResponse(Arrays.asList(oids), mibResponse));

        // 中断エラーチェック
        int errorCode = mibResponse.getError().getErrorCode();
        // The response was stored in the cache just above, even when it carries an error code;
        // RetrieverSupport decides which codes end processing, and in that case no builder runs.
        if (RetrieverSupport.hasDiscontinuedError(errorCode)) {
            if (logger.isInfoEnabled()) {
                logger.info("Discontinue processing data. errorCode: "
                        + errorCode);
            }
            // The SNMPServiceException is built from the device's raw error code rather than an
            // RNCCommonErrorCode constant, so the caller receives the code the response reported.
            ManagedObject managedObject = new ManagedObject(
                    StandardCategoryService.SERVICE_NAME,
                    CATEGORY_NAME,
                    usageProtocol,
                    new SNMPServiceException(errorCode));
            retResult.addManagedObject(managedObject);
            // Returning here keeps the builders away from a response that the error check has
            // rejected.
            return retResult;
        }

        // The six builders run in this order and each appends one ManagedObject. If one throws
        // SnmpWrapperException, entries added before it stay in retResult and the
        // UNIDENTIFIED_ERROR entry follows them, while later builders are skipped; for example a
        // failure in getPrinterStatusSummary leaves MFPStatus, SystemStatusSummary and the error
        // entry.
        try {
            // .mfpStatus (MFP相関ステータス)
            retResult.addManagedObject(
                    getMFPStatus(mibResponse, usageProtocol));

            // .SystemStatusSummary (システムサービス・サプライの状態サマリ)
            retResult.addManagedObject(
                    getSystemStatusSummary(mibResponse, usageProtocol));

            // .PrinterStatusSummary (プリンターステータス)
            retResult.addManagedObject(
                    getPrinterStatusSummary(mibResponse, usageProtocol));

            // .PmDevScnStatusStatus (スキャナステータス)
            retResult.addManagedObject(
                    getPmDevScnStatusStatus(mibResponse, usageProtocol));

            // .PmDevFaxStatusStatus (ファクスステータス)
            retResult.addManagedObject(
                    getPmDevFaxStatusStatus(mibResponse, usageProtocol));

            // .PmDevCpyStatusStatus (コピーステータス)
            retResult.addManagedObject(
                    getPmDevCpyStatusStatus(mibResponse, usageProtocol));

        } catch (SnmpWrapperException swe) {
            logger.warn("Caught SnmpWrapperException.", swe);
            // Like the other error paths, the entry carries CATEGORY_NAME alone and wraps the
            // SnmpWrapperException as its cause.
            ManagedObject managedObject = new ManagedObject(
                    StandardCategoryService.SERVICE_NAME,
                    CATEGORY_NAME,
                    usageProtocol,
                    new SNMPServiceException(
                            RNCCommonErrorCode.UNIDENTIFIED_ERROR,
                            swe));
            retResult.addManagedObject(managedObject);
            return retResult;
        }

        // Normal completion: six ManagedObjects in the order they were added above.
        return retResult;
    }

    /**
     * DM.DevStatusSummary.mfpStatus (MFP相関ステータス)を作成する。
     * @param mibResponse MFPStatSummaryの応答データ
     * @param usageProtocol 実際に利用したプロトコル
     * @return DM.DevStatusSummary.mfpStatus (MFP相関ステータス)を含んだ結果
     */
    private ManagedObject getMFPStatus(MIBResponse mibResponse, int usageProtocol) {

        // Trace Log
        if (logger.isTraceEnabled()) {
            logger.trace("called getMFPStatus().");
        }

        // プロトコル定数
        final long PM_MFP_STAT_NORMAL         = 0;             //正常
        // Source bits 0, 1 and 2 of the MFP summary land at result bits 3, 24 and 25; this builder
        // has no not-supported flag.
        final long PM_MFP_STAT_OTHER_ERROR    = 1<<3;          //その他エラー
        final long PM_MFP_STAT_PASSWORD_CRACK = 1<<24;         //パスワード解除状態
        final long PM_MFP_STAT_DOS_ATTACK     = 1<<25;         //DOS攻撃の状態

        // Starts at 0, so a device with no flags set reports 0.
        long statusBits = PM_MFP_STAT_NORMAL;

        // 取得結果からオブジェクトを取り出し、該当するビットに値を設定する
        Object objMfpStatusSummaryValue = null;
        // A missing object or instance makes the read throw; the exception is swallowed and the
        // value stays null, which fails the instanceof test below and leaves statusBits at 0.
        // Unlike the scanner, fax and copy builders, nothing marks the value as unsupported, so a
        // missing answer looks the same as a normal status.
        try {
            // Index 14 is OID_MFP_STAT_SUMMARY, and only its first instance is read.
            objMfpStatusSummaryValue = mibResponse
                               .getMIBObject(14).getMIBInstance(0).getValue();
        } catch (SnmpWrapperException swe) {
            // 何もしない
            // （MIBObjectが取得できなかった場合、初期値(全ての値が設定されない)
            //   で振る舞う）
        }

        // Only an Integer is decoded; a byte[], a Long or null is ignored in the same way as a
        // missing value.
        if (objMfpStatusSummaryValue instanceof Integer) {

            // Example: a summary value of 5 has bits 0 and 2 set, giving 8 | 33554432 = 33554440.
            int mfpStatusSummaryValue = (Integer) objMfpStatusSummaryValue;

            // 各判定
            if (isBitAsserted(mfpStatusSummaryValue, 0)) {
                statusBits |= PM_MFP_STAT_OTHER_ERROR;
            }

            if (isBitAsserted(mfpStatusSummaryValue, 1)) {
                statusBits |= PM_MFP_STAT_PASSWORD_CRACK;
            }

            if (isBitAsserted(mfpStatusSummaryValue, 2)) {
                statusBits |= PM_MFP_STAT_DOS_ATTACK;
            }
        }


        // 結果情報の作成
        ManagedObject managedObject = new ManagedObject(
                StandardCategoryService.SERVICE_NAME,
                CATEGORY_NAME + ".MFPStatus",
                usageProtocol,
                new SNMPServiceException(RNCCommonErrorCode.SUCCESS));

        ManagedObjectElement element = new ManagedObjectElement();
        // Each of the six builders passes "0" as the second argument, the long status as the value
        // and a SUCCESS status, even when the source value could not be read.
        ManagedProperty managedProperty = new ManagedProperty(
                "MFPStatus",
                "0",
                statusBits,
                new SNMPServiceException(RNCCommonErrorCode.SUCCESS));
        element.addProperty(managedProperty);
        managedObject.addElement(element);

        // The returned object holds one element with one property.
        return managedObject;
    }

    /**
     * DM.DevStatusSummary.systemStatusSummary (システムサービス・サプライの状態サマリ)を作成する。
     * @param mibResponse SystemStatusSummaryの応答データ
     * @param usageProtocol 実際に利用したプロトコル
     * @return DM.DevStatusSummary.systemStatusSummary (システムサービス・サプライの状態サマリ)を含んだ結果
     * @throws SnmpWrapperException OIDで取得したデータ内にエラの場合
     */
    private ManagedObject getSystemStatusSummary(MIBResponse mibResponse,
                          int usageProtocol) throws SnmpWrapperException {

        // Trace Log
        if (logger.isTraceEnabled()) {
            logger.trace("called getSystemStatusSummary().");
        }

        // プロトコル定数
        final long PM_DEV_STAT_SERVICECALL   = 1<<27;        //サービスコール時
        // Result bits 27 and 23 are the only flags; there is no not-supported bit, so an
        // unanswered alert table reads as 0.
        final long PM_DEV_STAT_MARKER_SUPPLY = 1<<23;        //サプライエラー(その他の消耗品の状態)
        final long PM_DEV_STAT_NORMAL        = 0;

        long statusBits = PM_DEV_STAT_NORMAL;

        // システムサービス(サービスコールの判定)
        // Alert Training Level (プリンター、スキャナ、ファクス、コピー)のインデックス
        final int[] SERVICECALL_INDEX = new int[] {1, 3, 4, 5};
        // A training-level value of 5 in any row of the four objects counts as a service call.
        final int PRT_AL_TRAINING_LEVEL_SERVICECALL = 5;

        // Each object is read without a try, so an SnmpWrapperException while fetching it
        // propagates to getObjects, which then skips this and all later sub-results.
        for (int i = 0; i < SERVICECALL_INDEX.length; i++) {
            MIBInstance[] mibInstances = mibResponse
                                    .getMIBObject(SERVICECALL_INDEX[i])
                                    .getMIBInstances();
            for (int j = 0; j < mibInstances.length; j++) {

                // Integer.valueOf(5).equals(...) is false for null or a non-Integer value, so a
                // missing or differently typed instance does not match.
                if (Integer.valueOf(
                        PRT_AL_TRAINING_LEVEL_SERVICECALL).equals(
                                mibInstances[j].getValue())) {
                    statusBits |= PM_DEV_STAT_SERVICECALL;
                    // break only leaves the inner loop; the outer loop still checks the remaining
                    // objects, which cannot change the result since OR-ing the same bit again has
                    // no effect.
                    break;
                }
            }
        }

        // サプライエラー(その他の消耗品の状態)
        // Alert Group (プリンター、スキャナ、ファクス、コピー)のインデックス
        final int[] SUPPLIES_INDEX = new int[] { 2, 6, 7, 8 };
        // 消耗品の交換
        final int PRT_AL_GROUP_SUPPLIES = 11;

        for (int i = 0; i < SUPPLIES_INDEX.length; i++) {
            MIBInstance[] mibInstances = mibResponse
                                    .getMIBObject(SUPPLIES_INDEX[i])
                                    .getMIBInstances();

            for (int j = 0; j < mibInstances.length; j++) {
                if (Integer.valueOf(
                        PRT_AL_GROUP_SUPPLIES).equals(
                                mibInstances[j].getValue())) {
                    // Example: one printer alert row with group 11 and one fax row with training
                    // level 5 give 134217728 | 8388608 = 142606336.
                    statusBits |= PM_DEV_STAT_MARKER_SUPPLY;
                    break;
                }
            }
        }


        // 結果情報の作成
        ManagedObject managedObject = new ManagedObject(
                StandardCategoryService.SERVICE_NAME,
                CATEGORY_NAME + ".SystemStatusSummary",
                usageProtocol,
                new SNMPServiceException(RNCCommonErrorCode.SUCCESS));

        ManagedObjectElement element = new ManagedObjectElement();
        ManagedProperty managedProperty = new ManagedProperty(
                "SystemStatusSummary",
                "0",
                statusBits,
                new SNMPServiceException(RNCCommonErrorCode.SUCCESS));
        element.addProperty(managedProperty);
        managedObject.addElement(element);

        return managedObject;
    }

    /**
     * DM.DevStatusSummary.printerStatusSummary (プリンターステータス)を作成する。
     * @param mibResponse PrinterStatusSummaryの応答データ
     * @param usageProtocol 実際に利用したプロトコル
     * @return DM.DevStatusSummary.printerStatusSummary (プリンターステータス)を含んだ結果
     * @throws SnmpWrapperException OIDで取得したデータ内にエラの場合
     */
    private ManagedObject getPrinterStatusSummary(MIBResponse mibResponse,
                          int usageProtocol) throws SnmpWrapperException {

        // Trace Log
        if (logger.isTraceEnabled()) {
            logger.trace("called getPrinterStatusSummary().");
        }
        // プロトコル定数
        final long PM_PRN_STAT_NOT_SUPPORT   = 2147483648L;  //不明(プロトコル未対応)   (1<<31)
        // The not-supported constant above is written as the long literal 2147483648L because the
        // int expression 1<<31 is negative and would widen to a long with all upper 32 bits set;
        // the other flags are int shifts below bit 31, so widening keeps their value.
        final long PM_PRN_STAT_TONEREMPTY    = 1<<3;          //トナーエンプティ
        final long PM_PRN_STAT_PAPERJAM      = 1<<2;          //ジャム
        final long PM_PRN_STAT_PAPEREMPTY    = 1<<1;          //給紙不可
        final long PM_PRN_STAT_COVEROPEN     = 1<<5;          //エンジン部カバーオープン
        final long PM_PRN_STAT_OTHER_ERROR   = 1<<4;          //エラー
        final long PM_PRN_STAT_OFFLINE       = 1<<0;          //オフライン
        final long PM_PRN_STAT_WARMUP        = 1<<7;          //ウォームアップ中
        final long PM_PRN_STAT_PRINTING      = 1<<22;         //印刷中
        final long PM_PRN_STAT_TONERLOW      = 1<<8;          //トナー少
        final long PM_PRN_STAT_PAPERLOW      = 1<<9;          //用紙少
        final long PM_PRN_STAT_OTHER_WARNING = 1<<10;         //警告
        final long PM_PRN_STAT_POWERSAVE     = 1<<23;         //PowerSaveモード中
        final long PM_PRN_STAT_NORMAL        = 0;             //正常

        // Each section below ORs its own flags, so the error-state, printer-status, alert and
        // energy checks combine freely.
        long statusBits = PM_PRN_STAT_NORMAL;

        // .hrPrinterDetectedErrorState (プリンターエラー状態)
        MIBObject mibPrinterStatusSummaryObject = mibResponse
                                                          .getMIBObject(10);

        // An object with no instances counts as not supported rather than normal and sets bit 31;
        // the else branch of the type check does the same for a value that is not a byte[].
        if (mibPrinterStatusSummaryObject.getMIBInstanceSize() > 0) {

            Object objPrinterStatusSummaryValue =
                                mibPrinterStatusSummaryObject
                                        .getMIBInstance(0).getValue();

            // The detected error state arrives as an octet string, and only its first byte is
            // decoded, so flags in later bytes never reach the result.
            if (objPrinterStatusSummaryValue instanceof byte[]) {

                // Masking with 0xff undoes byte sign extension: a first byte of 0x81 reads as -127
                // but becomes 129, so isBitAsserted sees bits 7 and 0 instead of a negative value
                // with every high bit set.
                int firstValue =
                    0xff & ((byte[]) objPrinterStatusSummaryValue)[0];

                // 各判定
                if (isBitAsserted(firstValue, 4)) {
                    // Here and below, bit positions count from the least significant bit of the
                    // first byte and are remapped 4→3, 2→2, 6→1, 3→5, 0→4, 1→0, 5→8 and 7→9. For
                    // example, a first byte of 0x50 (bits 6 and 4) gives 2 + 8 = 10.
                    statusBits |= PM_PRN_STAT_TONEREMPTY;
                }

                if (isBitAsserted(firstValue, 2)) {
                    statusBits |= PM_PRN_STAT_PAPERJAM;
                }

                if (isBitAsserted(firstValue, 6)) {
                    statusBits |= PM_PRN_STAT_PAPEREMPTY;
                }

                if (isBitAsserted(firstValue, 3)) {
                    statusBits |= PM_PRN_STAT_COVEROPEN;
                }

                if (isBitAsserted(firstValue, 0)) {
                    statusBits |= PM_PRN_STAT_OTHER_ERROR;
                }

                if (isBitAsserted(firstValue, 1)) {
                    statusBits |= PM_PRN_STAT_OFFLINE;
                }

                if (isBitAsserted(firstValue, 5)) {
                    statusBits |= PM_PRN_STAT_TONERLOW;
                }

                if (isBitAsserted(firstValue, 7)) {
                    statusBits |= PM_PRN_STAT_PAPERLOW;
                }

            } else {
                // オブジェクトの値が不正な場合
                statusBits |= PM_PRN_STAT_NOT_SUPPORT;
            }

        } else {
            // オブジェクトが取得されなかった場合
            statusBits |= PM_PRN_STAT_NOT_SUPPORT;
        }


        // .hrPrinterStatus (プリンターステータス)
        MIBObject mibHrPrinterStatusSummaryObject = mibResponse
                                                          .getMIBObject(9);

        // WarmUpの判定
        if (hasWarmUpStatusOfPrinter(mibHrPrinterStatusSummaryObject)) {
            // The printer-status checks do not depend on the error-state result above, so a device
            // marked not supported can still get the warm-up flag (bit 7) or the printing flag
            // (bit 22).
            statusBits |= PM_PRN_STAT_WARMUP;
        }

        // Printingの判定
        if (hasPrintingStatusOfPrinter(mibHrPrinterStatusSummaryObject)) {
            statusBits |= PM_PRN_STAT_PRINTING;
        }


        // .alertSeverityLevel (プリンター情報)
        MIBObject mibAlertSeverityLevelObject = mibResponse.getMIBObject(0);

        // OtherWarningの判定
        if (hasOtherWarningStatusOfPrinter(mibAlertSeverityLevelObject)) {
            // Any alert row with severity 4 sets bit 10, value 1024; see
            // hasOtherWarningStatusOfPrinter.
            statusBits |= PM_PRN_STAT_OTHER_WARNING;
        }


        // .PowerSaveState (PowerSave状態判定)
        MIBObject mibEnergyStatCurrentObject = mibResponse.getMIBObject(17);

        // The energy-state check is shared with the scanner, fax and copy builders, and each maps
        // it to bit 23, value 8388608.
        if (hasPowerSaveModeStatus(mibEnergyStatCurrentObject)) {
            statusBits |= PM_PRN_STAT_POWERSAVE;
        }


        // 結果情報の作成
        ManagedObject managedObject = new ManagedObject(
                StandardCategoryService.SERVICE_NAME,
                CATEGORY_NAME + ".PrinterStatusSummary",
                usageProtocol,
                new SNMPServiceException(RNCCommonErrorCode.SUCCESS));

        ManagedObjectElement element = new ManagedObjectElement();
        ManagedProperty managedProperty = new ManagedProperty(
                "PrinterStatusSummary",
                "0",
                statusBits,
                new SNMPServiceException(RNCCommonErrorCode.SUCCESS));
        // The property name matches the sub-name suffix added to CATEGORY_NAME above.
        element.addProperty(managedProperty);
        managedObject.addElement(element);

        return managedObject;
    }

    /**
     * DM.DevStatusSummary.pmDevScnStatusStatus (スキャナステータス)を作成する。
     * @param mibResponse PmDevScnStatusStatusの応答データ
     * @param usageProtocol 実際に利用したプロトコル
     * @return DM.DevStatusSummary.pmDevScnStatusStatus (スキャナステータス)を含んだ結果
     * @throws SnmpWrapperException OIDで取得したデータ内にエラの場合
     */
    private ManagedObject getPmDevScnStatusStatus(MIBResponse mibResponse,
                          int usageProtocol) throws SnmpWrapperException {

        // Trace Log
        if (logger.isTraceEnabled()) {
            logger.trace("called getPmDevScnStatusStatus().");
        }

        //プロトコル定数
        final long PM_SCN_STAT_NOT_SUPPORT     = 2147483648L;    //不明(プロトコル未対応)
        // Within bits 0 to 9 each tested source bit keeps its position in the result; bit 21 comes
        // from the share object, bit 23 from the energy state and bit 31 marks a missing or
        // non-Integer summary.
        final long PM_SCN_STAT_SERVICE_CALL    = 1<<6;           //サービスコール
        final long PM_SCN_STAT_POWEROFF        = 1<<7;           //電源オフ
        final long PM_SCN_STAT_ADF_JAM         = 1<<2;           //ADFの紙ジャム発生
        final long PM_SCN_STAT_ADF_COVEROPEN   = 1<<3;           //ADFのカバーオープン
        final long PM_SCN_STAT_USER_MAINT      = 1<<5;           //ユーザーメンテナンスエラー
        final long PM_SCN_STAT_OTHER_ERROR     = 1<<4;           //その他エラー発生
        final long PM_SCN_STAT_SCN_APL_BUSY    = 1<<8;           //リソース占有
        final long PM_SCN_STAT_SCN_RES_BUSY    = 1<<21;          //リソース占有
        final long PM_SCN_STAT_PAPER_ON_CGLASS = 1<<0;           //原稿のセット不備
        final long PM_SCN_STAT_ADF_LIFTUP      = 1<<1;           //ADFが開いている
        final long PM_SCN_STAT_OTHER_WARNING   = 1<<9;           //その他の警告
        final long PM_SCN_STAT_POWERSAVE       = 1<<23;          //PowerSave状態
        final long PM_SCN_STAT_NORMAL          = 0;              //正常

        long statusBits = PM_SCN_STAT_NORMAL;

        // .scanStatusSummary (サマリー情報)
        Object objScannerStatusSummaryValue = null;
        // A failed read is swallowed and leaves the value null, which reaches the else branch
        // below and sets the not-supported bit, unlike getMFPStatus, which reports 0.
        try {
            objScannerStatusSummaryValue = mibResponse
                               .getMIBObject(12).getMIBInstance(0).getValue();
        } catch (SnmpWrapperException swe) {
            // 何もしない
            // （MIBObjectが取得できなかった場合、初期値(全ての値が設定されない)
            //   で動作する）
        }

        // Example: a summary value of 0x41 (bits 6 and 0) gives 64 + 1 = 65. Source bits above 9
        // have no check, so 0x400 alone gives 0.
        if (objScannerStatusSummaryValue instanceof Integer) {

            int scannerStatusSummaryValue =
                    (Integer) objScannerStatusSummaryValue;

            // 各判定
            if (isBitAsserted(scannerStatusSummaryValue, 6)) {
                // Processing continues after the else branch, so a not-supported result can still
                // gain bits 21 and 23, for example 2147483648 + 8388608 = 2155872256.
                statusBits |= PM_SCN_STAT_SERVICE_CALL;
            }

            if (isBitAsserted(scannerStatusSummaryValue, 7)) {
                statusBits |= PM_SCN_STAT_POWEROFF;
            }

            if (isBitAsserted(scannerStatusSummaryValue, 2)) {
                statusBits |= PM_SCN_STAT_ADF_JAM;
            }

            if (isBitAsserted(scannerStatusSummaryValue, 3)) {
                statusBits |= PM_SCN_STAT_ADF_COVEROPEN;
            }

            if (isBitAsserted(scannerStatusSummaryValue, 5)) {
                statusBits |= PM_SCN_STAT_USER_MAINT;
            }

            if (isBitAsserted(scannerStatusSummaryValue, 4)) {
                statusBits |= PM_SCN_STAT_OTHER_ERROR;
            }

            if (isBitAsserted(scannerStatusSummaryValue, 8)) {
                statusBits |= PM_SCN_STAT_SCN_APL_BUSY;
            }

            if (isBitAsserted(scannerStatusSummaryValue, 0)) {
                statusBits |= PM_SCN_STAT_PAPER_ON_CGLASS;
            }

            if (isBitAsserted(scannerStatusSummaryValue, 1)) {
                statusBits |= PM_SCN_STAT_ADF_LIFTUP;
            }

            if (isBitAsserted(scannerStatusSummaryValue, 9)) {
                statusBits |= PM_SCN_STAT_OTHER_WARNING;
            }
        } else {
            // オブジェクトの値が不正な場合
            statusBits |= PM_SCN_STAT_NOT_SUPPORT;
        }

        // .scanStatusShare (リソースの共有可/不可)
        MIBObject mibScannerStatusObject = mibResponse
                                                          .getMIBObject(11);
        // Resource Busy の判定
        if (hasResourceBusyStatusOfScanner(mibScannerStatusObject)) {
            // hasResourceBusyStatusOfScanner reads index 11 and is also used by the fax and copy
            // builders, each setting its own bit 21 constant.
            statusBits |= PM_SCN_STAT_SCN_RES_BUSY;
        }


        // .PowerSaveState (PowerSave状態判定)
        MIBObject mibEnergyStatCurrentObject = mibResponse.getMIBObject(17);

        if (hasPowerSaveModeStatus(mibEnergyStatCurrentObject)) {
            statusBits |= PM_SCN_STAT_POWERSAVE;
        }


        // 結果情報の作成
        ManagedObject managedObject = new ManagedObject(
                StandardCategoryService.SERVICE_NAME,
                CATEGORY_NAME + ".PmDevScnStatusStatus",
                usageProtocol,
                new SNMPServiceException(RNCCommonErrorCode.SUCCESS));

        ManagedObjectElement element = new ManagedObjectElement();
        ManagedProperty managedProperty = new ManagedProperty(
                "PmDevScnStatusStatus",
                "0",
                statusBits,
                new SNMPServiceException(RNCCommonErrorCode.SUCCESS));
        element.addProperty(managedProperty);
        managedObject.addElement(element);

        return managedObject;
    }

    /**
     * DM.DevStatusSummary.pmDevFaxStatusStatus (ファクスステータス)を作成する。
     * @param mibResponse PmDevFaxStatusStatusの応答データ
     * @param usageProtocol 実際に利用したプロトコル
     * @return DM.DevStatusSummary.pmDevFaxStatusStatus (ファクスステータス)を含んだ結果
     * @throws SnmpWrapperException OIDで取得したデータ内にエラの場合
     */
    private ManagedObject getPmDevFaxStatusStatus(MIBResponse mibResponse,
                          int usageProtocol) throws SnmpWrapperException {

        // Trace Log
        if (logger.isTraceEnabled()) {
            logger.trace("called getPmDevFaxStatusStatus().");
        }

        // プロトコル定数
        final long PM_FAX_STAT_NOT_SUPPORT    = 2147483648L; //不明(プロトコル未対応)  (1<<31)
        // Result bits 0 to 13 carry summary flags, bit 21 the scan resource share, bit 23 power
        // save and bit 31 a missing summary.
        final long PM_FAX_STAT_SERVICECALL    = 1<<13;       //テクニカルサービスコール中
        final long PM_FAX_STAT_MAINTENANCE    = 1<<12;       //メンテナンスコール中
        final long PM_FAX_STAT_COMMU_ERR_FAX  = 1<<11;       //通信エラー
        final long PM_FAX_STAT_PAPERJAM_SCN   = 1<<8;        //原稿ジャム
        final long PM_FAX_STAT_COVEROPEN_SCN  = 1<<5;        //読取部カバーオープン
        final long PM_FAX_STAT_OTHER_ERROR    = 1<<4;        //その他エラー
        final long PM_FAX_STAT_FAX_APL_BUSY   = 1<<2;        //リソース占有
        final long PM_FAX_STAT_SCN_RES_BUSY   = 1<<21;       //リソース占有(スキャン系)
        final long PM_FAX_STAT_TONEREMPTY     = 1<<10;       //トナーエンプティ(プリンター機構トナーエンプティ)
        final long PM_FAX_STAT_PAPERJAM_PRN   = 1<<9;        //給紙エラー(プリンター機構紙詰まり)
        final long PM_FAX_STAT_PAPEREMPTY     = 1<<7;        //給紙不可(プリンター機構)
        final long PM_FAX_STAT_COVEROPEN_PRN  = 1<<6;        //プリンター機構カバーオープン
        final long PM_FAX_STAT_WARMUP         = 1<<3;        //ウォームアップ中
        final long PM_FAX_STAT_TONERLOW       = 1<<1;        //トナー少
        final long PM_FAX_STAT_OTHER_WARNING  = 1<<0;        //警告
        final long PM_FAX_STAT_POWERSAVE      = 1<<23;       //PowerSave
        final long PM_FAX_STAT_NORMAL         = 0;           //正常

        long statusBits = PM_FAX_STAT_NORMAL;

        // .faxStatusSummary (IC-FAX以外の情報) と .icFaxStatusSummary (IC-FAXの情報)
        Object objICFaxStatusSummaryValue = null;
        // Both summary values are read before any decision, each failure caught separately so one
        // missing object does not prevent use of the other.
        Object objNormalFaxStatusSummaryValue = null;
        try {
            objNormalFaxStatusSummaryValue = mibResponse
                                .getMIBObject(15).getMIBInstance(0).getValue();
        } catch (SnmpWrapperException swe) {
            // 何もしない
            // （MIBObjectが取得できなかった場合、初期値(全ての値が設定されない)
            //   で動作する）
        }

        // A failed IC-FAX read is logged at debug level, while a failed ordinary fax read above is
        // silent.
        try {
            objICFaxStatusSummaryValue = mibResponse
                                .getMIBObject(13).getMIBInstance(0).getValue();

        } catch (SnmpWrapperException swe) {
            if (logger.isDebugEnabled()) {
                logger.debug("Caught SnmpWrapperException.", swe);
            }
        }


        // The ordinary fax summary takes priority: the IC-FAX value is used only when this one is
        // missing or not an Integer, and the two are never merged.
        if (objNormalFaxStatusSummaryValue instanceof Integer) {

            // Each tested bit keeps its position.
            // For example, 0x801 (bits 11 and 0) gives 2048 + 1 = 2049.
            int normalFaxStatusValue = (Integer) objNormalFaxStatusSummaryValue;

            // 各判定
            if (isBitAsserted(normalFaxStatusValue, 13)) {
                statusBits |= PM_FAX_STAT_SERVICECALL;
            }

            if (isBitAsserted(normalFaxStatusValue, 12)) {
                statusBits |= PM_FAX_STAT_MAINTENANCE;
            }

            if (isBitAsserted(normalFaxStatusValue, 11)) {
                statusBits |= PM_FAX_STAT_COMMU_ERR_FAX;
            }

            if (isBitAsserted(normalFaxStatusValue, 8)) {
                statusBits |= PM_FAX_STAT_PAPERJAM_SCN;
            }

            if (isBitAsserted(normalFaxStatusValue, 5)) {
                statusBits |= PM_FAX_STAT_COVEROPEN_SCN;
            }

            if (isBitAsserted(normalFaxStatusValue, 4)) {
                statusBits |= PM_FAX_STAT_OTHER_ERROR;
            }

            if (isBitAsserted(normalFaxStatusValue, 2)) {
                statusBits |= PM_FAX_STAT_FAX_APL_BUSY;
            }

            if (isBitAsserted(normalFaxStatusValue, 10)) {
                statusBits |= PM_FAX_STAT_TONEREMPTY;
            }

            if (isBitAsserted(normalFaxStatusValue, 9)) {
                statusBits |= PM_FAX_STAT_PAPERJAM_PRN;
            }

            if (isBitAsserted(normalFaxStatusValue, 7)) {
                statusBits |= PM_FAX_STAT_PAPEREMPTY;
            }

            if (isBitAsserted(normalFaxStatusValue, 6)) {
                statusBits |= PM_FAX_STAT_COVEROPEN_PRN;
            }

            if (isBitAsserted(normalFaxStatusValue, 3)) {
                statusBits |= PM_FAX_STAT_WARMUP;
            }

            if (isBitAsserted(normalFaxStatusValue, 1)) {
                statusBits |= PM_FAX_STAT_TONERLOW;
            }

            if (isBitAsserted(normalFaxStatusValue, 0)) {
                statusBits |= PM_FAX_STAT_OTHER_WARNING;
            }

        } else if (objICFaxStatusSummaryValue instanceof Integer) {

            // IC-FAX source bits are remapped: 16→13, 14→11, 8→8, 7→5, 5→4, 9→10, 12→9, 6→7, 10→6,
            // 4→1 and 1→0. For example, 66048 (bits 16 and 9) gives 8192 + 1024 = 9216.
            int icFaxStatusValue = (Integer) objICFaxStatusSummaryValue;

            // 各判定
            if (isBitAsserted(icFaxStatusValue, 16)) {
                // In this branch source bits outside the remap list in the comment above set
                // nothing, so the IC-FAX flags reach fewer result bits than the ordinary summary.
                statusBits |= PM_FAX_STAT_SERVICECALL;
            }

            if (isBitAsserted(icFaxStatusValue, 14)) {
                statusBits |= PM_FAX_STAT_COMMU_ERR_FAX;
            }

            if (isBitAsserted(icFaxStatusValue, 8)) {
                statusBits |= PM_FAX_STAT_PAPERJAM_SCN;
            }

            if (isBitAsserted(icFaxStatusValue, 7)) {
                statusBits |= PM_FAX_STAT_COVEROPEN_SCN;
            }

            if (isBitAsserted(icFaxStatusValue, 5)) {
                statusBits |= PM_FAX_STAT_OTHER_ERROR;
            }

            if (isBitAsserted(icFaxStatusValue, 9)) {
                statusBits |= PM_FAX_STAT_TONEREMPTY;
            }

            if (isBitAsserted(icFaxStatusValue, 12)) {
                statusBits |= PM_FAX_STAT_PAPERJAM_PRN;
            }

            if (isBitAsserted(icFaxStatusValue, 6)) {
                statusBits |= PM_FAX_STAT_PAPEREMPTY;
            }

            if (isBitAsserted(icFaxStatusValue, 10)) {
                statusBits |= PM_FAX_STAT_COVEROPEN_PRN;
            }

            if (isBitAsserted(icFaxStatusValue, 4)) {
                statusBits |= PM_FAX_STAT_TONERLOW;
            }

            if (isBitAsserted(icFaxStatusValue, 1)) {
                statusBits |= PM_FAX_STAT_OTHER_WARNING;
            }

        } else {
            // オブジェクトの値が不正な場合
            statusBits |= PM_FAX_STAT_NOT_SUPPORT;
        }

        // .scanStatusShare (リソースの共有可/不可判定)
        MIBObject mibScannerStatusObject = mibResponse
                                                          .getMIBObject(11);
        // Resource Busy の判定
        if (hasResourceBusyStatusOfScanner(mibScannerStatusObject)) {
            // These two checks run whichever summary branch was taken, including the not-supported
            // one.
            statusBits |= PM_FAX_STAT_SCN_RES_BUSY;
        }


        // .PowerSaveState (PowerSave状態判定)
        MIBObject mibEnergyStatCurrentObject = mibResponse.getMIBObject(17);

        if (hasPowerSaveModeStatus(mibEnergyStatCurrentObject)) {
            statusBits |= PM_FAX_STAT_POWERSAVE;
        }


        // 結果情報の作成
        ManagedObject managedObject = new ManagedObject(
                StandardCategoryService.SERVICE_NAME,
                CATEGORY_NAME + ".PmDevFaxStatusStatus",
                usageProtocol,
                new SNMPServiceException(RNCCommonErrorCode.SUCCESS));

        ManagedObjectElement element = new ManagedObjectElement();
        ManagedProperty managedProperty = new ManagedProperty(
                "PmDevFaxStatusStatus",
                "0",
                statusBits,
                new SNMPServiceException(RNCCommonErrorCode.SUCCESS));
        element.addProperty(managedProperty);
        managedObject.addElement(element);

        return managedObject;
    }

    /**
     * DM.DevStatusSummary.pmDevCpyStatusStatus (コピーステータス)を作成する。
     * @param mibResponse pmDevCpyStatusStatusの応答データ
     * @param usageProtocol 実際に利用したプロトコル
     * @return DM.DevStatusSummary.pmDevCpyStatusStatus (コピーステータス)を含んだ結果
     * @throws SnmpWrapperException OIDで取得したデータ内にエラの場合
     */
    private ManagedObject getPmDevCpyStatusStatus(MIBResponse mibResponse,
                          int usageProtocol) throws SnmpWrapperException {

        // Trace Log
        if (logger.isTraceEnabled()) {
            logger.trace("called getPmDevCpyStatusStatus().");
        }

        // プロトコル定数
        final long PM_CPY_STAT_NOT_SUPPORT    = 2147483648L;    //不明(プロトコル未対応)    (1<<31)
        // The copier summary is read from index 16; source bits 0 to 4 and 6 to 11 set result
        // flags at their own positions.
        final long PM_CPY_STAT_SERVICECALL    = 1<<11;          //サービスコール
        final long PM_CPY_STAT_TONEREMPTY     = 1<<10;          //トナーエンプティ(プリンター機構トナーエンプティ)
        final long PM_CPY_STAT_PAPERJAM_PRN   = 1<<9;           //給紙エラー(プリンター機構紙詰まり)
        final long PM_CPY_STAT_PAPERJAM_SCN   = 1<<8;           //原稿ジャム
        final long PM_CPY_STAT_PAPEREMPTY     = 1<<7;           //給紙不可(プリンター機構)
        final long PM_CPY_STAT_COVEROPEN_PRN  = 1<<6;           //カバーオープン
        final long PM_CPY_STAT_OTHER_ERROR    = 1<<4;           //その他エラー
        final long PM_CPY_STAT_WARMUP         = 1<<3;           //ウォームアップ中(プリンタ機構ウォームアップ中)
        final long PM_CPY_STAT_CPY_APL_BUSY   = 1<<2;           //リソース占有
        final long PM_CPY_STAT_SCN_RES_BUSY   = 1<<21;          //リソース占有(スキャン系)
        final long PM_CPY_STAT_TONERLOW       = 1<<1;           //トナー少
        final long PM_CPY_STAT_OTHER_WARNING  = 1<<0;           //警告
        final long PM_CPY_STAT_POWERSAVE      = 1<<23;          //PowerSave
        final long PM_CPY_STAT_NORMAL         = 0;              //正常

        long statusBits = PM_CPY_STAT_NORMAL;
        // copierStatus (コピーステータス)

        Object objCopierStatusSummaryValue = null;
        // A failed read is swallowed, leaving null, which sets the not-supported bit in the else
        // branch below.
        try {
            objCopierStatusSummaryValue = mibResponse
                                  .getMIBObject(16).getMIBInstance(0).getValue();
        } catch (SnmpWrapperException swe) {
            // 何もしない
            // （MIBObjectが取得できなかった場合、初期値(全ての値が設定されない)
            //   で動作する）
        }

        // Example: a summary value of 0xC03 (bits 11, 10, 1 and 0) gives 2048 + 1024 + 2 + 1 =
        // 3075.
        if (objCopierStatusSummaryValue instanceof Integer) {

            int copierStatusValue = (Integer) objCopierStatusSummaryValue;

            // 各判定
            if (isBitAsserted(copierStatusValue, 11)) {
                statusBits |= PM_CPY_STAT_SERVICECALL;
            }

            if (isBitAsserted(copierStatusValue, 10)) {
                statusBits |= PM_CPY_STAT_TONEREMPTY;
            }

            if (isBitAsserted(copierStatusValue, 9)) {
                statusBits |= PM_CPY_STAT_PAPERJAM_PRN;
            }

            if (isBitAsserted(copierStatusValue, 8)) {
                statusBits |= PM_CPY_STAT_PAPERJAM_SCN;
            }

            if (isBitAsserted(copierStatusValue, 7)) {
                statusBits |= PM_CPY_STAT_PAPEREMPTY;
            }

            if (isBitAsserted(copierStatusValue, 6)) {
                statusBits |= PM_CPY_STAT_COVEROPEN_PRN;
            }

            if (isBitAsserted(copierStatusValue, 5)) {
                statusBits |= PM_CPY_STAT_COVEROPEN_PRN;
            }

            if (isBitAsserted(copierStatusValue, 4)) {
                statusBits |= PM_CPY_STAT_OTHER_ERROR;
            }

            if (isBitAsserted(copierStatusValue, 3)) {
                statusBits |= PM_CPY_STAT_WARMUP;
            }

            if (isBitAsserted(copierStatusValue, 2)) {
                statusBits |= PM_CPY_STAT_CPY_APL_BUSY;
            }

            if (isBitAsserted(copierStatusValue, 1)) {
                statusBits |= PM_CPY_STAT_TONERLOW;
            }

            if (isBitAsserted(copierStatusValue, 0)) {
                statusBits |= PM_CPY_STAT_OTHER_WARNING;
            }

        } else {
            // オブジェクトの値が不正な場合
            statusBits |= PM_CPY_STAT_NOT_SUPPORT;
        }

        // .scanStatusShare (リソースの共有可/不可判定)
        MIBObject mibScannerStatusObject = mibResponse
                                                          .getMIBObject(11);
        // Resource Busy の判定
        if (hasResourceBusyStatusOfScanner(mibScannerStatusObject)) {
            // As in the scanner and fax builders, the shared scan-resource and power-save checks
            // run after the summary, so bit 31 may be combined with bits 21 and 23.
            statusBits |= PM_CPY_STAT_SCN_RES_BUSY;
        }


        // .PowerSaveState (PowerSave状態判定)
        MIBObject mibEnergyStatCurrentObject = mibResponse.getMIBObject(17);

        if (hasPowerSaveModeStatus(mibEnergyStatCurrentObject)) {
            statusBits |= PM_CPY_STAT_POWERSAVE;
        }


        // 結果情報の作成
        ManagedObject managedObject = new ManagedObject(
                StandardCategoryService.SERVICE_NAME,
                CATEGORY_NAME + ".PmDevCpyStatusStatus",
                usageProtocol,
                new SNMPServiceException(RNCCommonErrorCode.SUCCESS));

        ManagedObjectElement element = new ManagedObjectElement();
        ManagedProperty managedProperty = new ManagedProperty(
                "PmDevCpyStatusStatus",
                "0",
                statusBits,
                new SNMPServiceException(RNCCommonErrorCode.SUCCESS));
        element.addProperty(managedProperty);
        managedObject.addElement(element);

        return managedObject;
    }

    /**
     * DM.DevStatusSummary WarmUpの判定
     * @param mibPrinterStatusObject PrinterStatusの応答データ
     * @return True:WarmUp中、false:WarmUp中以外
     * @throws SnmpWrapperException OIDで取得したデータ内にエラの場合
     */
    private boolean hasWarmUpStatusOfPrinter(MIBObject mibPrinterStatusObject)
                                          throws SnmpWrapperException {

        // Only the first instance is read; an object with no instances gives false instead of an
        // exception from getMIBInstance.
        if (mibPrinterStatusObject.getMIBInstanceSize() > 0) {
            Object objPrinterStatusValue =
                                mibPrinterStatusObject
                                        .getMIBInstance(0).getValue();
            // Value 5 is the warm-up value; equals is false for a non-Integer, so a Long 5 would
            // not count.
            final Integer PRINTER_STATUS_WARM_UP = 5;
            if (PRINTER_STATUS_WARM_UP.equals(objPrinterStatusValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * DM.DevStatusSummary Printing状態の判定
     * @param mibPrinterStatusObject PrinterStatusの応答データ
     * @return True:Printing中、false:Printing中以外
     * @throws SnmpWrapperException OIDで取得したデータ内にエラの場合
     */
    private boolean hasPrintingStatusOfPrinter(MIBObject mibPrinterStatusObject)
                                          throws SnmpWrapperException {

        // Shares the read pattern of hasWarmUpStatusOfPrinter on the same object; since one value
        // cannot be both 4 and 5, at most one of the warm-up and printing flags is set.
        if (mibPrinterStatusObject.getMIBInstanceSize() > 0) {
            Object objPrinterStatusValue =
                                mibPrinterStatusObject
                                        .getMIBInstance(0).getValue();
            final Integer PRINTER_STATUS_PRINTING = 4;
            if (PRINTER_STATUS_PRINTING.equals(objPrinterStatusValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * DM.DevStatusSummary OtherWarning状態の判定
     * @param mibAlertSeverityLevelObject AlertSeverityLevelの応答データ
     * @return True:OtherWarning状態中、false:OtherWarning状態中以外
     */
    private boolean hasOtherWarningStatusOfPrinter(
                            MIBObject mibAlertSeverityLevelObject) {

        // Every instance is examined and the first severity value equal to 4 ends the search; an
        // object with no instances gives false. Instances are taken as an array rather than
        // through getMIBInstance, and no SnmpWrapperException is declared.
        MIBInstance[] mibInstances = mibAlertSeverityLevelObject
                                                      .getMIBInstances();
        for (int i = 0; i < mibInstances.length; i++) {

            Object objAlertSeverityLevelValue = mibInstances[i]
                                                  .getValue();

            // The constant is created on each pass, but equals compares values, so the result is
            // the same as a single shared constant.
            final Integer PRINTER_STATUS_WARNING = 4;
            if (PRINTER_STATUS_WARNING.equals(objAlertSeverityLevelValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * DM.DevStatusSummary ResourceBusy状態の判定
     * @param mibScannerStatusObject ScanStatShareの応答データ
     * @return True:ResourceBusy状態中、false:ResourceBusy状態中以外
     * @throws SnmpWrapperException OIDで取得したデータ内にエラの場合
     */
    private boolean hasResourceBusyStatusOfScanner(
            MIBObject mibScannerStatusObject) throws SnmpWrapperException {

        // Value 2 in the first instance counts as not shareable, meaning busy; any other value, a
        // non-Integer or no instance at all gives false.
        if (mibScannerStatusObject.getMIBInstanceSize() > 0) {
            Object objScanStatShareValue =
                                mibScannerStatusObject
                                        .getMIBInstance(0).getValue();

            final Integer STATUS_NOT_SHAREABLE = 2;
            if (STATUS_NOT_SHAREABLE.equals(objScanStatShareValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * DM.DevStatusSummary PowerSave状態の判定
     * @param mibEnergyStatCurrentObject EnergyStatCurrentの応答データ
     * @return True:PowerSave状態中、false:PowerSave状態中以外
     * @throws SnmpWrapperException OIDで取得したデータ内にエラの場合
     */
    private boolean hasPowerSaveModeStatus(
            MIBObject mibEnergyStatCurrentObject) throws SnmpWrapperException {

        // Any Integer above 1 counts as power save: 0 and 1 give false, 2 or more give true, and a
        // non-Integer or an empty object gives false.
        if (mibEnergyStatCurrentObject.getMIBInstanceSize() > 0) {
            Object objEnergyStatCurrentValue =
                                mibEnergyStatCurrentObject
                                        .getMIBInstance(0).getValue();

            if (objEnergyStatCurrentValue instanceof Integer) {
                if (((Integer) objEnergyStatCurrentValue).intValue() > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * ビットのオン・オフを判定
     * @param binary 判定対象の値
     * @param bit 指定ビットのオフセット
     * @return True:該当ビット=1、false:該当ビット≠1
     */
    private static boolean isBitAsserted(long binary, int bit) {
        // The unsigned shift moves the tested bit to position 0 and & 1 isolates it: for 0x50 and
        // bit 4, 0x50 >>> 4 is 5 and 5 & 1 is 1, so the result is true. An int argument widens to
        // long with sign extension, so a negative int reads as 1 above bit 31, which no caller
        // tests since the offsets used run from 0 to 16.
        if ((binary >>> bit & 1) == 1) {
            return true;
        }
        return false;
    }
}
