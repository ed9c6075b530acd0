/*
 * Tests SimpleTextMail against an in-process GreenMail SMTP server. Before each test, start opens
 * the server on a free loopback port, adds the sender account, and puts the port into the
 * mail.smtp.port system property. SimpleTextMail picks that property up as a session default. stop
 * clears the property so later tests do not see it.
 */
package com.ks.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.HashSet;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

class SimpleTextMailTest {

	private GreenMail greenMail;

	@BeforeEach
	void start() {
		// Port 0 with dynamicPort lets the system choose a free port, so parallel runs do not
		// collide.
		greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
		greenMail.start();
		// Creates the login that send must match, so a wrong password fails authentication.
		greenMail.setUser("sender@corp.example", "secret");
		System.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
	}

	@AfterEach
	void stop() {
		System.clearProperty("mail.smtp.port");
		greenMail.stop();
	}

	@Test
	void sendsToEveryRecipient() throws Exception {
		SimpleTextMail mail = new SimpleTextMail("127.0.0.1", "sender@corp.example", "secret");
		mail.setTomail(new String[] { "user1@corp.example", "user3@corp.example" }, "实时数据采集异常", "F102 工厂：\r\n当前没有数据。");
		mail.send();

		MimeMessage[] received = greenMail.getReceivedMessages();
		// GreenMail stores one copy per recipient, so two recipients give two received messages.
		assertEquals(2, received.length);
		MimeMessage m = received[0];
		assertEquals("实时数据采集异常", m.getSubject());
		assertEquals("sender@corp.example", m.getFrom()[0].toString());
		assertEquals(new HashSet<>(Arrays.asList("user1@corp.example", "user3@corp.example")),
				new HashSet<>(Arrays.asList(Arrays.stream(m.getRecipients(Message.RecipientType.TO)).map(Object::toString).toArray())));
		// The body must come back exactly as sent, including the CRLF and the UTF-8 text.
		assertEquals("F102 工厂：\r\n当前没有数据。", m.getContent());
	}

	@Test
	void wrongAddressListOrPasswordFails() {
		SimpleTextMail mail = new SimpleTextMail("127.0.0.1", "sender@corp.example", "secret");
		// The second entry has no @, so building the address list throws before anything is sent.
		mail.setTomail(new String[] { "user1@corp.example", "user3 corp.example" }, "s", "c");
		assertThrows(MessagingException.class, mail::send);
		mail = new SimpleTextMail("127.0.0.1", "sender@corp.example", "wrong");
		mail.setTomail(new String[] { "user1@corp.example" }, "s", "c");
		assertThrows(MessagingException.class, mail::send);
		// Neither failed attempt delivered anything, not even to the valid first recipient.
		assertEquals(0, greenMail.getReceivedMessages().length);
	}
}
