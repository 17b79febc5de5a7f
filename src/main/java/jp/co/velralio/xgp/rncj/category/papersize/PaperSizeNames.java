/*
 * Defines the label strings that PaperSizeJudge attaches to its standard-size table.
 * getPaperSizeName returns these strings verbatim when a measured size matches, so editing any
 * text here changes that method's output. The class only holds constants: its constructor is
 * private and each field is assigned exactly once in the static initializer.
 */
package jp.co.velralio.xgp.rncj.category.papersize;

public class PaperSizeNames {

	public static final String B0_JIS;

	public static final String A0;

	public static final String B1_JIS;

	public static final String A1;

	public static final String B2_JIS;

	public static final String A2;

	public static final String B3_JIS;

	public static final String A3;

	public static final String B4_JIS;

	public static final String A4;

	public static final String B5_JIS;

	public static final String A5;

	public static final String B6_JIS;

	public static final String A6;

	public static final String INCH_13x19;

	public static final String INCH_17x22;

	public static final String INCH_11x17;

	public static final String INCH_8Hx11;

	public static final String INCH_8Hx14;

	public static final String INCH_7Qx10H;

	public static final String INCH_5Hx8H;

	public static final String INCH_8Qx13;

	public static final String INCH_8Hx13;

	/**
	 * The label assigned to this field is "Com10 Env.", not an inch-style name. PaperSizeJudge
	 * pairs it with 241 x 105 mm.
	 */
	public static final String INCH_4PLUSx9H;

	/**
	 * The label assigned to this field is "Monarch Env". PaperSizeJudge pairs it with 190 x 98 mm.
	 */
	public static final String INCH_4MINUSx7H;

	public static final String DL_ENV;

	public static final String C5_ENV;

	public static final String INCH_8x13;

	public static final String C6_ENV;

	/**
	 * The ISO and JIS B sizes carry different suffixes because their lengths differ: B4 ISO is
	 * matched at 353 x 250 mm and B4 JIS at 364 x 257 mm.
	 */
	public static final String B4_ISO;

	public static final String B5_ISO;

	public static final String K8;

	public static final String K16;

	/**
	 * The label lists the short side first, while PaperSizeJudge passes 470 before 330. PaperSize
	 * sorts the two lengths, so that order does not matter for matching.
	 */
	public static final String MM_330x470;

	public static final String INCH_12x18;

	public static final String MM_178x254;

	public static final String MM_210x241;

	public static final String MM_100x148;

	public static final String MM_148x200;

	public static final String INCH_8Qx14;

	public static final String KAKU_2_ENV;

	public static final String JAPANESE_ENV_3;

	public static final String JAPANESE_ENV_4;

	public static final String YOH_4_ENV;

	// 値は静的初期化子で設定し、コンパイル時定数として他クラスへ埋め込まれないようにします。
	static {
		// All forty-four labels are distinct. A returned name therefore identifies exactly one
		// table entry, and a caller can compare it against these fields.
		B0_JIS = "B0 JIS";
		A0 = "A0";
		B1_JIS = "B1 JIS";
		A1 = "A1";
		B2_JIS = "B2 JIS";
		A2 = "A2";
		B3_JIS = "B3 JIS";
		A3 = "A3";
		B4_JIS = "B4 JIS";
		A4 = "A4";
		B5_JIS = "B5 JIS";
		A5 = "A5";
		B6_JIS = "B6 JIS";
		A6 = "A6";
		INCH_13x19 = "13 x 19 inch";
		INCH_17x22 = "17 x 22 inch";
		INCH_11x17 = "11 x 17 inch";
		INCH_8Hx11 = "8 1/2 x 11 inch";
		INCH_8Hx14 = "8 1/2 x 14 inch";
		INCH_7Qx10H = "7 1/4 x 10 1/2 inch";
		INCH_5Hx8H = "5 1/2 x 8 1/2 inch";
		INCH_8Qx13 = "8 1/4 x 13 inch";
		INCH_8Hx13 = "8 1/2 x 13 inch";
		INCH_4PLUSx9H = "Com10 Env.";
		INCH_4MINUSx7H = "Monarch Env";
		DL_ENV = "DL Env";
		C5_ENV = "C5 Env";
		INCH_8x13 = "8 x 13 inch";
		C6_ENV = "C6 Env";
		B4_ISO = "B4 ISO";
		B5_ISO = "B5 ISO";
		K8 = "8K";
		K16 = "16K";
		MM_330x470 = "330 x 470 mm";
		INCH_12x18 = "12 x 18 inch";
		MM_178x254 = "178 x 254 mm";
		MM_210x241 = "210 x 241 mm";
		MM_100x148 = "100 x 148 mm";
		MM_148x200 = "148 x 200 mm";
		INCH_8Qx14 = "8 1/4 x 14 inch";
		KAKU_2_ENV = "Kaku #2 Envelope";
		JAPANESE_ENV_3 = "Japanese Envelope #3";
		JAPANESE_ENV_4 = "Japanese Envelope #4";
		YOH_4_ENV = "Yoh #4 Envelope";
	}

	/**
	 * インスタンスを生成する事はできません。<BR>
	 * 
	 * 
	 */
	private PaperSizeNames() {
	}

}
