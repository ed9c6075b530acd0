package com.ks.tcp;

import java.io.IOException;
import java.nio.channels.SelectionKey;

/**
 * TCPJugCtlr_ver2 TCP接続共通処理IF
 * 
 */
public interface TCPServerProtocol {

	/**
	 * アクセプト処理
	 * 
	 * <p>
	 * 
	 * </p>
	 * 
	 * @param key
	 *            接続キー
	 * @throws IOException
	 *             処理Error
	 */
	public void handleAccept(SelectionKey key) throws IOException;

	/**
	 * 読込データ処理
	 * 
	 * <p>
	 * 
	 * </p>
	 * 
	 * @param key
	 *            接続キー
	 * @throws IOException
	 *             処理Error
	 */
	public void handleRead(SelectionKey key) throws IOException;

	/**
	 * 書込データ処理
	 * 
	 * <p>
	 * 
	 * </p>
	 * 
	 * @param key
	 *            接続キー
	 * @throws IOException
	 *             処理Error
	 */
	public void handleWrite(SelectionKey key) throws IOException;
}
