/*
 * Checks KsStringUtils' rules for empty, numeric and null text.
 */
package com.ks.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class KsStringUtilsTest {

	@Test
	void emptyNumericAndNullRules() {
		assertTrue(KsStringUtils.isEmpty(null) && KsStringUtils.isEmpty("") && KsStringUtils.isEmpty("  "));
		// Only null and all-blank text count as empty. The number 0 is not empty.
		assertFalse(KsStringUtils.isEmpty(" a") || KsStringUtils.isEmpty(0));
		// Only plain digits pass, and empty text counts as numeric. A sign, a decimal point or a
		// leading space fails.
		assertTrue(KsStringUtils.isNumeric("0123") && KsStringUtils.isNumeric(""));
		assertFalse(KsStringUtils.isNumeric("-1") || KsStringUtils.isNumeric("1.5") || KsStringUtils.isNumeric(" 1"));
		assertEquals("", KsStringUtils.nullToBlank((String) null));
		// The value is trimmed as well.
		assertEquals("a", KsStringUtils.nullToBlank(" a "));
		assertEquals("1", KsStringUtils.nullToBlank((Object) Integer.valueOf(1)));
		assertEquals("0", KsStringUtils.nullToZero(null));
		// Only null becomes 0. Blank text trims to empty.
		assertEquals("", KsStringUtils.nullToZero("  "));
		assertEquals(System.lineSeparator(), KsStringUtils.getSeparator());
	}
}
