/*
 * Collects input tray data over SNMP and turns raw printer table values into derived per-tray
 * properties. getObjects requests nine OIDs in a fixed order through the retrieverSupport field,
 * then reads that helper's latest response. The position of each OID in mibList is the index the
 * two private builders later pass to getMIBObject, so the arrays and those indexes must change
 * together. A discontinuing error code returns a single error object. Otherwise the raw results
 * are copied through, and three derived objects (paper size, feed edge and tray status) are built
 * from the response rows and inserted in a fixed order.
 */
package jp.co.velralio.xgp.rncj.category.retriever.dm;

import jp.co.velralio.xgp.rncj.category.StandardCategoryService;
import jp.co.velralio.xgp.rncj.category.papersize.PaperSizeJudge;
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

/**
 * カテゴリ"InputTray"の情報を取得するRetrieverクラスです。
 *
 */
public class InputTrayRetriever implements CategoryRetriever {
    /** カテゴリ名。 */
    public static final String CATEGORY_NAME = "DM.InputTray";
    /** PmDevInTrayName用OID。 */
    private static final String OID_INPUT_NAME = "1.3.6.1.2.1.43.8.2.1.13.1";
    /** InputTrayPaperSize、InputTrayFeedEdge用OID、PmDevIntrayFeedSize。 */
    private static final String OID_INPUT_MEDIA_DIM_FEED = "1.3.6.1.2.1.43.8.2.1.4.1";
    /** InputTrayPaperSize、InputTrayFeedEdge用OID、PmDevInTrayXFeedSize。 */
    private static final String OID_INPUT_MEDIA_DIM_X_FEED = "1.3.6.1.2.1.43.8.2.1.5.1";
    /** InputTrayPaperSize用OID、PmDevIntrayDimUnit。 */
    private static final String OID_INPUT_DIM_UNIT = "1.3.6.1.2.1.43.8.2.1.3.1";
    /** InputTrayStatus用OID、InputTrayCapacity。 */
    private static final String OID_INPUT_MAX_CAPACITY = "1.3.6.1.2.1.43.8.2.1.9.1";
    /** InputTrayStatus用OID、InputTrayCurrentLevel。 */
    private static final String OID_INPUT_CURRENT_LEVEL = "1.3.6.1.2.1.43.8.2.1.10.1";
    /** InputTrayStatus用OID、InputStatus。 */
    private static final String OID_INPUT_STATUS = "1.3.6.1.2.1.43.8.2.1.11.1";
    /** InputMediaTypeCurrent用OID。 */
    private static final String OID_INPUT_MEDIA_TYPE_CURRENT =
            "1.3.6.1.4.1.367.3.2.1.2.20.2.4.1.3.2";
    /** InputMediaTypeCurrent2用OID。 */
    private static final String OID_INPUT_MEDIA_TYPE_CURRENT2 =
            "1.3.6.1.4.1.367.3.2.1.2.20.2.4.1.7.2";
    /**
     * rncj_category用ロガー。
     */
    private static RNCLogger logger = RNCLoggerFactory.getLogger(InputTrayRetriever.class,
            "rncj_category");
    /** 情報取得の実行に必要となるRetrieverSupport。 */
    private final RetrieverSupport retrieverSupport = new RetrieverSupport();

    /**
     * インスタンスを生成します。
     *
     * @throws RNCException
     *             RNCException RNCライブラリの例外
     */
    public InputTrayRetriever() throws RNCException {

    }

    /**
     * インターフェイスからプロパティ情報とオブジェクト情報を取得する処理です。<br>
     *
     * @param option
     *            プロトコル設定オプション
     * @param targetDeviceInfo
     *            機器情報
     * @param usageProtocol
     *            使用プロトコル
     * @param categoryService
     *            StandardCategoryService
     * @return プロパティ情報及びオブジェクト情報
     * @throws RNCException
     *             RNCException RNCライブラリの例外
     */
    @Override
    public ResultInfo getObjects(SnmpProtocolOption option, TargetDeviceInfo targetDeviceInfo,
            int usageProtocol, StandardCategoryService categoryService) throws RNCException {
        // The trace message concatenates all four arguments, so the level check keeps that string
        // building off the normal path.
        if (logger.isTraceEnabled()) {
            logger.trace("called getObjects(). option= " + option + ", targetDeviceInfo= " + targetDeviceInfo
                    + ", usageProtocol= " + usageProtocol + ", categoryService= " + categoryService);
        }
        // PmDevInTrayName、PmDevInTrayFeedSize、PmDevInTrayXFeedSize、PmDevIntrayDimUnit、InputTrayCapacity、InputTrayCurrentLevel
        // InputStatus用OID、InputMediaTypeCurrent、InputMediaTypeCurrent2を設定。
        String[] propertyNameList = new String[] {"PmDevInTrayName", "PmDevInTrayFeedSize",
                "PmDevInTrayXFeedSize", "PmDevIntrayDimUnit", "InputTrayCapacity",
                "InputTrayCurrentLevel", "InputStatus", "InputMediaTypeCurrent",
                "InputMediaTypeCurrent2"};

        // Each OID sits at the same position as its name in propertyNameList, and that position is
        // also the index later used with getManagedObject on the raw result and with getMIBObject
        // in the private builders; for example, position 3 is the dimension unit, read as
        // getMIBObject(3).
        String[] mibList = new String[] {OID_INPUT_NAME, OID_INPUT_MEDIA_DIM_FEED,
                OID_INPUT_MEDIA_DIM_X_FEED, OID_INPUT_DIM_UNIT, OID_INPUT_MAX_CAPACITY,
                OID_INPUT_CURRENT_LEVEL, OID_INPUT_STATUS, OID_INPUT_MEDIA_TYPE_CURRENT,
                OID_INPUT_MEDIA_TYPE_CURRENT2,};

        // The response read next comes from the same retrieverSupport field, so this call must run
        // before getLatestResponse; that field is shared by every call on this retriever instance.
        ResultInfo findResultInfo = retrieverSupport.getData(
                null, CATEGORY_NAME, propertyNameList, mibList, option,
                targetDeviceInfo, usageProtocol, 20, 2);

        // The response may be null; the discontinue check below is then skipped, and both builders
        // return objects with no elements.
        MIBResponse latestResponse = retrieverSupport.getLatestResponse();

        // The new result reuses only the name of the raw one, so the raw managed objects can be
        // reordered and the derived ones inserted among them.
        ResultInfo resultInfo = new ResultInfo(findResultInfo.getName());

        if (latestResponse != null) {
            int errorCode = latestResponse.getError().getErrorCode();
            // 中断対象のエラーコードだった場合は、Service共通のエラーデータを作成して返す。
            if (RetrieverSupport.hasDiscontinuedError(errorCode)) {
                if (logger.isInfoEnabled()) {
                    logger.info("Discontinue processing data. errorCode: " + errorCode);
                }
                // The error object replaces every property: the result then holds exactly this one
                // managed object and none of the raw or derived data.
                ManagedObject managedObject = new ManagedObject(
                        StandardCategoryService.SERVICE_NAME, CATEGORY_NAME, usageProtocol,
                        new SNMPServiceException(errorCode));
                resultInfo.addManagedObject(managedObject);
                return resultInfo;
            }
        }

        // InputTrayPaperSize、InputTrayFeedEdgeを取得のみ
        ManagedObject[] inputPaperSizeObjects =
                getInputTrayPaperSizeAndFeedEdge(latestResponse, usageProtocol);

        // PmDevInTrayName、PmDevInTrayFeedSize、PmDevInTrayXFeedSize、PmDevIntrayDimUnit、InputTrayCapacity、InputTrayCurrentLevelの順にAdd。
        resultInfo.addManagedObject(findResultInfo.getManagedObject(0));
        resultInfo.addManagedObject(findResultInfo.getManagedObject(1));
        resultInfo.addManagedObject(findResultInfo.getManagedObject(2));
        resultInfo.addManagedObject(findResultInfo.getManagedObject(3));
        resultInfo.addManagedObject(findResultInfo.getManagedObject(4));
        resultInfo.addManagedObject(findResultInfo.getManagedObject(5));

        // InputTrayPaperSizeを追加。
        resultInfo.addManagedObject(inputPaperSizeObjects[0]);
        // InputTrayFeedEdgeを追加。
        resultInfo.addManagedObject(inputPaperSizeObjects[1]);

        // InputTrayStatusの追加。
        resultInfo.addManagedObject(getInputTrayStatus(latestResponse, usageProtocol));

        // InputMediaTypeCurrent、InputMediaTypeCurrent2を追加。
        resultInfo.addManagedObject(findResultInfo.getManagedObject(7));
        // Position 6, the raw InputStatus, is never copied into the result; it only feeds the
        // derived InputTrayStatus, so the result holds eleven objects in all.
        resultInfo.addManagedObject(findResultInfo.getManagedObject(8));

        return resultInfo;
    }

    /**
     * PmDevInTrayFeedSizeとPmDevInTrayXFeedSizeをもとに給紙サイズと給紙方向を取得する。<br>
     *
     * @param latestResponse SNMPからの応答データ
     * @param usageProtocol 使用プロトコル
     * @return InputTrayのサイズと給紙方向
     */
    private ManagedObject[] getInputTrayPaperSizeAndFeedEdge(
            final MIBResponse latestResponse, final int usageProtocol) {
        if (logger.isTraceEnabled()) {
            logger.trace("called getInputTrayPaperSizeAndFeedEdge().");
        }

        // InputTrayPaperSizeとInputTrayFeedEdgeのオブジェクトを作成
        ManagedObject managedObjectPaperSize = new ManagedObject(
                StandardCategoryService.SERVICE_NAME, CATEGORY_NAME + "."
                        + "InputTrayPaperSize", usageProtocol,
                new SNMPServiceException(RNCCommonErrorCode.SUCCESS));
        ManagedObject managedObjectFeedEdge = new ManagedObject(
                StandardCategoryService.SERVICE_NAME, CATEGORY_NAME + "."
                        + "InputTrayFeedEdge", usageProtocol,
                new SNMPServiceException(RNCCommonErrorCode.SUCCESS));

        // With no response, both objects are returned with no elements but still with a success
        // status.
        if (latestResponse != null) {
            MIBInstance[] pmDevInTrayFeedDirArray = new MIBInstance[0];
            MIBInstance[] pmDevInTrayXFeedDirArray = new MIBInstance[0];
            MIBInstance[] pmDevInTrayUnitArray = new MIBInstance[0];
            try {
                // The reads run unit, cross-feed, feed, so the feed array, which bounds the loop,
                // is filled only if all three succeed; any failure leaves it empty and the loop
                // runs zero times.
                pmDevInTrayUnitArray =
                        latestResponse.getMIBObject(3).getMIBInstances();
                pmDevInTrayXFeedDirArray =
                        latestResponse.getMIBObject(2).getMIBInstances();
                pmDevInTrayFeedDirArray =
                        latestResponse.getMIBObject(1).getMIBInstances();
            } catch (SnmpWrapperException e) {
                // 処理なし
            }

            // Each row is read at the same position i in all three arrays, so the rows are taken
            // to line up and the other two arrays to be no shorter than the feed array.
            for (int i = 0; i < pmDevInTrayFeedDirArray.length; i++) {

                // Both values start empty and stay empty when the sizes are not Integer values;
                // one element per object is still added for the row either way.
                String paperName = "";
                String feedEdge = "";

                // PmDevIntrayFeedSize（給紙方向サイズ）、PmDevIntrayXFeedSize（縦送りサイズ）がInteger型のインスタンスの場合
                if (pmDevInTrayFeedDirArray[i].getValue() instanceof Integer
                        && pmDevInTrayXFeedDirArray[i].getValue() instanceof Integer) {

                    int feedSize = (Integer) pmDevInTrayFeedDirArray[i].getValue(); // 給紙方向サイズ
                    int xFeedSize = (Integer) pmDevInTrayXFeedDirArray[i].getValue(); // 縦送りサイズ
                    // With feedSize=2970 and xFeedSize=2100 the edge is ShortEdge. Equal sizes leave feedEdge
                    // empty, so no edge suffix is added.
                    if (xFeedSize > feedSize) {
                        // Example: feedSize 2100 with xFeedSize 2970 makes the cross-feed side
                        // longer, so the tray feeds on its long edge.
                        feedEdge = "LongEdge";
                    } else if (xFeedSize < feedSize) {
                        feedEdge = "ShortEdge";
                    }

                    // PmDevIntrayDimUnit（サイズ単位）がInteger型のインスタンスの場合
                    if (pmDevInTrayUnitArray[i].getValue() instanceof Integer) {

                        // The size name is only looked up when the unit is also an Integer;
                        // otherwise paperName stays empty while feedEdge keeps the value set
                        // above.
                        int unit = (Integer) pmDevInTrayUnitArray[i].getValue();
                        // 用紙サイズ
                        PaperSizeJudge paperSizeJudge = new PaperSizeJudge();
                        String paperSizeResult = paperSizeJudge.getPaperSizeName(feedSize, xFeedSize, unit);
                        // A null from the judge leaves paperName empty, so the stored name is just
                        // the edge suffix with its leading space; an empty feedEdge adds no suffix
                        // at all.
                        if (paperSizeResult != null) {
                            paperName = paperSizeResult;
                        }
                        // 給紙方向を用紙サイズ名に付加する。
                        if ("LongEdge".equals(feedEdge)) {
                            paperName = paperName + " Long Edge";
                        } else if ("ShortEdge".equals(feedEdge)) {
                            paperName = paperName + " Short Edge";
                        }
                    }
                }

                // ManagedObjectインスタンスを生成して、適切な値を格納する。
                // InputTrayPaperSize用ManagedObjectElementを作成。
                String index = String.valueOf(pmDevInTrayFeedDirArray[i].getIdentifier());
                // The row index comes from the feed size instance's identifier and is used for
                // both the paper size and feed edge properties, so both values for one tray carry
                // the same index.
                ManagedObjectElement paperSizeMOElement = new ManagedObjectElement();
                ManagedProperty paperSizeMProperty = new ManagedProperty(
                        "InputTrayPaperSize",
                        index, paperName, new SNMPServiceException(
                                RNCCommonErrorCode.SUCCESS));
                paperSizeMOElement.addProperty(paperSizeMProperty);
                managedObjectPaperSize.addElement(paperSizeMOElement);
                // InputTrayFeedEdge用ManagedObjectElementを作成。
                ManagedObjectElement feedEdgeMOElement = new ManagedObjectElement();
                ManagedProperty feedEdgeMProperty = new ManagedProperty(
                        "InputTrayFeedEdge",
                        index, feedEdge, new SNMPServiceException(
                                RNCCommonErrorCode.SUCCESS));
                feedEdgeMOElement.addProperty(feedEdgeMProperty);
                managedObjectFeedEdge.addElement(feedEdgeMOElement);
            }
        }
        // InputTrayPaperSizeとInputTrayFeedEdgeのオブジェクトを戻り値に設定。
        return new ManagedObject[]{managedObjectPaperSize, managedObjectFeedEdge};
    }

    /**
     * InputTrayCapacity（max）、CurrentLevel（current）、InputStatusをもとにInputTrayStatusを取得する。<br>
     *
     * @param latestResponse SNMPからの応答データ
     * @param usageProtocol 使用プロトコル
     * @return InputTrayのステータス
     */
    private ManagedObject getInputTrayStatus(final MIBResponse latestResponse,
            final int usageProtocol) {
        if (logger.isTraceEnabled()) {
            logger.trace("called getInputTrayStatus().");
        }

        // InputTrayStatusのオブジェクトを作成
        ManagedObject managedObject = new ManagedObject(
                StandardCategoryService.SERVICE_NAME, CATEGORY_NAME + "."
                        + "InputTrayStatus", usageProtocol,
                new SNMPServiceException(RNCCommonErrorCode.SUCCESS));

        // Empty defaults keep the loop from running when the response is null or a read fails.
        MIBInstance[] maxArray = new MIBInstance[0];
        MIBInstance[] nowArray = new MIBInstance[0];
        MIBInstance[] statusArray = new MIBInstance[0];
        if (latestResponse != null) {
            try {
                // The reads run max, current, status; the status array bounds the loop and is
                // filled last, so it stays empty unless all three succeed, and maxArray and
                // nowArray are then read at the same position i as statusArray.
                maxArray = latestResponse.getMIBObject(4).getMIBInstances();
                nowArray = latestResponse.getMIBObject(5).getMIBInstances();
                statusArray = latestResponse.getMIBObject(6).getMIBInstances();
            } catch (SnmpWrapperException e) {
                // 処理なし
            }
        }

        for (int i = 0; i < statusArray.length; i++) {

            // InputTrayStatusの規定値は全て残量ありとする。
            String intrayStatus = "InputTrayStatusReady";

            // InputTrayCapacity（max）、CurrentLevel（current）がInteger型のインスタンスの場合
            if (maxArray[i].getValue() instanceof Integer && nowArray[i].getValue() instanceof Integer) {
                int max = (Integer) maxArray[i].getValue();
                int current = (Integer) nowArray[i].getValue();
                // Integer division truncates. With max=500, current=100 gives 20 (Level20) and
                // current=101 gives 10100/500 = 20 as well. A negative current gives a negative
                // percent, so it skips every range. A max of 0 gives a percent of 0, which no band
                // holds, so the tray is Empty at current 0 and otherwise keeps the default Ready.
                int percent = (max == 0) ? 0 : 100 * current / max;
                // These negative values of current each keep the status Ready, as does any other
                // value that matches no band, such as current 600 with max 500, which gives a
                // percent of 120.
                final int LEVEL_UNLIMITED = -1;
                final int LEVEL_UNKNOWN = -2;
                final int LEVEL_AT_LEAST_ONE_UNIT = -3;

                // The checks run in order, so current 0 is Empty before percent is considered; for
                // example, max 500 and current 250 give a percent of 50, which lands in Level60
                // because 40 < 50 <= 60.
                if (current == 0) {
                    // 0の場合、InputTrayStatusをEmptyとする。
                    intrayStatus = "InputTrayStatusEmpty";
                } else if (0 < percent && percent <= 20) {
                    // max * 0.2以下の場合、InputTrayStatusをLevel20とする。
                    intrayStatus = "InputTrayStatusLevel20";
                } else if (20 < percent && percent <= 40) {
                    // max * 0.4以下の場合、InputTrayStatusをLevel40とする。
                    intrayStatus = "InputTrayStatusLevel40";
                } else if (40 < percent && percent <= 60) {
                    // max * 0.6以下の場合、InputTrayStatusをLevel60とする。
                    intrayStatus = "InputTrayStatusLevel60";
                } else if (60 < percent && percent <= 80) {
                    // max * 0.8以下の場合、InputTrayStatusをLevel80とする。
                    intrayStatus = "InputTrayStatusLevel80";
                } else if (80 < percent && percent <= 100) {
                    // max * 0.8超の場合、InputTrayStatusをReadyとする。
                    intrayStatus = "InputTrayStatusReady";
                } else if (current == LEVEL_UNLIMITED
                        || current == LEVEL_UNKNOWN || current == LEVEL_AT_LEAST_ONE_UNIT) {
                    // -1 または -2 または -3の場合、そのまま残量ありを維持する。
                    intrayStatus = "InputTrayStatusReady";
                }
            }

            // InputStatusがInteger型のインスタンスで、かつInputTrayStatusがEmpty以外の場合
            if (statusArray[i].getValue() instanceof Integer && !"InputTrayStatusEmpty".equals(intrayStatus)) {
                // Empty always wins over the status bits because this block is skipped for it; any
                // other status, including the Ready default kept when the sizes are not Integer,
                // can still become OtherError.
                int statusint = (Integer) statusArray[i].getValue();

                boolean statusFaultBit = false;
                boolean statusCriticalBit = false;

                // 1ビット目が立っているかを確認。
                statusFaultBit = isBitAsserted(statusint, 0);
                // 5ビット目が立っているかを確認。
                statusCriticalBit = isBitAsserted(statusint, 4);

                // 1及び5ビット目が立っている場合、InputTrayStatusをOtherErrorとする。
                if (statusFaultBit && statusCriticalBit) {
                    // Both bit 0 and bit 4 are needed: a status of 17 (binary 10001) gives
                    // OtherError, while 1 or 16 alone leave the level status unchanged.
                    intrayStatus = "InputTrayStatusOtherError";
                } // 立っていない場合は上記のInputTrayStatusをそのまま使用する。
            }

            // InputTrayStatus用ManagedObjectElementを作成。
            ManagedObjectElement managedObjectElement = new ManagedObjectElement();
            // The index comes from the status instance, so this element is keyed by the identifier
            // of the status row it was built from.
            String index = String.valueOf(statusArray[i].getIdentifier());
            ManagedProperty managedProperty = new ManagedProperty(
                    "InputTrayStatus",
                    index, intrayStatus, new SNMPServiceException(
                            RNCCommonErrorCode.SUCCESS));
            managedObjectElement.addProperty(managedProperty);
            managedObject.addElement(managedObjectElement);
        }
        // InputTrayStatusのオブジェクトを戻り値に設定。
        return managedObject;
    }

    /**
     * 引数のビットが立っているかチェックするメソッドです。
     *
     * @param binary 判定対象の値
     * @param n チェックするビットを0オリジンで指定
     * @return 見たビットがtrueの場合はtrue、falseの場合はfalse
     */
    private static boolean isBitAsserted(final long binary, final int n) {
        // The int argument widens to long; shifting right by n with >>> and masking with 1
        // isolates bit n, so 17 with n 4 gives 1 and true, while 17 with n 1 gives 8 & 1 = 0 and
        // false.
        if (((binary >>> n) & 1L) == 1L) {
            return true;
        }
        return false;
    }

}
