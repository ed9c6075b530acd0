/*
 * Checks MessageParsing.setBeanValue, which fills a bean's properties from a Hashtable by key
 * name, or from one name and value. The test bean has one property for each value type tried:
 * String, Integer, Date, Float, Double and Long.
 */
package com.ks.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class MessageParsingTest {

	public static class Bean {
		private String name;
		private Integer count;
		private Date time;
		private Float rate;
		private Double amount;
		private Long other;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public Integer getCount() { return count; }
		public void setCount(Integer count) { this.count = count; }
		public Date getTime() { return time; }
		public void setTime(Date time) { this.time = time; }
		public Float getRate() { return rate; }
		public void setRate(Float rate) { this.rate = rate; }
		public Double getAmount() { return amount; }
		public void setAmount(Double amount) { this.amount = amount; }
		public Long getOther() { return other; }
		public void setOther(Long other) { this.other = other; }
	}

	@Test
	void fillsBeanPropertiesByMapAndByKey() throws Exception {
		Date now = new Date();
		// A Hashtable accepts no null keys or values, so every entry here carries a real value.
		Hashtable<String, Object> values = new Hashtable<String, Object>();
		values.put("name", "abc");
		values.put("count", 3);
		values.put("time", now);
		values.put("rate", 1.5f);
		values.put("other", 7L); // not a handled type: skipped
		Bean bean = new Bean();
		// Each key is matched to the bean property of the same name.
		MessageParsing.setBeanValue(values, bean);
		assertEquals("abc", bean.getName());
		assertEquals(Integer.valueOf(3), bean.getCount());
		assertEquals(now, bean.getTime());
		assertEquals(Float.valueOf(1.5f), bean.getRate());
		assertNull(bean.getOther());

		// The single-name overload sets the Double property.
		MessageParsing.setBeanValue("amount", 2.25d, bean);
		assertEquals(Double.valueOf(2.25d), bean.getAmount());
		// An unknown property name throws, and any Exception type is accepted.
		assertThrows(Exception.class, () -> MessageParsing.setBeanValue("missing", "x", bean));
	}
}
