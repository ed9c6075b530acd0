/*
 * Stores ten string fields, each written only through its own setter. Each setter keeps the
 * argument exactly as given, with no checks or conversion, so null and empty strings are stored
 * unchanged. No getters or other behaviour are declared in this class.
 */
package com.ks.util;

/**
 * 票据信息
 */
public class Ticket {

	private String ticketId;
	private String ticketCreateTime;
	private String ticketCompany;
	private String sysName;
	private String moneyLittle;
	private String moneyBig;
	private String accountCompany;
	private String bedNumber;
	private String username;
	private String password;

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	public void setTicketCreateTime(String ticketCreateTime) {
		this.ticketCreateTime = ticketCreateTime;
	}

	public void setTicketCompany(String ticketCompany) {
		this.ticketCompany = ticketCompany;
	}

	public void setSysName(String sysName) {
		this.sysName = sysName;
	}

	public void setMoneyLittle(String moneyLittle) {
		this.moneyLittle = moneyLittle;
	}

	public void setMoneyBig(String moneyBig) {
		this.moneyBig = moneyBig;
	}

	public void setAccountCompany(String accountCompany) {
		this.accountCompany = accountCompany;
	}

	public void setBedNumber(String bedNumber) {
		this.bedNumber = bedNumber;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
