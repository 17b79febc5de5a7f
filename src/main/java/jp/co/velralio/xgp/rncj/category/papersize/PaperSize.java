/*
 * Value object that keeps a paper size label and its two side lengths. PaperSizeJudge builds these
 * with millimetre lengths and matches measured sizes against them by short and long side.
 */
package jp.co.velralio.xgp.rncj.category.papersize;

import jp.co.velralio.xgp.rncj.common.log.RNCLogger;
import jp.co.velralio.xgp.rncj.common.log.RNCLoggerFactory;

/**
 * 用紙サイズを表すクラスです。<BR>
 * 
 */
public class PaperSize {

	/**
	 * デバッグ用ロガーです。<BR>
	 */
	private static RNCLogger logger = RNCLoggerFactory.getLogger(PaperSize.class, "rncj_category");

	/**
	 * 用紙のサイズを表す文字列です。<BR>
	 * 
	 */
	private String name;

	/**
	 * 用紙短い方の辺長さです。<BR>
	 * 
	 */
	private int shortLength;

	/**
	 * 用紙長い方の辺長さです。<BR>
	 * 
	 */
	private int longLength;

	/**
	 * インスタンスを生成します。<BR>
	 * 
	 * @throws なし
	 * 
	 */
	public PaperSize(String name, int length1, int length2) {
		if (logger.isTraceEnabled()) {
			logger.trace("creating PaperSize. "
					+ "name= " + name + ", "
					+ "length1= " + length1 + ", "
					+ "length2= " + length2);
		}

		// The name is stored without any check, so a null label is kept and later returned by
		// getName.
		this.name = name;
		// Sorting the two lengths here makes orientation irrelevant: (210, 297) and (297, 210)
		// both give short 210 and long 297. PaperSizeJudge relies on this when it compares short
		// side with short side.
		this.shortLength = Math.min(length1, length2);
		this.longLength = Math.max(length1, length2);
	}

	/**
	 * 用紙のサイズを表す文字列を返却します。<BR>
	 * 
	 * @return 用紙のサイズを表す文字列
	 * @throws なし
	 * 
	 */
	public String getName() {
		if (logger.isTraceEnabled()) {
			logger.trace("called getName().");
		}

		return this.name;
	}

	/**
	 * 用紙の短い方の辺長さを返却します。<BR>
	 * 
	 * @return 用紙の短い方の辺長さ
	 * @throws なし
	 * 
	 */
	public int getShortLength() {
		if (logger.isTraceEnabled()) {
			logger.trace("called getShortLength().");
		}

		return this.shortLength;
	}

	/**
	 * 用紙の長い方の辺長さを返却します。<BR>
	 * 
	 * @return 用紙の長い方の辺長さ
	 * @throws なし
	 * 
	 */
	public int getLongLength() {
		if (logger.isTraceEnabled()) {
			logger.trace("called getLongLength().");
		}

		return this.longLength;
	}

}
