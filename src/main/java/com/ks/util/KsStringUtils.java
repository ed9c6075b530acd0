package com.ks.util;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KsStringUtils {
	/**
	 * 判断对象不为空
	 * 
	 * @param obj
	 * @return
	 */
	public static boolean isNotEmpty(Object obj) {
		return !isEmpty(obj);
	}

	/**
	 * 判断对象为空
	 * 
	 * @param obj
	 * @return
	 */
	public static boolean isEmpty(Object obj) {
		// isNull is tested first, so isBlank never sees null here; null, "" and whitespace-only
		// strings all count as empty.
		if (!isNull(obj) && !isBlank(obj)) {
			return false;
		}
		return true;
	}

	/**
	 * 判断对象为null
	 * 
	 * @param obj
	 * @return
	 */
	public static boolean isNull(Object obj) {
		if (obj == null) {
			return true;
		}
		return false;
	}

	/**
	 * 判断对象或字符串为""或" "
	 * 
	 * @param obj
	 * @return
	 */
	public static boolean isBlank(Object obj) {
		// Strings are trimmed first, so " " is blank as well as "". A non-String is blank only if
		// its equals accepts "", which Object's identity equals never does.
		if (obj instanceof String) {
			if (((String) obj).trim().equals("")) {
				return true;
			}
		} else {
			if (obj.equals("")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断一个字符串是否是为数字组成
	 * 
	 * @param str
	 * @return 数字组成 true，非数字组成 false
	 */
	public static boolean isNumeric(String str) {
		// The pattern allows zero digits, so "" counts as numeric; a sign, a decimal point or a
		// space makes the result false, as for "-1", "1.5" and " 1".
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	/**
	 * 对象为null的处理 return "" 返回前去空格
	 * 
	 * @param val
	 * @return
	 */
	public static String nullToBlank(String val) {
		if (val != null) {
			return val.trim();
		} else {
			return "";
		}
	}

	/**
	 * 对象为null的处理 return "" 返回前去空格
	 * 
	 * @param val
	 * @return
	 */
	public static String nullToBlank(Object val) {
		if (val != null) {
			return String.valueOf(val).trim();
		} else {
			return "";
		}
	}

	/**
	 * 对象为null的处理 return ""
	 * 
	 * @param val
	 * @return
	 */
	public static String nullToBlankNotTrim(String val) {
		if (val == null) {
			return "";
		} else {
			return val;
		}
	}

	/**
	 * 对象为null的处理 return ""
	 * 
	 * @param val
	 * @return
	 */
	public static String nullToBlankNotTrim(Object val) {
		if (val == null) {
			return "";
		} else {
			return String.valueOf(val);
		}
	}

	/**
	 * 对象为null的处理 return "0"值
	 * 
	 * @param val
	 * @return
	 */
	public static String nullToZero(String val) {
		// Only null becomes "0"; "" and "  " come back as "".
		if (val != null) {
			return val.trim();
		} else {
			return "0";
		}
	}

	public static String getSeparator() {
		// Read as a privileged action so the property stays readable under a security manager that
		// limits property access.
		return AccessController.doPrivileged((PrivilegedAction<String>) () -> System.getProperty("line.separator"));
	}

}
