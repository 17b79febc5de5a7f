/*
 * Fetches the system location and system description over SNMP for the DM.OtherCollector category
 * by handing two OIDs, with matching property names, to a RetrieverSupport and returning its
 * result as is.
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
 * カテゴリ"OtherCollector"の情報を取得するRetrieverクラスです。
 *
 */
public class OtherCollectorRetriever implements CategoryRetriever {

    /** カテゴリ名。 */
    public static final String CATEGORY_NAME = "DM.OtherCollector";


    /** SysLocation用OID。 */
    private static final String OID_SYS_LOCATION = "1.3.6.1.2.1.1.6";
    /** SystemDescription用OID。 */
    private static final String OID_SYS_DESCR = "1.3.6.1.2.1.1.1";
    /**
     * rncj_category用ロガー。
     */
    private static RNCLogger logger = RNCLoggerFactory.getLogger(
            OtherCollectorRetriever.class, "rncj_category");
    /**
     * Each retriever instance owns its own helper; getObjects passes everything through it and
     * does no post-processing of the response.
     */
    private final RetrieverSupport retrieverSupport = new RetrieverSupport();

    /**
     * Nothing is set up here; the helper is created by its field initializer, and this empty body
     * never throws the declared RNCException.
     */
    public OtherCollectorRetriever() throws RNCException {
    }

    /**
     * インターフェイスからプロパティ情報とオブジェクト情報を取得する処理です。<br>
     *
     * @param option プロトコル設定オプション
     * @param targetDeviceInfo 機器情報
     * @param usageProtocol 使用プロトコル
     * @param categoryService StandardCategoryService
     * @return プロパティ情報及びオブジェクト情報
     * @throws RNCException RNCException RNCライブラリの例外
     */
    @Override
    public ResultInfo getObjects(SnmpProtocolOption option,
            TargetDeviceInfo targetDeviceInfo, int usageProtocol,
            StandardCategoryService categoryService)
                    throws RNCException {
        if (logger.isTraceEnabled()) {
            logger.trace("called getObjects(). option= " + option
                    + ", targetDeviceInfo= " + targetDeviceInfo
                    + ", usageProtocol= " + usageProtocol
                    + ", categoryService= " + categoryService);
        }
        //プロパティ名一覧を設定する。
        String[] propertyNameList = new String[] {
                "SysLocation",
                "SystemDescription"};

        //MIB一覧を設定する。
        String[] mibList = new String[] {
                OID_SYS_LOCATION,
                OID_SYS_DESCR};

        // Names and OIDs pair by position, SysLocation with the location OID and SystemDescription
        // with the description OID. The arguments null, 20 and 2 are passed the same way
        // InputTrayRetriever passes them. Unlike there, the raw result is returned without
        // reordering, derived objects or a discontinue check.
        return retrieverSupport.getData(null, CATEGORY_NAME,
                propertyNameList, mibList,
                option, targetDeviceInfo, usageProtocol,
                20, 2);
    }

}
