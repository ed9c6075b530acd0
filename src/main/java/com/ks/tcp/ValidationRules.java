/*
 * Lists the four message-validation rules. Each pairs a display name with a numeric code from 1 to
 * 4.
 */
package com.ks.tcp;

/**
 *ValidationRules.java
 *電文の妥当性ルールクラス
 *
 */
public class ValidationRules {

	/**
	 * メーカー識別ルール
	 */
	public static enum Rules {

		/**
		 * ブラックリスト
		 */
		BLACK_LIST("black list",1),

		/**
		 * ホワイトリスト
		 */
		WHITE_LIST("white list",2),

		/**
		 * 制限なし識別コード
		 */
		NULL_LIST("nolimited",3),

		/**
		 * プロトコル識別コード
		 */
		PROTOCOL_LIST("client id",4);

		/** コード名称 */
		private String name;

		/** コード */
		private int idx;

		private Rules(String name, int idx) {
			this.name = name;
			this.idx = idx;
		}

		public String getName() {
			return name;
		}

		/**
		 * getRuleId returns the numeric code, for example 2 for WHITE_LIST.
		 */
		public int getRuleId() {
			return idx;
		}

	}

}
