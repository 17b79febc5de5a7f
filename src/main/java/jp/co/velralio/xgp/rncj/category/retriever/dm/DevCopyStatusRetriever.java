/*
 * Reads the copy alerts of a device over SNMP for the category DM.DevCopyStatus. Each getObjects
 * call optionally traces its arguments and builds two parallel arrays: six property names and six
 * OIDs in matching order. It passes them to RetrieverSupport.getData together with the category
 * name and fixed bulk-request limits of 20 bindings and 4 repetitions, and returns that result.
 * Nothing is stored between calls: the arrays are rebuilt each time, and the fields are constants,
 * a shared logger and the per-instance helper.
 */
package jp.co.velralio.xgp.rncj.category.retriever.dm;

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
 * カテゴリ:DM.DevCopyStatusの情報を取得するretrieverです。
 *
 * 【caution】
 * 複数機種に対応するPMCj機能では機種依存を解消する必要がある。
 * そのための修正箇所を"caution"として記載しています。
 * 初期状態のコードに修正を加えるかは任意ですが、
 * 修正を行う場合は修正箇所をコピーするなどして作業してください。
 * 
 */
public class DevCopyStatusRetriever implements CategoryRetriever {
    /**
     * The five alert OIDs below share one prefix and differ only in the component before the
     * trailing 3; each sits at the same index in parentOids as its property in propertyNames, here
     * PmDevCpyAlertCode at index 0.
     */
    private static final String OID_CPY_ALERT_CODE =
        "1.3.6.1.4.1.367.3.2.1.2.23.4.2.1.7.3"; //$NON-NLS-1$

    /**
     * Index 1 in parentOids, matching PmDevCpyAlertDescription.
     */
    private static final String OID_CPY_ALERT_DESCRIPTION =
        "1.3.6.1.4.1.367.3.2.1.2.23.4.2.1.8.3"; //$NON-NLS-1$

    /**
     * Index 2, matching PmDevCpyAlertSeverityLevel.
     */
    private static final String OID_CPY_ALERT_SEVERITY_LEVEL =
        "1.3.6.1.4.1.367.3.2.1.2.23.4.2.1.2.3"; //$NON-NLS-1$

    /**
     * Index 3, matching PmDevCpyAlertTrainingLevel.
     */
    private static final String OID_CPY_ALERT_TRAINING_LEVEL =
        "1.3.6.1.4.1.367.3.2.1.2.23.4.2.1.3.3"; //$NON-NLS-1$

    /**
     * Index 4, matching PmDevCpyAlertGroup.
     */
    private static final String OID_CPY_ALERT_GROUP =
        "1.3.6.1.4.1.367.3.2.1.2.23.4.2.1.4.3"; //$NON-NLS-1$

    /**
     * The same string appears in the fax and scan retrievers; here it fills index 5, alongside
     * PmDevCpyStatusAvail, so adding or removing it means changing both arrays together.
     */
    private static final String OID_SCAN_STAT_SHARE =
        "1.3.6.1.4.1.367.3.2.1.2.2.11"; //$NON-NLS-1$
    
    /** カテゴリ名 */
    public static final String CATEGORY_NAME;

    static {
        // Because the field is set in a static initializer, it is not a compile-time constant, so
        // other classes read it at run time instead of copying the literal. It is the category key
        // passed to getData.
        CATEGORY_NAME = "DM.DevCopyStatus"; //$NON-NLS-1$
    }

    /**
     * Static, so one logger serves every instance; it is obtained for this class under the log
     * name "rncj_category", and only its trace level is used here.
     */
    private static RNCLogger logger =
        RNCLoggerFactory.getLogger(DevCopyStatusRetriever.class, "rncj_category"); //$NON-NLS-1$

    /**
     * Created with each instance; getObjects hands all SNMP retrieval to it and adds no handling
     * of its own around the call.
     */
    private final RetrieverSupport retrieverSupport = new RetrieverSupport();

    /**
     * コンストラクタ。
     * @throws RNCException RNCException
     */
    public DevCopyStatusRetriever() throws RNCException {
    }

    /**
     * カテゴリ(DeviceCopyStatus)の情報をSNMPを使って取得します。
     * @param option SNMPv1/v3共通のオプション情報
     * @param targetDeviceInfo 取得対象のデバイス情報
     * @param usageProtocol 使用するプロトコルKEY
     * @param categoryService 標準カテゴリ取得Serviceクラス
     * @return 情報オブジェクト
     * @throws RNCException RNCException
     */
    public ResultInfo getObjects(SnmpProtocolOption option,
        TargetDeviceInfo targetDeviceInfo,
        int usageProtocol,
        StandardCategoryService categoryService) throws RNCException {
        
        // The check comes first so the message is built only when trace output is on.
        // StringBuilder.append(Object) writes "null" for a null argument, so null parameters
        // cannot fail at this step, and each argument appears through its toString.
        if (logger.isTraceEnabled()) {
            //TRACE:CALL_START
            logger.trace(
                new StringBuilder("called getObjects(). ") //$NON-NLS-1$
                .append("option= ").append(option) //$NON-NLS-1$
                .append(", targetDeviceInfo= ").append(targetDeviceInfo) //$NON-NLS-1$
                .append(", usageProtocol= ").append(usageProtocol) //$NON-NLS-1$
                .append(", categoryService= ").append(categoryService) //$NON-NLS-1$
                .toString());
        }

        // プロパティ名配列
        String[] propertyNames = new String[] {
            "PmDevCpyAlertCode", //$NON-NLS-1$
            "PmDevCpyAlertDescription", //$NON-NLS-1$
            "PmDevCpyAlertSeverityLevel", //$NON-NLS-1$
            "PmDevCpyAlertTrainingLevel", //$NON-NLS-1$
            "PmDevCpyAlertGroup", //$NON-NLS-1$
            "PmDevCpyStatusAvail" //$NON-NLS-1$
            };

        // OID配列
        String[] parentOids = new String[] {

            OID_CPY_ALERT_CODE,
            
            OID_CPY_ALERT_DESCRIPTION,
            
            OID_CPY_ALERT_SEVERITY_LEVEL,
            
            OID_CPY_ALERT_TRAINING_LEVEL,
            
            OID_CPY_ALERT_GROUP,
            
            OID_SCAN_STAT_SHARE
        };

        // caution:データ項目数や出力項目数等、テーブルの仕様に依存する箇所あり
        // cautionの通りに実装しないとテーブルの情報を正しく取得できないので注意
        
        // INTEGER:配列型の親子関係そのままの建てつけ
        int maxVariableBindings = 20;
        // INTEGER
        int maxRepetitions = 4;

        // 取得結果をフラットテーブル(配列)にして返却
        // getData's result is returned unchanged, and an RNCException from it passes straight to
        // the caller.
        return retrieverSupport.getData(
            categoryService,
            CATEGORY_NAME,
            propertyNames,
            parentOids,
            option,
            targetDeviceInfo,
            usageProtocol,
            maxVariableBindings,
            maxRepetitions);
    }

}
