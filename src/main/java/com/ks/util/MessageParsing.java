/*
 * Copies values onto a bean through the JavaBeans setter found for each property name, either for
 * every entry of a hashtable or for one key and value. Only String, Integer, Date, Float and
 * Double values are written; any other value type is skipped without error.
 */
package com.ks.util;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Hashtable;

public class MessageParsing {
	public static void setBeanValue(Hashtable<String, Object> messageHt, Object bean) throws Exception {
		Class<? extends Object> beanClass = bean.getClass();
		for (String key : messageHt.keySet()) {
			// PropertyDescriptor throws IntrospectionException when the bean has no matching
			// getter and setter for key, which ends the loop and leaves later keys unset.
			PropertyDescriptor propDesc = new PropertyDescriptor(key, beanClass);
			Method writeMethod = propDesc.getWriteMethod();
			Object value = messageHt.get(key);
			if (value instanceof String || value instanceof Integer || value instanceof Date || value instanceof Float
					|| value instanceof Double) {
				writeMethod.invoke(bean, value);
			}
		}
	}

	public static void setBeanValue(String key, Object value, Object bean) throws Exception {
		Class<? extends Object> beanClass = bean.getClass();
		PropertyDescriptor propDesc = new PropertyDescriptor(key, beanClass);
		Method writeMethod = propDesc.getWriteMethod();

		if (value instanceof String || value instanceof Integer || value instanceof Date || value instanceof Float
				|| value instanceof Double) {
			writeMethod.invoke(bean, value);
		}
	}
}
