/*
 * Adds one call that installs a validation rule and hands a client IP map to the connection
 * status.
 */
package com.ks.tcp.test;

import com.ks.tcp.ValidationRules;
import com.ks.tcp.ex.KsExServerSelectProtocol;

import java.util.HashMap;

public class TestSelectProtocol extends KsExServerSelectProtocol {

	public void setValidationRules(ValidationRules.Rules rules, HashMap<String, String> clientList) {
		super.setValidationRule(rules);
		super.getTcpConnectionStatus().setIp(clientList);
	}
}
