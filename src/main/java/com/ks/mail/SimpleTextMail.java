/*
 * Sends one plain-text mail through an SMTP server that requires login. The constructor sets the
 * host, sender and password, setTomail sets the recipients, subject and body, and send builds a
 * JavaMail session and delivers the mail. setTomail must be called before send, because send reads
 * the recipient array's length. Each send builds a new session, so system properties changed
 * between calls take effect.
 */
package com.ks.mail;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 发送纯文本邮件（UTF-8），经SMTP服务器认证后发送。
 * SMTP端口等JavaMail设定可由系统属性指定，如：-Dmail.smtp.port=25
 */
public class SimpleTextMail {

	private String smtpHost;
	private String user;
	private String password;
	private String[] to;
	private String subject;
	private String content;

	/**
	 * @param smtpHost 邮件服务器
	 * @param user 发件人，同时作为认证用户
	 * @param password 认证密码
	 */
	public SimpleTextMail(String smtpHost, String user, String password) {
		this.smtpHost = smtpHost;
		this.user = user;
		this.password = password;
	}

	/**
	 * 设置收件人、标题和内容
	 */
	public void setTomail(String[] to, String subject, String content) {
		this.to = to;
		this.subject = subject;
		this.content = content;
	}

	/**
	 * 发送邮件
	 */
	public void send() throws MessagingException {
		// System properties act only as defaults here. Settings such as the port come from them,
		// but the host and auth values set below always override them.
		Properties prop = new Properties(System.getProperties());
		prop.setProperty("mail.smtp.host", smtpHost);
		prop.setProperty("mail.smtp.auth", "true");
		Session session = Session.getInstance(prop);

		InternetAddress[] toAddr = new InternetAddress[to.length];
		for (int i = 0; i < to.length; i++) {
			// Strict parsing throws AddressException, which is a MessagingException, before any
			// connection is made. One malformed address therefore means the mail goes to no one.
			toAddr[i] = new InternetAddress(to[i], true);
		}
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(user));
		message.setRecipients(Message.RecipientType.TO, toAddr);
		message.setSubject(subject, "UTF-8");
		message.setText(content, "UTF-8");
		// Logs in as the sender with the stored password, so the sender address is also the login
		// name.
		Transport.send(message, user, password);
	}
}
