package com.ks.tcp;

import java.nio.channels.SelectionKey;

/**
 * エミュレータTCP接続共通処理IF
 *
 */
public interface TCPProtocol {

	/**
	 * アクセプト処理
	 * <p>
	 *
	 * </p>
	 *
	 * @param key 接続キー
	 * @throws Exception 処理Error
	 */
	public void handleAccept(SelectionKey key) throws Exception;

	/**
	 * 読込データ処理
	 * <p>
	 *
	 * </p>
	 *
	 * @param key 接続キー
	 * @throws Exception 処理Error
	 */
	public void handleRead(SelectionKey key) throws Exception;

	/**
	 * 書込データ処理
	 * <p>
	 *
	 * </p>
	 *
	 * @param key 接続キー
	 * @throws Exception 処理Error
	 */
	public void handleWrite(SelectionKey key) throws Exception;
}
