/*
 * Turns printer-reported feed and cross-feed lengths plus a unit code into a paper-size label.
 * getPaperSizeName sends width-only roll paper to getRollPaperSize. Otherwise it converts both
 * lengths to whole millimetres and asks judgePaperSize for a matching entry in the static
 * paperSizeList. If nothing matches, it formats the raw lengths in millimetres, or in tenths of an
 * inch via getInchAsString. Unknown unit codes and negative lengths give an empty string. The list
 * is filled once when the class loads and is only read afterwards by every instance.
 */
package jp.co.velralio.xgp.rncj.category.papersize;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.xgp.rncj.common.log.RNCLogger;
import jp.co.velralio.xgp.rncj.common.log.RNCLoggerFactory;

/**
 * 用紙サイズ判定ラッパークラスです。<BR>
 * 
 */
public class PaperSizeJudge {

	/**
	 * 長さの単位を「万分の一インチ」とする値です。<BR>
	 * 
	 */
	private static final int DIM_UNIT_TEN_THOUSANDS_OF_INCHES = 3;

	/**
	 * 長さの単位を「マイクロメートル」とする値です。<BR>
	 * 
	 */
	private static final int DIM_UNIT_MICROMETERS = 4;

	/**
	 * サイズ一覧です。<BR>
	 * 
	 */
	private static final List paperSizeList = new ArrayList();

	/**
	 * デバッグ用ロガーです。<BR>
	 * 
	 */
	private static RNCLogger logger = RNCLoggerFactory.getLogger(PaperSizeJudge.class, "rncj_category");

	/**
	 * クラスが使用するサイズの一覧を初期化します。<BR>
	 *
	 */
	static {
		// Runs once at class load, before any instance can call judgePaperSize, so the list is
		// always full when matching starts. Some entries compute the long side as the short side
		// times sqrt(2), truncated to an int. For example, 841 gives (int)(841 * 1.41421...) =
		// 1189.
		PaperSizeJudge.initPaperSizeList();
	}

	/**
	 * インスタンスを生成します。<BR>
	 * 
	 * @throws なし
	 * 
	 */
	public PaperSizeJudge() {
		if (logger.isTraceEnabled()) {
			logger.trace("creating PaperSizeJudge.");
		}
	}

	/**
	 * プリンタから取得した長さなどから用紙サイズ文字列を判定して返却します。<BR>
	 * 
	 * @param rawFeedSize 送り方向幅
	 * @param rawXFeedSize 直交送り方向幅
	 * @param dimUnit 長さ単位
	 * @return サイズ名称
	 * @throws なし
	 * 
	 */
	public String getPaperSizeName(int rawFeedSize, int rawXFeedSize, int dimUnit) {
		if (logger.isTraceEnabled()) {
			logger.trace("called getPaperSizeName(). "
					+ "rawFeedSize= " + rawFeedSize + ", "
					+ "rawXFeedSize= " + rawXFeedSize + ", "
					+ "dimUnit= " + dimUnit);
		}

		// rawFeedSizeに設定され得る値です。
		// 値が短尺の場合（幅だけを意味している場合）は-2が設定されます。
		int DIM_FEED_UNLIMITED = -1; // 値の意味は「無限」です。
		int DIM_FEED_UNKNOWN = -2; // 値の意味は「不明」です。

		// 巻取り紙サイズ判定条件
		if ((rawFeedSize == DIM_FEED_UNKNOWN) && (rawXFeedSize != DIM_FEED_UNLIMITED)) {
			// Feed length unknown while cross-feed is not unlimited means width-only roll stock,
			// which skips standard-size matching. For example, (-2, 297000, 4) returns "297 mm
			// Width".
			return this.getRollPaperSize(rawFeedSize, rawXFeedSize, dimUnit);
		}

		// ユニットに応じたmmに変換
		int feedSizeMM = 0;
		int xFeedSizeMM = 0;
		if (dimUnit == DIM_UNIT_TEN_THOUSANDS_OF_INCHES) {
			// The product is computed as a double and cast to int before the integer division, so
			// the millimetre value is truncated. For example, 85000 gives 2159000 / 10000 = 215,
			// not 216.
			feedSizeMM = (int)(rawFeedSize * 25.4) / 10000;
			xFeedSizeMM = (int)(rawXFeedSize * 25.4) / 10000;
		} else if (dimUnit == DIM_UNIT_MICROMETERS) {
			// Integer division truncates, so 209999 micrometres becomes 209 mm.
			feedSizeMM = rawFeedSize / 1000;
			xFeedSizeMM = rawXFeedSize / 1000;
		} else {
			// An unknown unit returns before any matching or formatting is attempted.
			return ""; // 未知の場合は空文字列
		}

		// 定型サイズの判定を行います。
		PaperSize paperSize = this.judgePaperSize(feedSizeMM, xFeedSizeMM);
		if (paperSize != null) {
			return paperSize.getName();
		}

		// ここまできた場合は不定形サイズとみなします。
		if ((rawFeedSize >= 0) && (rawXFeedSize >= 0)) {
			logger.info("Calucurate indefinite size.");
			
			String xSize;
			String ySize;
			
			// 単位名は英語で返却します。
			String SIZE_UNIT_MM = "mm";
			String SIZE_UNIT_INCH = "inch";
	
			if (dimUnit == DIM_UNIT_MICROMETERS) {
				// The cross-feed value is written first, then the feed value, each truncated to
				// whole millimetres. For example, (400000, 300000, 4) fits no entry and yields
				// "300 x 400 mm".
				xSize = "" + (rawXFeedSize / 1000);
				ySize = "" + (rawFeedSize / 1000);
	
				return xSize + " x " + ySize + " " + SIZE_UNIT_MM;
			} else if (dimUnit == DIM_UNIT_TEN_THOUSANDS_OF_INCHES) {
				// For example, (120000, 90000, 3) converts to 304 and 228 mm, fits no entry, and
				// yields "9.0 x 12.0 inch". The separator comes from the default locale.
				xSize = this.getInchAsString(rawXFeedSize);
				ySize = this.getInchAsString(rawFeedSize);
	
				return xSize + " x " + ySize + " " + SIZE_UNIT_INCH;
			} else {
				return ""; // 未知の場合は空文字列
			}
		} else {
			logger.warn("( rawFeedSize < 0 ) || ( rawXFeedSize < 0 )");

			return "";
		}
	}

	/**
	 * プリンタから取得した長さなどから巻取り用紙サイズ文字列を判定して返却します。<BR>
	 * 
	 * @param rawFeedSize 送り方向幅
	 * @param rawXFeedSize 直交送り方向幅
	 * @param dimUnit 長さ単位
	 * @return サイズ名称
	 * @throws なし
	 * 
	 */
	private String getRollPaperSize(int rawFeedSize, int rawXFeedSize, int dimUnit) {
		if (logger.isTraceEnabled()) {
			logger.trace("called getRollPaperSize(). "
					+ "rawFeedSize= " + rawFeedSize + ", "
					+ "rawXFeedSize= " + rawXFeedSize + ", "
					+ "dimUnit= " + dimUnit);
		}

		// 単位名は英語で返却します。
		String SIZE_UNIT_INCH = "inch";
		
		// A negative width, including -1 for unlimited, cannot be labelled, so an empty string is
		// returned.
		if (rawXFeedSize < 0) {
			logger.warn("rawXFeedSize < 0.");

			return "";
		}

		// インチ単位の場合、端数が1/8インチ単位の分数で表せる幅は分数表示にします。
		if (dimUnit == DIM_UNIT_MICROMETERS) {
			String xSize = "" + (rawXFeedSize / 1000);
			return xSize + " mm Width";
		} else if (dimUnit == DIM_UNIT_TEN_THOUSANDS_OF_INCHES) {
			int inchInteger = rawXFeedSize / 10000;
			// Only the four remainders listed below get fraction text. For example, 85000 splits
			// into 8 and 5000 and becomes "8 1/2 inch Width". By contrast, 87500 leaves 7500,
			// matches no branch, and falls to getInchAsString, giving "8.7 inch Width".
			if ((rawXFeedSize % 10000) == 0) {
				return inchInteger + " " + SIZE_UNIT_INCH + " Width";
			} else if ((rawXFeedSize % 10000) == 8750 /* 端数7/8インチ */) {
				return inchInteger + " 7/8 " + SIZE_UNIT_INCH + " Width";
			} else if ((rawXFeedSize % 10000) == 5000 /* 端数1/2インチ */) {
				return inchInteger + " 1/2 " + SIZE_UNIT_INCH + " Width";
			} else if ((rawXFeedSize % 10000) == 2500 /* 端数1/4インチ */) {
				return inchInteger + " 1/4 " + SIZE_UNIT_INCH + " Width";
			} else if ((rawXFeedSize % 10000) == 1250 /* 端数1/8インチ */) {
				return inchInteger + " 1/8 " + SIZE_UNIT_INCH + " Width";
			} else {
				logger.info("Calucurate indefinite size.");
				
				String xSize = this.getInchAsString(rawXFeedSize);
				return xSize + " " + SIZE_UNIT_INCH + " Width";

			}
		} else {
			// Reached for any unit code other than 3 or 4. The caller then gets an empty string.
			logger.warn("Unknown dimUnit: " + dimUnit);

			return ""; // 未知の場合は空文字列
		}
	}

	/**
	 * 万分の一インチで表されたサイズをインチ単位のサイズ文字列（小数点第一位まで）にして返却します。<BR>
	 * 
	 * @param feedSizeOf10000Inches 万分の一インチで表された用紙サイズ
	 * @return サイズ（インチ単位）の文字列
	 * @throws なし
	 * 
	 */
	private String getInchAsString(int feedSizeOf10000Inches) {
		if (logger.isTraceEnabled()) {
			logger.trace("called getInchAsString(). "
					+ "feedSizeOf10000Inches= " + feedSizeOf10000Inches);
		}

		// 万分の一インチ、から、十分の一インチsizeに変更
		int feedSizeOf10Inches = feedSizeOf10000Inches / 1000;
	
		// 小数点前の桁
		int integerPart = feedSizeOf10Inches / 10; // 小数点前の桁数
	
		// 小数点後の桁
		int oneDecimalPlace = feedSizeOf10Inches - (integerPart * 10); // 10分の1インチの桁数
		
		// 桁数からサイズ文字列を取得します。
		char decimalSeparator = new DecimalFormatSymbols().getDecimalSeparator();
		return integerPart + "" + decimalSeparator + oneDecimalPlace;

	}

	/**
	 * 引数の長さが一致する用紙サイズかを判断して、真なら用紙サイズを返却、偽ならnullを返却します。<BR>
	 * 各辺±2mmの誤差を許容して判定します。<BR>
	 * 長短辺を入れ替として判断します。<BR>
	 * 
	 * @param feedSize 送り方向の長さ(mm)
	 * @param xFeedSize 直交送り方向の長さ(mm)
	 * @return 用紙サイズ
	 * @throws なし
	 * 
	 */
	private PaperSize judgePaperSize(int feedSize, int xFeedSize) {
		if (logger.isTraceEnabled()) {
			logger.trace("called judgePaperSize(). key= " + feedSize + ", " + "xFeedSize= " + xFeedSize);
		}

		// Sorting the inputs the same way as PaperSize does lets a sheet match in either
		// orientation.
		int shortLength = Math.min(feedSize, xFeedSize);
		int longLength = Math.max(feedSize, xFeedSize);

		for (int i = 0; i < paperSizeList.size(); i++) {
			PaperSize paperSize = (PaperSize)paperSizeList.get(i);

			// Each side must lie in an inclusive window of 2 mm either side of the entry's length.
			// The loop returns the first entry in list order that fits, so the order set in
			// initPaperSizeList decides ties if windows ever overlap.
			if ((shortLength >= (paperSize.getShortLength() - 2)) && (shortLength <= (paperSize.getShortLength() + 2))
					&& (longLength >= (paperSize.getLongLength() - 2))
					&& (longLength <= (paperSize.getLongLength() + 2))) {
				return paperSize;
			}
		}

		return null; // ちゃんと判定できなかった場合はnullを非定型サイズとみなします。
	}

	/**
	 * 用紙サイズ判定で使用する、定型サイズの一覧を初期化します。<BR>
	 * 
	 * 
	 */
	private static void initPaperSizeList() {
		// B0 JIS
		paperSizeList.add(new PaperSize(PaperSizeNames.B0_JIS, (int)(1030.0 * Math.sqrt(2)), 1030));
		// A0
		paperSizeList.add(new PaperSize(PaperSizeNames.A0, (int)(841.0 * Math.sqrt(2)), 841));
		// B1 JIS
		paperSizeList.add(new PaperSize(PaperSizeNames.B1_JIS, 1030, 728));
		// A1
		paperSizeList.add(new PaperSize(PaperSizeNames.A1, 841, 594));
		// B2 JIS
		paperSizeList.add(new PaperSize(PaperSizeNames.B2_JIS, (int)(515.0 * Math.sqrt(2)), 515));
		// A2
		paperSizeList.add(new PaperSize(PaperSizeNames.A2, 594, 420));
		// B3 JIS
		paperSizeList.add(new PaperSize(PaperSizeNames.B3_JIS, 515, 364));
		// A3
		paperSizeList.add(new PaperSize(PaperSizeNames.A3, (int)(297.0 * Math.sqrt(2)), 297));
		// B4 JIS
		paperSizeList.add(new PaperSize(PaperSizeNames.B4_JIS, 364, 257));
		// A4
		paperSizeList.add(new PaperSize(PaperSizeNames.A4, 297, 210));
		// B5 JIS
		paperSizeList.add(new PaperSize(PaperSizeNames.B5_JIS, (int)(182.0 * Math.sqrt(2)), 182));
		// A5
		paperSizeList.add(new PaperSize(PaperSizeNames.A5, 210, 148));
		// B6 JIS
		paperSizeList.add(new PaperSize(PaperSizeNames.B6_JIS, 182, 128));
		// A6
		paperSizeList.add(new PaperSize(PaperSizeNames.A6, (int)(105.0 * Math.sqrt(2)), 105));
		// 13 x 19 inch
		paperSizeList.add(new PaperSize(PaperSizeNames.INCH_13x19, 482, 330));
		// 17 x 22 inch
		paperSizeList.add(new PaperSize(PaperSizeNames.INCH_17x22, 558, 432));
		// 11 x 17 inch(Tabloid)
		paperSizeList.add(new PaperSize(PaperSizeNames.INCH_11x17, 432, 279));
		// 8 1/2 x 11 inch(Letter)
		paperSizeList.add(new PaperSize(PaperSizeNames.INCH_8Hx11, 279, 216));
		// 8 1/2 x 14 inch(Legal)
		paperSizeList.add(new PaperSize(PaperSizeNames.INCH_8Hx14, 356, 216));
		// 7 1/4 x 10 1/2 inch(Executive)
		paperSizeList.add(new PaperSize(PaperSizeNames.INCH_7Qx10H, 267, 184));
		// 5 1/2 x 8 1/2 inch(Statement)
		paperSizeList.add(new PaperSize(PaperSizeNames.INCH_5Hx8H, 216, 140));
		// 8 1/4 x 13 inch(Folio)
		paperSizeList.add(new PaperSize(PaperSizeNames.INCH_8Qx13, 330, 210));
		// 8 1/2 x 13 inch
		paperSizeList.add(new PaperSize(PaperSizeNames.INCH_8Hx13, 330, 216));
		// Com10 Env.(Com10 Envelope)
		paperSizeList.add(new PaperSize(PaperSizeNames.INCH_4PLUSx9H, 241, 105));
		// Monarch Env(Monarch Envelope)
		paperSizeList.add(new PaperSize(PaperSizeNames.INCH_4MINUSx7H, 190, 98));
		// DL Env(DL Envelope)
		paperSizeList.add(new PaperSize(PaperSizeNames.DL_ENV, 220, 110));
		// C5 Env
		paperSizeList.add(new PaperSize(PaperSizeNames.C5_ENV, 229, 162));
		// 8 x 13 inch
		paperSizeList.add(new PaperSize(PaperSizeNames.INCH_8x13, 330, 203));
		// C6 Env
		paperSizeList.add(new PaperSize(PaperSizeNames.C6_ENV, 162, 114));
		// B4 ISO
		paperSizeList.add(new PaperSize(PaperSizeNames.B4_ISO, 353, 250));
		// B5 ISO
		paperSizeList.add(new PaperSize(PaperSizeNames.B5_ISO, 250, 176));
		// 8K
		paperSizeList.add(new PaperSize(PaperSizeNames.K8, 390, 267));
		// 16K
		paperSizeList.add(new PaperSize(PaperSizeNames.K16, 267, 195));
		// 330 x 470 mm
		paperSizeList.add(new PaperSize(PaperSizeNames.MM_330x470, 470, 330));
		// 12 x 18 inch
		paperSizeList.add(new PaperSize(PaperSizeNames.INCH_12x18, 457, 305));
		// 178 x 254 mm
		paperSizeList.add(new PaperSize(PaperSizeNames.MM_178x254, 254, 178));
		// 210 x 241 mm
		paperSizeList.add(new PaperSize(PaperSizeNames.MM_210x241, 241, 210));
		// 100 x 148 mm
		paperSizeList.add(new PaperSize(PaperSizeNames.MM_100x148, 148, 100));
		// 148 x 200mm
		paperSizeList.add(new PaperSize(PaperSizeNames.MM_148x200, 200, 148));
		// 8 1/4 x 14 inch
		paperSizeList.add(new PaperSize(PaperSizeNames.INCH_8Qx14, 356, 210));
		// Kaku 2 Envelope
		paperSizeList.add(new PaperSize(PaperSizeNames.KAKU_2_ENV, 332, 240));
		// Japanese Envelope3
		paperSizeList.add(new PaperSize(PaperSizeNames.JAPANESE_ENV_3, 235, 120));
		// Japanese Envelope4
		paperSizeList.add(new PaperSize(PaperSizeNames.JAPANESE_ENV_4, 205, 90));
		// YOH#4 Envelope
		paperSizeList.add(new PaperSize(PaperSizeNames.YOH_4_ENV, 235, 105));
	}

}
