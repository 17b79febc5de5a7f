/*
 * Reads the Ricoh-specific status values of one device over SNMP. These are scanner, copier and
 * fax alert training levels, groups and descriptions, plus MFP, energy, scan, fax, internet-fax
 * and copier status values. Seventeen property names and their seventeen OIDs go to
 * RetrieverSupport.getData in one call. The returned ResultInfo is passed back unchanged, so its
 * object order follows the order of the two arrays, and no MIB response is read back.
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

/**
 * デバイス情報(Ricoh固有)を取得するインテグレーションモジュール。
 */
public class RicohStatusRetriever implements CategoryRetriever {
    
    /** カテゴリー名 */
    public static final String CATEGORY_NAME = "IM.RicohStatus";
    
    /** OID */
    private static final String OID_SCN_ALERT_TRAINING_LEVEL         = "1.3.6.1.4.1.367.3.2.1.2.16.30.2.1.3.5";
    /**
     * Each of the alert groups lists scanner, copier and fax in the same order, and propertyNames
     * repeats that order, so a new OID must go into both arrays at the matching position.
     */
    private static final String OID_CPY_ALERT_TRAINING_LEVEL         = "1.3.6.1.4.1.367.3.2.1.2.23.4.2.1.3.3";
    private static final String OID_FAX_ALERT_TRAINING_LEVEL         = "1.3.6.1.4.1.367.3.2.1.2.22.4.2.1.3.4";
    private static final String OID_SCN_ALERT_GROUP                  = "1.3.6.1.4.1.367.3.2.1.2.16.30.2.1.4.5";
    private static final String OID_CPY_ALERT_GROUP                  = "1.3.6.1.4.1.367.3.2.1.2.23.4.2.1.4.3";
    private static final String OID_FAX_ALERT_GROUP                  = "1.3.6.1.4.1.367.3.2.1.2.22.4.2.1.4.4";
    private static final String OID_MFP_STAT_SUMMARY                 = "1.3.6.1.4.1.367.3.2.1.2.2.20";
    private static final String OID_ENERGY_STAT_CURRENT              = "1.3.6.1.4.1.367.3.2.1.2.17.2";
    private static final String OID_ENERGY_STAT_TYPE                 = "1.3.6.1.4.1.367.3.2.1.2.17.1.1.2";
    private static final String OID_SCAN_STAT_SUMMARY                = "1.3.6.1.4.1.367.3.2.1.2.2.18";
    private static final String OID_SCAN_STAT_SHARE                  = "1.3.6.1.4.1.367.3.2.1.2.2.11";
    private static final String OID_SCN_ALERT_DESCRIPTION            = "1.3.6.1.4.1.367.3.2.1.2.16.30.2.1.8.5";
    private static final String OID_FAX_STAT_SUMMARY                 = "1.3.6.1.4.1.367.3.2.1.2.2.21";
    private static final String OID_FAX_ALERT_DESCRIPTION            = "1.3.6.1.4.1.367.3.2.1.2.22.4.2.1.8.4";
    private static final String OID_ICFAX_STAT_SUMMARY               = "1.3.6.1.4.1.367.3.2.1.2.2.19";
    private static final String OID_COPY_STAT_SUMMARY                = "1.3.6.1.4.1.367.3.2.1.2.2.22";
    private static final String OID_CPY_ALERT_DESCRIPTION            = "1.3.6.1.4.1.367.3.2.1.2.23.4.2.1.8.3";
    
    private static RNCLogger logger = RNCLoggerFactory.getLogger(RicohStatusRetriever.class, "rncj_category");
    
    /** 情報取得サービス */
    private final RetrieverSupport retrieverSupport;
    
    /**
     * デフォルトコンストラクタ。
     * @throws RNCException 設定に失敗した場合
     */
    public RicohStatusRetriever() throws RNCException {
        super();
        // Only getData is used on this instance, so none of its response state is read back by
        // this class.
        retrieverSupport = new RetrieverSupport();
    }
    
    /** {@inheritDoc} */
    @Override
    public ResultInfo getObjects(SnmpProtocolOption option,
            TargetDeviceInfo targetDeviceInfo,
            int usageProtocol,
            StandardCategoryService categoryService) throws RNCException
    {
        // The four arguments are concatenated into the message only when trace is enabled, so the
        // call costs little otherwise.
        if (logger.isTraceEnabled()) {
            logger.trace("called getRicohStatus(). option= " + option
                    + ", targetDeviceInfo= " + targetDeviceInfo
                    + ", usageProtocol= " + usageProtocol
                    + ", categoryService= " + categoryService);
        }
        
        // Must stay index-aligned with parentOids, because result entry i is named
        // propertyNames[i]. Example: index 6 pairs MFPStatus with OID_MFP_STAT_SUMMARY, and index
        // 9 pairs ScnStatusSummary with OID_SCAN_STAT_SUMMARY. Adding an OID without its name, or
        // a name without its OID, misaligns every later pair.
        String[] propertyNames = {"PmDevScnAlertTrainingLevel", "PmDevCpyAlertTrainingLevel", "PmDevFaxAlertTrainingLevel"
                                , "PmDevScnAlertGroup", "PmDevCpyAlertGroup", "PmDevFaxAlertGroup"
                                , "MFPStatus", "EnergyStatusCurrent", "EnergyStatusType", "ScnStatusSummary", "ScanStatusShare", "PmDevScnAlertDescription"
                                , "FaxStatusSummary", "PmDevFaxAlertDescription", "ICFaxStatusSummary", "CpyStatusSummary", "PmDevCpyAlertDescription"
                                };

        // The order here is scanner, copier, fax for the alert rows, then the summary and
        // description OIDs, exactly mirroring propertyNames above.
        String[] parentOids = {OID_SCN_ALERT_TRAINING_LEVEL, OID_CPY_ALERT_TRAINING_LEVEL, OID_FAX_ALERT_TRAINING_LEVEL
                                , OID_SCN_ALERT_GROUP, OID_CPY_ALERT_GROUP, OID_FAX_ALERT_GROUP
                                , OID_MFP_STAT_SUMMARY, OID_ENERGY_STAT_CURRENT, OID_ENERGY_STAT_TYPE, OID_SCAN_STAT_SUMMARY, OID_SCAN_STAT_SHARE, OID_SCN_ALERT_DESCRIPTION
                                , OID_FAX_STAT_SUMMARY, OID_FAX_ALERT_DESCRIPTION, OID_ICFAX_STAT_SUMMARY, OID_COPY_STAT_SUMMARY, OID_CPY_ALERT_DESCRIPTION
                                };
        
        // -------------------------------------------------------------------------
        // SNMPで情報を取得する
        // -------------------------------------------------------------------------
        // The getData result is returned as is: there is no discontinued-error check and no
        // reordering, unlike the property retrievers.
        return retrieverSupport.getData(null, CATEGORY_NAME, propertyNames, parentOids,
                                    option, targetDeviceInfo, usageProtocol, 20, 2);
    }
}
