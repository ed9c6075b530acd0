/*
 * Checks that the application properties give loopback for both TCP addresses, that a missing key
 * falls back to the given default, and that the message properties are a distinct instance.
 */
package com.ks.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class KsPropertiesTest {

	@Test
	void propertiesShipWithTheApp() {
		KsProperties app = KsProperties.getInstance(KsProperties.APP_PROPERTIES);
		assertEquals("127.0.0.1", app.getProperty("tcp.server.ip"));
		assertEquals("127.0.0.1", app.getProperty("tcp.client.ip"));
		assertEquals("x", app.getProperty("none", "x"));
		assertTrue(KsProperties.getInstance(KsProperties.MSG_PROPERTIES) != app);
	}
}
