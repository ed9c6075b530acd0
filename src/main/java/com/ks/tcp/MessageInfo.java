package com.ks.tcp;

/**
 *
 * MessageInfo.java
 * 送信メッセージ情報クラス
 *
 */
public class MessageInfo {

	/**
	 * Lower numbers sort earlier, because getSortKey adds the priority to the id and WriteBuffer
	 * sorts in ascending order.
	 */
	public static int HIGHEST = 1;
	public static int HIGH = 2;
	public static int MIDDLE = 3;
	public static int LOW = 4;
	public static int LOWEST = 5;

	/**
	 * ID
	 * <p>
	 *
	 * </p>
	 */
	private int id;

	/**
	 * message
	 * <p>
	 *
	 * </p>
	 */
	private String messages;

	/**
	 * 送信対象ID
	 * <p>
	 *
	 * </p>
	 */
	private String targetId;

	/**
	 * 優先度
	 * <p>
	 *
	 * </p>
	 */
	private int priority = MIDDLE;

	/**
	 * 送信時刻
	 * <p>
	 *
	 * </p>
	 */
	private long sendTime = 0;

	/**
	 * 送信種類
	 * <p>
	 * 8/16進数：0、文字列：1
	 * </p>
	 */
	private int sendType = 0;

	/**
	 * 再送信回数
	 * <p>
	 *
	 * </p>
	 */
	private int reSendNum = 0;

	/**
	 * メッセージキー
	 * <p>
	 * メッセージの再送信時用
	 * </p>
	 */
	private int msgKey = -1;

	/**
	 * タイマー送信時刻
	 * <p>
	 *
	 * </p>
	 */
	private long scheduleTime;

	/**
	 * タイマー間隔時間
	 * <p>
	 *
	 * </p>
	 */
	private int intvTime = 0;

	/**
	 * ID取得
	 * <p>
	 *
	 * </p>
	 *
	 * @return　ID
	 */
	public int getId() {
	    // Used both in the sort key and, when no message key is set, as the resend key.
	    return id;
	}

	/**
	 * ID設定
	 * <p>
	 *
	 * </p>
	 *
	 * @param id
	 */
	public void setId(int id) {
	    this.id = id;
	}

	/**
	 * message取得
	 * <p>
	 *
	 * </p>
	 *
	 * @return　message
	 */
    public String getMessages() {
		return messages;
	}

	/**
	 * message設定
	 * <p>
	 *
	 * </p>
	 *
	 * @param messages
	 */
	public void setMessages(String messages) {
		this.messages = messages;
	}

	/**
	 * 送信対象ID取得
	 * <p>
	 *
	 * </p>
	 *
	 * @return　送信対象ID
	 */
	public String getTargetId() {
		return targetId;
	}

	/**
	 * 送信対象ID設定
	 * <p>
	 *
	 * </p>
	 *
	 * @param targetId
	 */
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	/**
	 * 優先度取得
	 * <p>
	 *
	 * </p>
	 *
	 * @return　優先度
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * 優先度設定
	 * <p>
	 *
	 * </p>
	 *
	 * @param priority
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * 送信時刻取得
	 * <p>
	 *
	 * </p>
	 *
	 * @return　送信時刻
	 */
	public long getSendTime() {
		return sendTime;
	}

	/**
	 * 送信時刻設定
	 * <p>
	 *
	 * </p>
	 *
	 * @param sendTime
	 */
	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	/**
	 * ソート用キー取得
	 * <p>
	 *
	 * </p>
	 *
	 * @return　ソート用キー
	 */
	public Integer getSortKey() {
		// Sort key is id plus priority. For example, id 10 at HIGHEST (1) gives 11, and id 9 at
		// LOWEST (5) gives 14. Ids that differ by more than four therefore outweigh priority. The
		// value is boxed so the comparator can use compareTo.
		return this.id + this.priority;
	}

	/**
	 * 送信種類取得
	 * <p>
	 *
	 * </p>
	 *
	 * @return　送信種類
	 */
	public int getSendType() {
		return sendType;
	}

	/**
	 * 送信種類設定
	 * <p>
	 *
	 * </p>
	 *
	 * @param sendType
	 */
	public void setSendType(int sendType) {
		this.sendType = sendType;
	}

	/**
	 * 再送信回数取得
	 * <p>
	 *
	 * </p>
	 *
	 * @return　再送信回数
	 */
	public int getReSendNum() {
		return reSendNum;
	}

	/**
	 * 再送信回数設定
	 * <p>
	 *
	 * </p>
	 *
	 * @param reSendNum
	 */
	public void setReSendNum(int reSendNum) {
		this.reSendNum = reSendNum;
	}

	/**
	 * メッセージキー取得
	 * <p>
	 * 未設定時はIDを返す
	 * </p>
	 *
	 * @return　メッセージキー
	 */
	public int getMsgKey() {
		// -1 means not set, and in that case the id serves as the resend key. An explicit key of
		// -1 can never be returned. Entries in WriteBuffer.sendedMsgMp are keyed by this value, so
		// messages with equal keys overwrite each other.
		return msgKey == -1 ? id : msgKey;
	}

	/**
	 * メッセージキー設定
	 * <p>
	 *
	 * </p>
	 *
	 * @param msgKey
	 */
	public void setMsgKey(int msgKey) {
		this.msgKey = msgKey;
	}

	/**
	 * タイマー送信時刻取得
	 * <p>
	 *
	 * </p>
	 *
	 * @return　タイマー送信時刻
	 */
	public long getScheduleTime() {
		return scheduleTime;
	}

	/**
	 * タイマー送信時刻設定
	 * <p>
	 *
	 * </p>
	 *
	 * @param scheduleTime
	 */
	public void setScheduleTime(long scheduleTime) {
		this.scheduleTime = scheduleTime;
	}

	/**
	 * タイマー間隔時間取得
	 * <p>
	 *
	 * </p>
	 *
	 * @return　タイマー間隔時間
	 */
	public int getIntvTime() {
		return intvTime;
	}

	/**
	 * タイマー間隔時間設定
	 * <p>
	 *
	 * </p>
	 *
	 * @param intvTime
	 */
	public void setIntvTime(int intvTime) {
		this.intvTime = intvTime;
	}
}
