package com.ks.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class KsCommonEncode64Test {

	@Test
	void authRoundTrip() {
		String enc = KsCommonEncode64.encodeAuth("user", "pass");
		assertEquals("user:pass", KsCommonEncode64.decodeAuth(enc));
		// as lenient as before: line breaks and spaces inside the text are skipped
		assertEquals("user:pass", new String(KsCommonEncode64.decodeAuth2("dXNl\ncjpw YXNz")));
	}

	@Test
	void decodersKeepTheirFailureResult() {
		assertEquals("", KsCommonEncode64.decodeAuth("Q"));
		assertNull(KsCommonEncode64.decodeAuth2("Q"));
	}
}
