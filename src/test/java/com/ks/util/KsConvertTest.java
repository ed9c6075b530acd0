/*
 * Checks KsConvert: space-separated hex pairs to bytes, bytes to space-separated unsigned decimal,
 * and hex text to 8-digit binary groups.
 */
package com.ks.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class KsConvertTest {

	@Test
	void hexTextBecomesBytesAndBack() {
		assertArrayEquals(new byte[] { 0x5A, (byte) 0xA5, 0x08, 0x01, 0x01, 0x50, (byte) 0xFE, (byte) 0xFF },
				KsConvert.strToByte("5A A5 08 01 01 50 FE FF"));
		assertArrayEquals(new byte[] { (byte) 0xFF }, KsConvert.strToByte("FF"));
		// Bytes are read unsigned, so 0xA5 is 165 rather than negative, and values below 10 keep
		// two digits, as in 08.
		assertEquals("90 165 08 01", KsConvert.byteArrayToDecimalString(new byte[] { 0x5A, (byte) 0xA5, 0x08, 0x01 }));
		// Each hex pair becomes 8 binary digits, for example 0a becomes 00001010.
		assertEquals("00000001000000100000001100001010", KsConvert.hexStringToBinary("0102030a"));
	}

	@Test
	void textThatIsNotHexDoesNotThrow() {
		// Only that no exception escapes; the result is not checked.
		KsConvert.strToByte("hello, 世界!");
	}
}
