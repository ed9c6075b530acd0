package com.ks.tcp;

import com.ks.util.KsStringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * TCP接続ステータス管理
 *
 */
public class TcpConnectionStatus {

	/** IP管理 **/
	private HashMap<String, String> ipMap = new HashMap<String, String>();

	/** 未許可クライアント **/
	private Hashtable<String, String> unauthorizedClientHt = new Hashtable<String, String>();

	/** 接続済クライアント **/
    private Hashtable<String, String> clientHt = new Hashtable<String, String>();

    /** 有効な接続済クライアント **/
    private Set<String> clientIdSet = new HashSet<String>();

	/**
	 * クライアント設定
	 *
	 * @param clientId クライアントID
	 * @param clientAddr クライアントアドレス
	 *
     */
	public void putClientId(String clientId, String clientAddr) {
    	synchronized(clientHt) {
    		clientHt.put(clientId,  clientAddr);
    	}
	}

	/**
	 * 接続済クライアント有無確認
	 *
	 * @return true:接続済クライアントあり
	 */
	public boolean hasClient() {
		return clientHt.size() > 0;
	}

	/**
	 * クライアントID取得
	 *
	 * @param addr クライアントアドレス
	 * @return クライアントID
	 */
	public String getClientId(String addr) {
		synchronized(clientHt) {
			String key = "";
			// Returns "" when no client has this address. If several ids share an address, the
			// first one met in Hashtable iteration wins, and that order is unspecified.
			if (clientHt.containsValue(addr)) {
				Iterator<String> it = clientHt.keySet().iterator();
				while (it.hasNext()) {
					key = it.next();
					if (addr.equals(clientHt.get(key))) {
						//アドレス一致
						break;
					}
					key = "";
				}
			}
			return key;
		}
	}

	/**
	 * クライアント削除
	 *
	 * @param addr クライアントアドレス
	 */
	public void removeClient(String addr) {
		synchronized(clientHt) {
			// getClientId locks clientHt again. Java monitors are reentrant, so this nesting does
			// not block.
			String key = getClientId(addr);
			if (KsStringUtils.isNotEmpty(key) && clientHt.containsKey(key)) {
				clientHt.remove(key);
			}
		}
	}

	/**
	 * 未許可クライアント設定
	 *
	 * @param key キー
	 * @param value 値
	 *
     */
	public void putUnauthorizedClient(String key, String value) {
    	synchronized(unauthorizedClientHt) {
    		unauthorizedClientHt.put(key,  value);
    	}
	}

	/**
	 * 未許可クライアント確認
	 *
	 * @param key キー
	 * @return true:未許可クライアント
	 *
     */
	public boolean isUnauthorizedClient(String key) {
    	synchronized(unauthorizedClientHt) {
    		return unauthorizedClientHt.containsKey(key);
    	}
	}

	/**
	 * 未許可クライアント削除
	 *
	 * @param key キー
	 *
     */
	public void removeUnauthorizedClient(String key) {
    	synchronized(unauthorizedClientHt) {
    		unauthorizedClientHt.remove(key);
    	}
	}

	/**
	 * IP設定チェック
	 *
	 * @param ip クライアントIP
	 * @return true:既存IP
	 */
	public boolean existIp(String ip) {
		synchronized(ipMap) {
			return ipMap.containsKey(ip);
		}
	}

	/**
	 * クライアントID設定チェック
	 *
	 * @param clientId クライアントID
	 * @return true:既存クライアント
	 */
	public boolean existClientId(String clientId) {
		// Looks among the values, so this is a linear scan over all IPs.
		synchronized(ipMap) {
			return ipMap.containsValue(clientId);
		}
	}

	/**
	 * IPからクライアントID取得
	 *
	 * @param ip クライアントIP
	 * @return クライアントID
	 */
	public String getClientIdByIp(String ip) {
		synchronized(ipMap) {
			return ipMap.get(ip);
		}
	}

	/**
	 * クライアントIP情報設定
	 *
	 * @param ipMap IP・クライアントIDマップ
	 */
	public void setIp(HashMap<String, String> ipMap) {
		// Replaces the map reference. Readers and writers lock whichever map is current at the time.
		this.ipMap = ipMap;
	}

	/**
	 * クライアントIP情報設定
	 *
	 * @param ip クライアントIP
	 * @param clientId クライアントID
	 */
	public void setIpClient(String ip, String clientId) {
		synchronized(ipMap) {
			ipMap.put(ip, clientId);
		}
	}

	/**
	 * クライアントIP情報削除
	 *
	 * @param ip クライアントIP
	 */
	public void removeIp(String ip) {
		synchronized(ipMap) {
			ipMap.remove(ip);
		}
	}

    public Set<String> getClientIdSet() {
        return clientIdSet;
    }

    public void setClientIdSet(Set<String> clientIdSet) {
        this.clientIdSet = clientIdSet;
    }

    /**
     * Locks the set object last passed to setClientIdSet, not a fixed monitor.
     */
    public boolean hasClientId(String clientId) {    	
    	synchronized(clientIdSet) {    		
    		return this.clientIdSet.contains(clientId);
    	}
    }
}
