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
 * DM.TonerInfoのRetriever.
 * 
 * このクラスは、{@link jp.co.velralio.xgp.rncj.category.retriever.CategoryRetriever}を実装します。
 * 
 */
public class TonerInfoRetriever implements CategoryRetriever {

    /**
     * カテゴリ名.
     */
    public static final String CATEGORY_NAME = "DM.TonerInfo";

    //プロパティ名：TonerName
    private static final String OID_TONER_TYPE = "1.3.6.1.4.1.367.3.2.1.2.24.1.1.4";
    //プロパティ名：TonerName2
    private static final String OID_TONER_NAME = "1.3.6.1.4.1.367.3.2.1.2.24.1.1.2";
    //プロパティ名：TonerStatus
    private static final String OID_TONER_LEVEL = "1.3.6.1.4.1.367.3.2.1.2.24.1.1.5";
    //プロパティ名：TonerDescr
    private static final String OID_TONER_DESCR = "1.3.6.1.4.1.367.3.2.1.2.24.1.1.3";

    //-- Logger
    /** Logger. */
    private static RNCLogger logger = RNCLoggerFactory.getLogger(TonerInfoRetriever.class,
            "rncj_category");

    // -- Variables
    /** Category共通のリトリーバ. */
    private final RetrieverSupport retrieverSupport;

    /**
     * インスタンスを生成する。
     * 
     * @throws RNCException
     *             インスタンスの生成に失敗した場合
     */
    public TonerInfoRetriever() throws RNCException {
        this.retrieverSupport = new RetrieverSupport();
    }

    /**
     * カテゴリに紐づく、プロトコル固有の管理対象オブジェクトを取得する。
     * <p/>
     * RetrieverSupportを使用して、トナー情報の各OIDの値を取得する。
     * 
     * @param option
     *            SNMPのオプション
     * @param targetDevice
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
    public ResultInfo getObjects(SnmpProtocolOption option, TargetDeviceInfo targetDevice, int usageProtocol,
            StandardCategoryService categoryService) throws RNCException {

        if (logger.isTraceEnabled()) {
            logger.trace("called getObjects(). option= " + option + ", targetDeviceInfo= " + targetDevice
                    + ", usageProtocol= " + usageProtocol + ", categoryService= " + categoryService);
        }

        //属性名
        String[] infoList = {"TonerName", "TonerName2",
                "TonerStatus",
                "TonerDescr"};
        //OID
        String[] oidList = {OID_TONER_TYPE, OID_TONER_NAME,
                OID_TONER_LEVEL,
                OID_TONER_DESCR};

        // infoList and oidList are paired by position, so each property name comes from array
        // order, not from the constant name. TonerName reads OID_TONER_TYPE and TonerStatus reads
        // OID_TONER_LEVEL. Keep both arrays the same length and order.
        // The result from getData is returned unchanged. No discontinue error check runs here, and
        // no category service is passed to getData.
        return retrieverSupport.getData(null, CATEGORY_NAME, infoList, oidList,
                option, targetDevice, usageProtocol, 20, 5);
    }

}
