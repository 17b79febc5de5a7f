/*
 * Reads print job data from a device over SNMP in two passes through one RetrieverSupport. The
 * first pass reads the newest index and table size, then checks the latest MIB response for a
 * discontinue error; if there is one, the result holds only an error object. Otherwise the second
 * pass reads five print job columns and appends the two scalar objects after them. A
 * RuntimeException in the second pass or while appending yields a result with a single
 * network-error object instead, while an RNCException from either getData call propagates to the
 * caller.
 */
package jp.co.velralio.xgp.rncj.category.retriever.gm;

import jp.co.velralio.xgp.rncj.category.StandardCategoryService;
import jp.co.velralio.xgp.rncj.category.retriever.CategoryRetriever;
import jp.co.velralio.xgp.rncj.category.retriever.RetrieverSupport;
import jp.co.velralio.xgp.rncj.common.ManagedObject;
import jp.co.velralio.xgp.rncj.common.RNCCommonErrorCode;
import jp.co.velralio.xgp.rncj.common.RNCException;
import jp.co.velralio.xgp.rncj.common.ResultInfo;
import jp.co.velralio.xgp.rncj.common.TargetDeviceInfo;
import jp.co.velralio.xgp.rncj.common.log.RNCLogger;
import jp.co.velralio.xgp.rncj.common.log.RNCLoggerFactory;
import jp.co.velralio.xgp.rncj.common.snmp.SNMPServiceException;
import jp.co.velralio.xgp.rncj.protocol.snmp.SnmpProtocolOption;
import jp.co.velralio.xgp.rncj.protocol.snmp.response.MIBResponse;

/**
 * GM.PrintJobのリトリーバ.
 * 
 * このクラスは、{@link jp.co.velralio.xgp.rncj.category.retriever.CategoryRetriever} を実装します。
 * 
 */
public class PrintJobRetriever implements CategoryRetriever {

    /**
     * カテゴリ名.
     */
    public static final String CATEGORY_NAME = "GM.PrintJob";

    //プロパティ名：PrintID
    private static final String OID_PRT_ID = "1.3.6.1.4.1.367.3.2.1.3.2.1.1.1.7";

    //プロパティ名：PrintStatus
    private static final String OID_PRT_STATUS = "1.3.6.1.4.1.367.3.2.1.3.2.1.1.1.11";

    //プロパティ名：PrintStatusString
    private static final String OID_PRT_STATUS_STRING = "1.3.6.1.4.1.367.3.2.1.3.2.1.1.1.10";

    //プロパティ名：PrintPage
    private static final String OID_PRT_PAGE = "1.3.6.1.4.1.367.3.2.1.3.2.1.1.1.6";

    //プロパティ名：PrintOption
    private static final String OID_PRT_OPTION = "1.3.6.1.4.1.367.3.2.1.3.2.1.1.1.9";

    //プロパティ名：PrintNewestIndex
    private static final String OID_PRT_NEWEST_INDEX = "1.3.6.1.4.1.367.3.2.1.3.2.1.2";

    //プロパティ名：PrintTableSize
    private static final String OID_PRT_TABLE_SIZE = "1.3.6.1.4.1.367.3.2.1.3.2.1.3";

    //-- Logger
    /** Logger. */
    private static RNCLogger logger = RNCLoggerFactory.getLogger(PrintJobRetriever.class,
            "rncj_category");

    // -- Variables

    /** Category共通のリトリーバ. */
    private final RetrieverSupport retrieverSupport;

    /**
     * インスタンスを生成する。
     * 
     * @throws RNCException
     *             最下位リトリーバの作成に失敗した場合
     */
    public PrintJobRetriever() throws RNCException {
        // Both getData calls in getObjects use this one object, and getLatestResponse is read from
        // it right after the first call, so the order of calls in getObjects matters.
        this.retrieverSupport = new RetrieverSupport();
    }

    /**
     * カテゴリに紐づく、プロトコル固有の管理対象オブジェクトを取得する。
     * <p/>
     * PrintNewestIndex、PrintTableSizeを取得した後、印刷ジョブ表の各OIDの値を取得し、
     * 両者をまとめて返す。
     * 
     * @param option
     *            SNMPのオプション
     * @param targetDeviceInfo
     *            対象装置情報
     * @param usageProtocol
     *            取得対象のプロトコル
     * @param categoryService
     *            カテゴリサービス
     * @return 管理対象オブジェクトコンテナ
     * @throws RNCException
     *             プロトコル固有情報のコレクタ実行に失敗した場合
     */
    @Override
    public ResultInfo getObjects(SnmpProtocolOption option, TargetDeviceInfo targetDeviceInfo,
            int usageProtocol,
            StandardCategoryService categoryService) throws RNCException {

        if (logger.isTraceEnabled()) {
            logger.trace("called getObjects(). option= " + option + ", targetDeviceInfo= " + targetDeviceInfo + ", usageProtocol= " + usageProtocol
                    + ", categoryService= " + categoryService);
        }

        //取得対象の属性名
        String[] scalarInfoList = {"PrintNewestIndex", "PrintTableSize"};
        //OID
        String[] scalarOidList = {OID_PRT_NEWEST_INDEX, OID_PRT_TABLE_SIZE};

        // First pass: retInfo holds PrintNewestIndex at position 0 and PrintTableSize at position
        // 1, following the order of the two arrays; unlike the DM retrievers, the category service
        // is passed through here.
        ResultInfo retInfo = retrieverSupport.getData(categoryService, CATEGORY_NAME, scalarInfoList, scalarOidList,
                option, targetDeviceInfo, usageProtocol, 20, 2);

        // When resp is null, no discontinue check runs and the table read goes ahead.
        MIBResponse resp  = retrieverSupport.getLatestResponse();
        if (resp != null) {
            int errorCode = resp.getError().getErrorCode();
            // A discontinue error skips the table read entirely, so the returned result keeps
            // retInfo's name but none of its objects.
            if (RetrieverSupport.hasDiscontinuedError(errorCode)) {
                if (logger.isInfoEnabled()) {
                    logger.info("Discontinue processing data. errorCode: " + errorCode);
                }
                ManagedObject managedObject = new ManagedObject(StandardCategoryService.SERVICE_NAME,
                        CATEGORY_NAME,
                        usageProtocol,
                        new SNMPServiceException(errorCode));

                ResultInfo ret = new ResultInfo(retInfo.getName());
                ret.addManagedObject(managedObject);
                return ret;
            }
        }

        // The table read and the appending of the scalar objects share one guard, so a
        // RuntimeException from either replaces the whole result.
        try {
            //取得対象の属性名
            String[] infoList = {"PrintID", "PrintStatus", "PrintStatusString", "PrintPage", "PrintOption"};
            //OID
            String[] oidList = {OID_PRT_ID, OID_PRT_STATUS, OID_PRT_STATUS_STRING, OID_PRT_PAGE, OID_PRT_OPTION};

            // This table result becomes the returned container, so the final order is the entries
            // from this call followed by PrintNewestIndex and then PrintTableSize.
            ResultInfo ret = retrieverSupport.getData(categoryService, CATEGORY_NAME, infoList, oidList,
                    option, targetDeviceInfo, usageProtocol, 20, 4);

            //PrintNewestIndex,PrintTableSize
            ret.addManagedObject(retInfo.getManagedObject(0));
            ret.addManagedObject(retInfo.getManagedObject(1));

            return ret;
        } catch (RuntimeException re) {
            String message = "Network error would be occurred. The device might have returned invalid data.";
            logger.warn(message);

            ManagedObject managedObject = new ManagedObject(StandardCategoryService.SERVICE_NAME,
                    CATEGORY_NAME,
                    usageProtocol,
                    new SNMPServiceException(RNCCommonErrorCode.NETWORK_ERROR,
                            message, re));

            // Any table data read before the failure is dropped; the new result carries retInfo's
            // name and only the network-error object, with the RuntimeException kept as its cause.
            ResultInfo ret = new ResultInfo(retInfo.getName());
            ret.addManagedObject(managedObject);
            return ret;
        }
    }
}
