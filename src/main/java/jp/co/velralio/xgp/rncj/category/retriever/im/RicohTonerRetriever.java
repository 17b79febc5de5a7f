/*
 * Reads the toner level, type and name of a Ricoh device over SNMP with one
 * RetrieverSupport.getData call and returns that result as built. The result has one object per
 * OID in array order. The final getData argument here is 5, where the other retrievers in this
 * package pass 2 or 3.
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
 * デバイス情報(Ricoh用)を取得するインテグレーションモジュール。
 * <p>
 * Ricoh ﾄﾅｰ情報ｶﾃｺﾞﾘｰ
 * </p>
 */
public class RicohTonerRetriever implements CategoryRetriever {
    
    /** カテゴリー名 */
    public static final String CATEGORY_NAME = "IM.RicohToner";

    /** OID */
    private static final String OID_TONER_LEVEL            = "1.3.6.1.4.1.367.3.2.1.2.24.1.1.5";
    private static final String OID_TONER_TYPE             = "1.3.6.1.4.1.367.3.2.1.2.24.1.1.4";
    private static final String OID_TONER_NAME             = "1.3.6.1.4.1.367.3.2.1.2.24.1.1.2";
    
    
    private static RNCLogger logger = RNCLoggerFactory.getLogger(RicohTonerRetriever.class, "rncj_category");

    /** 情報取得サービス */
    private final RetrieverSupport retrieverSupport;
    
    /**
     * デフォルトコンストラクタ。
     * @throws RNCException 要素の設定に何らかのエラーがあった場合
     */
    public RicohTonerRetriever() throws RNCException {
        super();
        // Each retriever creates its own RetrieverSupport; this class uses only getData on it and
        // reads no response back.
        retrieverSupport = new RetrieverSupport();
    }
    
    /** {@inheritDoc} */
    @Override
    public ResultInfo getObjects(SnmpProtocolOption option,
            TargetDeviceInfo targetDeviceInfo,
            int usageProtocol,
            StandardCategoryService categoryService) throws RNCException
    {
        if (logger.isTraceEnabled()) {
            logger.trace("called getObjects(). option= " + option
                    + ", targetDeviceInfo= " + targetDeviceInfo
                    + ", usageProtocol= " + usageProtocol
                    + ", categoryService= " + categoryService);
        }
        
        // Parallel to parentOids: TonerLevel, TonerType and TonerName take positions 0, 1 and 2 of
        // the result, so both arrays must change together.
        String[] propertyNames = {"TonerLevel", "TonerType", "TonerName" };
        String[] parentOids = {OID_TONER_LEVEL, OID_TONER_TYPE, OID_TONER_NAME };

        // -------------------------------------------------------------------------
        // SNMPで情報を取得する
        // -------------------------------------------------------------------------
        // Returned exactly as getData built it, with no check for a discontinued request.
        return retrieverSupport.getData(null, CATEGORY_NAME, propertyNames, parentOids,
                                    option, targetDeviceInfo, usageProtocol, 20, 5);
    }    
}
