package com.ks.util;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Hashtable;

public class MessageParsing {
	/**
	 * Each key must name a bean property with a standard getter and setter, or PropertyDescriptor
	 * throws. Only String, Integer, Date, Float and Double values are set; any other type is
	 * skipped without error. Hashtable order is unspecified, so setters must not depend on each
	 * other's order.
	 */
	public static void setBeanValue(Hashtable<String, Object> messageHt, Object bean) throws Exception {
		Class<? extends Object> beanClass = bean.getClass();
		for (String key : messageHt.keySet()) {
			PropertyDescriptor propDesc = new PropertyDescriptor(key, beanClass);
			Method methodSetUserName = propDesc.getWriteMethod();
			Object value = messageHt.get(key);
			if (value instanceof String) {
				methodSetUserName.invoke(bean, new Object[] { value.toString() });
			} else if (value instanceof Integer) {
				methodSetUserName.invoke(bean, new Object[] { Integer.valueOf(((Integer) value).intValue()) });
			} else if (value instanceof Date) {
				methodSetUserName.invoke(bean, new Object[] { (Date) value });
			} else if (value instanceof Float) {
				methodSetUserName.invoke(bean, new Object[] { Float.valueOf(((Float) value).floatValue()) });
			} else if (value instanceof Double) {
				methodSetUserName.invoke(bean, new Object[] { Double.valueOf(((Double) value).doubleValue()) });
			}
		}
	}

	/**
	 * Same rules as the map form, for one property.
	 */
	public static void setBeanValue(String key, Object value, Object bean) throws Exception {
		Class<? extends Object> beanClass = bean.getClass();
		PropertyDescriptor propDesc = new PropertyDescriptor(key, beanClass);
		Method methodSetUserName = propDesc.getWriteMethod();

		if (value instanceof String) {
			methodSetUserName.invoke(bean, new Object[] { value.toString() });
		} else if (value instanceof Integer) {
			methodSetUserName.invoke(bean, new Object[] { Integer.valueOf(((Integer) value).intValue()) });
		} else if (value instanceof Date) {
			methodSetUserName.invoke(bean, new Object[] { (Date) value });
		} else if (value instanceof Float) {
			methodSetUserName.invoke(bean, new Object[] { Float.valueOf(((Float) value).floatValue()) });
		} else if (value instanceof Double) {
			methodSetUserName.invoke(bean, new Object[] { Double.valueOf(((Double) value).doubleValue()) });
		}
	}
}
