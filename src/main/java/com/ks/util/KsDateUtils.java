package com.ks.util;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日付クラス
 * 
 */
public class KsDateUtils {

  /***** 定数定義 *****/
  /** 日時フォーマット　表示用文字列(yyyy/MM/dd HH:mm:ss) */
  public static final String FORMAT_DISP_DATETIME = "yyyy/MM/dd HH:mm:ss";
  /** 日時フォーマット　ハイフン付き文字列(yyyy-MM-dd HH:mm:ss) */
  public static final String FORMAT_HYPHEN_DATETIME = "yyyy-MM-dd HH:mm:ss";
  /** 日付フォーマット　表示用文字列(yyyy/MM/dd) */
  public static final String FORMAT_DISP_DATE = "yyyy/MM/dd";
  /** 日付フォーマット　ハイフン付き文字列(yyyy-MM-dd) */
  public static final String FORMAT_HYPHEN_DATE = "yyyy-MM-dd";
  /** 日付フォーマット　表示用文字列2(yy/MM/dd) */
  public static final String FORMAT_DISP_DATE_SHORT_YEAR = "yy/MM/dd";
  /** 年月フォーマット　表示用文字列2(yyyy/MM) */
  public static final String FORMAT_DISP_MONTH = "yyyy/MM";
  /** 日付フォーマット　表示用文字列3(MM/dd) */
  public static final String FORMAT_DISP_DATE_SHORT = "MM/dd";
  /** 日付フォーマット　入力用文字列(yyyyMMdd) */
  public static final String FORMAT_INP_DATE = "yyyyMMdd";
  /** 日付フォーマット　入力用文字列(yyyyMMddHHmmss) */
  public static final String FORMAT_INP_DATETIME = "yyyyMMddHHmmss";

  /**
   * 現在のシステム時刻を、yyyyMMddHHmmss形式で取得する
   * 
   * @return システム時刻
   */
  public final static String getSystemDate() {
    return getSystemDate(FORMAT_INP_DATETIME);
  }

  /**
   * 現在のシステム時刻を対象の形式で取得する
   * 
   * @param format フォーマット
   * 
   * @return システム時刻
   */
  public final static String getSystemDate(final String format) {
    // A new SimpleDateFormat is made on every call, because the class is not thread-safe and
    // cannot be shared between threads.
    final SimpleDateFormat dateFormat = new SimpleDateFormat(format);
    return dateFormat.format(new Date());
  }

  /**
   * システム時刻のTimestampを取得
   * 
   * @return システム時刻
   */
  public final static Timestamp getTimeStamp() {
    final Timestamp nowTimestamp = new Timestamp(new Date().getTime());
    return nowTimestamp;
  }




  /**
   * 日付チェック（月）。
   * 
   * @param value 月
   * @return 正月:true, 不正月:false
   */
  public static final boolean isCorrectMonth(final String value) {

    if (KsStringUtils.isEmpty(value) || value.length() != 6) return false;
    // 数字チェック
    if (!KsStringUtils.isNumeric(value)) return false;
    // 月範囲チェック
    int month = Integer.parseInt(value.substring(4, 6));
    if (month < 1 || month > 12) return false;

    return true;
  }


  /**
   * 日付チェック（年月日）
   * 
   * 入力日付の妥当性をチェックする。
   * 
   * @param value : 日付文字列（yyyyMMdd形式）
   * @return true:正しい日付,flase:不正な日付
   */
  public static final boolean isCorrectDate(final String value) {
    // 日付のフォーマットチェック
    if (!isDateFormat(value))
      return false;
    // 日付の存在チェック
    final SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_INP_DATE);
    // 厳密な日付チェックを行う
    dateFormat.setLenient(false);
    try {
      dateFormat.parse(value);
    } catch (final ParseException parseException) {
      // 例外が出た場合日付が存在しない
      return false;
    }
    return true;
  }


  /**
   * 日付前後チェック
   * 
   * 入力日付の妥当性をチェックする。
   * 
   * @param date1 : 日付文字列（yyyyMMdd形式）
   * @param date2 : 日付文字列（yyyyMMdd形式）
   * @return true:前後関係が正しい,flase:前後関係が不正確
   */
  public final static boolean isDateCompare(final String date1, final String date2) {
    if (KsStringUtils.isEmpty(date1) || KsStringUtils.isEmpty(date2)) {
      // 日付が入力されていない場合
      return true;
    }
    if (!isDateFormat(date1) || !isDateFormat(date2)) {
      return false;
    }

    final SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_INP_DATE);
    // 厳密な日付チェックを行う
    dateFormat.setLenient(false);

    try {
      // after() is strict, so equal dates count as correctly ordered. If either date is empty, the
      // method returns true above.
      if (dateFormat.parse(date1).after(dateFormat.parse(date2))) {
        return false;
      }

    } catch (final ParseException parseException) {
      // 例外が出た場合日付が存在しない
      parseException.printStackTrace();
      return false;
    }
    return true;

  }

  /**
   * 日付フォーマットチェック
   * 
   * @param value : 日付文字列（yyyyMMdd形式）
   * @return true:日付形式,flase:日付形式ではない
   */
  private static boolean isDateFormat(final String value) {
    boolean rc = false;
    // 日付のフォーマットチェック
    if (KsStringUtils.isEmpty(value)) {
      return false;
    }
    // The input must be exactly 8 characters, all passing KsStringUtils.isNumeric. Nothing here
    // checks that the month or day exists.
    if (value.length() == FORMAT_INP_DATE.length()) {
      // 数字チェック
      rc = KsStringUtils.isNumeric(value);
    }
    return rc;
  }

  /**
   * 日付妥当範囲チェック
   * 
   * 妥当な日付（未来、当日以内）かどうかを判定する。
   * 
   * @param value : 日付文字列（yyyyMMdd形式）
   * @return true:未来日付,flase:当日以内の日付
   */
  public static final boolean isFutureDate(final String value) {
    if (!isDateFormat(value)) {
      return false;
    }

    boolean hantei = false;
    final String dateToday = getSystemDate();
    // 当日より後の日付かどうかを判定
    if (Integer.parseInt(value.substring(0, 8)) > Integer.parseInt(dateToday.substring(0, 8))) {
      hantei = true;
    }

    return hantei;
  }

  /**
   * 日付妥当範囲チェック
   * 
   * 当日以降（未来+当日）の範囲内の日付かどうかを判定する。
   * 
   * @param value : 日付文字列（yyyyMMdd形式）
   * @return true: 妥当な日付,flase: 妥当ではない日付
   */
  public static final boolean isFutureAndToday(final String value) {
    if (!isDateFormat(value)) {
      return false;
    }

    boolean hantei = false;
    final String dateToday = getSystemDate();
    // 当日以後の日付かどうかを判定
    if (Integer.parseInt(value.substring(0, 8)) >= Integer.parseInt(dateToday.substring(0, 8))) {
      hantei = true;
    }

    return hantei;
  }

  /**
   * 日付妥当範囲チェック
   * 
   * 過去の範囲内の日付かどうかを判定する。
   * 
   * @param value : 日付文字列（yyyyMMdd形式）
   * @return true:妥当な日付,flase:妥当ではない日付
   */
  public static final boolean isPastDate(final String value) {
    if (!isDateFormat(value)) {
      return false;
    }

    boolean hantei = false;
    final String dateToday = getSystemDate();
    // 当日より前の日付かどうかを判定
    if (Integer.parseInt(value.substring(0, 8)) < Integer.parseInt(dateToday.substring(0, 8))) {
      hantei = true;
    }

    return hantei;
  }

  /**
   * 日付妥当範囲チェック
   * 
   * 過去＋当日の範囲内の日付かどうかを判定する。
   * 
   * @param value : 日付文字列（yyyyMMdd形式）
   * @return true: 妥当な日付,flase: 妥当ではない日付
   */
  public static final boolean isPastAndToday(final String value) {
    if (!isDateFormat(value)) {
      return false;
    }

    boolean hantei = false;
    final String dateToday = getSystemDate();
    // 当日以前の日付かどうかを判定
    if (Integer.parseInt(value.substring(0, 8)) <= Integer.parseInt(dateToday.substring(0, 8))) {
      hantei = true;
    }

    return hantei;
  }

  /**
   * 日付妥当範囲チェック
   * 
   * 期間内（開始日以降かつ終了日以前）の日付かどうかを判定する。
   * 
   * @param value : 日付文字列（yyyyMMdd形式）
   * @param dateFrom : 期間開始日（yyyyMMdd形式）
   * @param dateTo : 期間終了日（yyyyMMdd形式）
   * @return true: 妥当な日付,flase: 妥当ではない日付
   */
  public static final boolean isKikannai(final String value, final String dateFrom, final String dateTo) {
    if (!isDateFormat(value)) {
      return false;
    }
    if (!isDateFormat(dateFrom)) {
      return false;
    }
    if (!isDateFormat(dateTo)) {
      return false;
    }

    boolean hantei = false;
    // 期間内の日付かどうかを判定
    if (Integer.parseInt(value.substring(0, 8)) >= Integer.parseInt(dateFrom.substring(0, 8))
        && Integer.parseInt(value.substring(0, 8)) <= Integer.parseInt(dateTo.substring(0, 8))) {
      hantei = true;
    }

    return hantei;
  }

  /**
   * 時間盤チェック
   * 
   * @param value
   * @return true: 妥当な時間、flase: 妥当ではない時間
   */
  public static boolean isHh(final String value) {
    if (KsStringUtils.isEmpty(value))
      return false;
    // matches() needs the whole string to match. The first branch accepts 0–19 with an optional
    // leading digit ("7", "07", "19"), and the second accepts 20–23. "24" and "007" are rejected.
    final Pattern pattern = Pattern.compile("[01]?[0-9]|2[0-3]");
    final Matcher matches = pattern.matcher(value);
    return matches.matches();
  }

  /**
   * 分盤チェック
   * 
   * @param value
   * @return true:妥当な分, false:妥当ではない分
   */
  public static boolean isMm(final String value) {
    if (KsStringUtils.isEmpty(value))
      return false;
    // Exactly two digits from 00 to 59 are needed, so "5" is rejected.
    final Pattern pattern = Pattern.compile("[0-5][0-9]");
    final Matcher matches = pattern.matcher(value);
    return matches.matches();
  }

  /**
   * タイムスタンプを文字列に変換。
   * 
   * @param timestamp
   * @param format
   * @return 文字列(タイムスタンプ値が無効の場合は空文字列を返す)
   */
  public static String convertToString(final Timestamp timestamp, final String format) {
    // An empty timestamp gives "" instead of null.
    if (KsStringUtils.isEmpty(timestamp))
      return "";
    return new SimpleDateFormat(format).format(new Date(timestamp.getTime()));
  }

  /**
   * yyyyMMdd または yyyyMMddHHmmss を変換
   * 
   * @param inpDate : 日時文字列（yyyyMMdd形式 または yyyyMMddHHmmss形式）
   * @return ymToTimestamp : Timestamp
   */
  public final static Timestamp convertToTimeStamp(final String inpDate) {
    String sYYYY = null;
    String sMM = null;
    String sDD = null;
    String sHH = null;
    String sMM2 = null;
    String sSS = null;
    try {

      if (KsStringUtils.isEmpty(inpDate)) {
        return null;
      }
      sYYYY = inpDate.substring(0, 4);
      sMM = inpDate.substring(4, 6);
      sDD = inpDate.substring(6, 8);

      // The first eight characters are cut before the length is known. Input shorter than 8 makes
      // substring throw, and the catch below turns that into null. Any length other than 8 or 14
      // also returns null.
      if (inpDate.length() == FORMAT_INP_DATE.length()) {
        sHH = "00";
        sMM2 = "00";
        sSS = "00";
      } else if (inpDate.length() == FORMAT_INP_DATETIME.length()) {
        sHH = inpDate.substring(8, 10);
        sMM2 = inpDate.substring(10, 12);
        sSS = inpDate.substring(12, 14);
      } else {
        return null;
      }

      final StringBuffer datetime = new StringBuffer();
      datetime.append(sYYYY).append("-").append(sMM).append("-").append(sDD);
      datetime.append(" ").append(sHH).append(":").append(sMM2).append(":").append(sSS);
      // Timestamp.valueOf needs "yyyy-[m]m-[d]d hh:mm:ss". Any exception it throws is caught below
      // and returned as null, so null covers every rejected input. A date-only value becomes
      // midnight, e.g. 20240315 gives 2024-03-15 00:00:00.
      final Timestamp ymToTimestamp = Timestamp.valueOf(datetime.toString());

      return ymToTimestamp;
    } catch (final Exception datetimeException) {
      return null;
    }
  }

  /**
   * YYYYMMを変換
   * 
   * @param date : 日付文字列（yyyyMM形式）
   * @return ymToTimestamp : Timestamp
   */
  public final static Timestamp convertYmToTimeStamp(final String date) {
    if (KsStringUtils.isEmpty(date))
      return null;
    // yyyyMM becomes the first day of the month, e.g. 202403 gives 2024-03-01 00:00:00.
    final String processDate = date + "01";
    return convertToTimeStamp(processDate);
  }


  /**
   * 再決定日の後のある日付のyyyyMMdd形式の文字列を取得
   * 
   * @param basicDate 基準日 yyyyMMdd
   * @param addDate 加える日数(負数も OK)
   * @return 結果文字列 yyyyMMdd
   * @throws Exception
   */
  public static String getReDlDayAfterDate(final String basicDate, final int addDate)
      throws Exception {
    final DecimalFormat yearFormat = new DecimalFormat("0000");
    final DecimalFormat monthDayFormat = new DecimalFormat("00");

    String sResult = null;

    // 日付のフォーマットチェック
    if (!isDateFormat(basicDate)) {
      return null;
    }

    final int year = Integer.valueOf(basicDate.substring(0, 4));
    final int month = Integer.valueOf(basicDate.substring(4, 6));
    final int date = Integer.valueOf(basicDate.substring(6, 8));

    // 取得基準日
    final Calendar cal = Calendar.getInstance();

    // Calendar.getInstance keeps the current time of day, but only the date fields are read back.
    // add() carries across month and year ends: 20231231 +1 gives 20240101, and 20240301 -1 gives
    // 20240229.
    cal.set(year, month - 1, date);

    // 指定の日数を加算
    cal.add(Calendar.DATE, addDate);

    final int y = cal.get(Calendar.YEAR);
    // "0000" pads the year to four digits, e.g. 999 becomes "0999", so the result stays eight
    // characters.
    final String sYear = yearFormat.format(y);
    // 月は 0 から始まるので、 +1 の値を取る
    final int mo = cal.get(Calendar.MONTH) + 1;
    final String sMonth = monthDayFormat.format(mo);
    final int di = cal.get(Calendar.DATE);
    final String sDay = monthDayFormat.format(di);

    sResult = sYear + sMonth + sDay;

    return sResult;

  }

  /**
   * 再決定日の後のある日付のtimestampを取得
   * 
   * @param basicDate 基準日 yyyyMMdd
   * @param addDate 加える日数
   * @return 結果 Timestamp
   * @throws Exception
   */
  public static Timestamp getReDlDayAfterDateTimestamp(final String basicDate, final int addDate)
      throws Exception {
    String calcDate = null;
    try {
      calcDate = getReDlDayAfterDate(basicDate, addDate);
      return convertToTimeStamp(calcDate);
    } catch (final Exception e) {
      throw e;
    }
  }

  /**
   * 再決定日の後のある日付のyyyyMMdd形式の文字列を取得
   * 
   * @param basicDate 基準日
   * @param addDate 加える日数(負数も OK)
   * @return 結果
   * @throws Exception
   */
  public static String getReDlDayAfterDate(final Date basicDate, final int addDate) throws Exception {

    String sResult = null;
    try {
      // 引数の basicDate を yyyyMMdd 形式に変換
      final SimpleDateFormat sdfIn = new SimpleDateFormat("yyyyMMdd");
      final String bDateStr = sdfIn.format(basicDate);

      sResult = getReDlDayAfterDate(bDateStr, addDate);

      return sResult;

    } catch (final Exception e) {
      throw e;
    }
  }

  /**
   * 再決定月の後のある日付のyyyyMM形式の文字列を取得
   * 
   * @param basicDate 基準年月 yyyyMM
   * @param addMonth 加える月数
   * @return 結果
   * @throws Exception
   */
  public static String getAfterMonth(final String basicDate, final int addMonth) throws Exception {
    final DecimalFormat yearFormat = new DecimalFormat("0000");
    final DecimalFormat monthDayFormat = new DecimalFormat("00");

    String sResult = null;

    // 取得基準日
    final Calendar cal = Calendar.getInstance();
    try {
      final int year = Integer.parseInt(basicDate.substring(0, 4));
      final int month = Integer.parseInt(basicDate.substring(4));

      // The day is fixed to 1, so adding months never clamps to a shorter month. 202311 +3 gives
      // 202402, and a negative addMonth moves backward.
      cal.set(year, month - 1, 1);

      // 指定の月数を加算
      cal.add(Calendar.MONTH, addMonth);

      final int y = cal.get(Calendar.YEAR);
      final String sYear = yearFormat.format(y);
      // 月は 0 から始まるので、 +1 の値を取る
      final int mo = cal.get(Calendar.MONTH) + 1;
      final String sMonth = monthDayFormat.format(mo);

      sResult = sYear + sMonth;

      return sResult;

    } catch (final Exception e) {
      throw e;
    }
  }

  /**
   * ある日付｛basicDate｝ から指定月数前のyyyyMM形式の文字列を取得
   * 
   * @param basicDate 基準年月 yyyyMM
   * @param addMonth 減らす月数
   * @return 結果
   * @throws Exception
   */
  public static String getBeforeMonth(final String basicDate, final int addMonth) throws Exception {
    final DecimalFormat yearFormat = new DecimalFormat("0000");
    final DecimalFormat monthDayFormat = new DecimalFormat("00");

    String sResult = null;

    // 取得基準日
    final Calendar cal = Calendar.getInstance();
    try {
      final int year = Integer.parseInt(basicDate.substring(0, 4));
      final int month = Integer.parseInt(basicDate.substring(4));

      cal.set(year, month - 1, 1);

      // 指定の月数を減算
      cal.add(Calendar.MONTH, -addMonth);

      final int y = cal.get(Calendar.YEAR);
      final String sYear = yearFormat.format(y);
      // 月は 0 から始まるので、 +1 の値を取る
      final int mo = cal.get(Calendar.MONTH) + 1;
      final String sMonth = monthDayFormat.format(mo);

      sResult = sYear + sMonth;

      return sResult;

    } catch (final Exception e) {
      throw e;
    }
  }

  /**
   * Timestamp の N ヶ月後の時刻を取得
   * 
   * @param basicTimestamp 基準 Timestamp
   * @param addMonth 加算する月数
   * @return Timestamp
   */
  public static Timestamp getNMonthAfterTimestamp(final Timestamp basicTimestamp, final int addMonth) {

    if (KsStringUtils.isNotEmpty(basicTimestamp)) {

      final Calendar cal = Calendar.getInstance();

      // Java の時刻クラス (GregolianCalender) に変換
      cal.setTime(new Date(basicTimestamp.getTime()));

      // Adding months clamps the day to the last day of the target month, e.g. 2024-01-31 +1 gives
      // 2024-02-29. getTime carries only milliseconds, so nanoseconds beyond that are lost.
      cal.add(Calendar.MONTH, addMonth);

      final Timestamp resultTimestamp = new Timestamp(cal.getTimeInMillis());

      return resultTimestamp;
    } else {
      return null;
    }
  }

  /**
   * Timestamp の N ヶ月後の時刻を取得
   * 
   * @param basicTimestamp 基準 Timestamp
   * @param addMonth 加算する月数
   * @return Timestamp
   */
  public static Timestamp getNMonthAfterTimestamp(final String basicTimestamp, final int addMonth) {

    final Timestamp bTimestamp = convertToTimeStamp(basicTimestamp);
    return getNMonthAfterTimestamp(bTimestamp, addMonth);
  }

  /**
   * Timestamp の N ヶ月後の時刻を yyyyMMdd 形式で取得
   * 
   * @param basicTimestamp 基準 Timestamp
   * @param addMonth 加算する月数
   * @return yyyyMMdd
   */
  public static String getNMonthAfter(final Timestamp basicTimestamp, final int addMonth) {

    return convertToString(getNMonthAfterTimestamp(basicTimestamp, addMonth), "yyyyMMdd");
  }

  /**
   * 日付の N ヶ月後を yyyyMMdd 形式で取得
   * 
   * @param basicDate basicDate yyyyMMdd
   * @param addMonth 加算する月数
   * @return yyyyMMdd
   */
  public static String getNMonthAfter(final String basicDate, final int addMonth) {

    final Timestamp bTimestamp = convertToTimeStamp(basicDate);

    return getNMonthAfter(bTimestamp, addMonth);
  }

  /**
   * 基準年月の N ヶ月後の時刻を yyyyMM 形式で取得
   * 
   * @param basicYM 基準 yyyyMM
   * @param addMonth 加算する月数
   * @return yyyyMM
   */
  public static String getNMonthAfterYyyymm(final String basicYM, final int addMonth) {

    // The day is fixed to 01, so no month-end clamping can happen.
    final Timestamp bTimestamp = convertToTimeStamp(basicYM + "01");
    final Timestamp afterTimestamp = getNMonthAfterTimestamp(bTimestamp, addMonth);

    return convertToString(afterTimestamp, "yyyyMM");
  }

  /**
   * 現在日付より曜日を取得
   * 
   * @return 曜日
   */
  public final static String getYoubi() {
    final Calendar today = Calendar.getInstance();

    final String youbi = getYoubi(today);

    return youbi;
  }

  /**
   * 日付より曜日を取得
   * 
   * @param dateStr 日付 yyyy%mm%dd
   * @return 曜日
   */
  public static String getYoubi(final String dateStr) {
    // 取得基準日
    final Calendar cal = Calendar.getInstance();
    final int year = Integer.parseInt(dateStr.substring(0, 4));
    // The date is read by position, with separators expected at indexes 4 and 7, as in
    // "2024/03/15" or "2024-03-15". Compact yyyyMMdd input does not fit.
    final int month = Integer.parseInt(dateStr.substring(5, 7)) - 1;
    final int day = Integer.parseInt(dateStr.substring(8, 10));

    cal.set(year, month, day);

    final String youbi = getYoubi(cal);

    return youbi;
  }

  /**
   * 日付より曜日を取得
   * 
   * @param today 日付
   * @return 曜日
   */
  private static String getYoubi(final Calendar today) {
    final SimpleDateFormat sdf = new SimpleDateFormat("EEE", Locale.JAPANESE);
    final Date date = today.getTime();
    // The Japanese short weekday name is wrapped in parentheses.
    final String youbi = "(" + sdf.format(date) + ")";
    return youbi;
  }

  /**
   * 対象日付の最終日を取得する。
   * 
   * @param targetDate 対象日付
   * @return 最終日
   */
  public static int getLastDay(final String targetDate) {

    if (targetDate == null || targetDate.length() != 8) {
      throw new IllegalArgumentException("参数[" + targetDate + "]" + "格式不正确。");
    }

    final int numYear = Integer.parseInt(targetDate.substring(0, 4));
    final int numMonth = Integer.parseInt(targetDate.substring(4, 6));
    final int numDay = Integer.parseInt(targetDate.substring(6, 8));

    final Calendar thismonth1 = Calendar.getInstance();
    thismonth1.set(numYear, numMonth - 1, numDay);

    // Only the year and month decide the result, e.g. 20240215 gives 29. The only format check is
    // length 8.
    return thismonth1.getActualMaximum(Calendar.DATE);
  }

  /**
   * 日付文字変換（Date→String）
   * 
   * @param dt Date 日付
   * @return String “yyyy/MM/dd HH:mm”形式の日付
   */
  public static String date2string(final Date dt) {
    return dateToStringYyyyMmDdHhMm(dt);
  }

  /**
   * 日付文字変換（Date→String）
   * 
   * @param dt Date 日付
   * @return String “yyyy/MM/dd HH:mm”形式の日付
   */
  public static String dateToStringYyyyMmDdHhMm(final Date dt) {
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    // A null date returns null.
    if (dt == null)
      return null;
    try {
      final String dtS = sdf.format(dt);
      return dtS;
    } catch (final Exception dtE) {
    }
    return null;
  }


  /**
   * 日付文字変換（Date→String） フォマット指定変換版
   * 
   * @param dt Date 日付
   * @return String フォマット指定版形式の日付
   * @param DateFormat : 変換式
   */
  public static String date2string(final Date dt, final String DateFormat) {
    return dateToString(dt, DateFormat);
  }

  /**
   * 日付文字変換（Date→String） フォマット指定変換版
   * 
   * @param dt Date 日付
   * @param DateFormat : 変換式
   * @return String フォマット指定版形式の日付
   */
  public static String dateToString(final Date dt, final String DateFormat) {
    final SimpleDateFormat sdf = new SimpleDateFormat(DateFormat);
    if (dt == null)
      return null;
    try {
      final String dtS = sdf.format(dt);
      return dtS;
    } catch (final Exception dtE) {
    }
    return null;
  }

  /**
   * 日付文字変換（String→Date）
   * 
   * @param dtS String “yyyy/MM/dd HH:mm”形式の日付
   * @return Date 日付
   */
  public static Date string2date(final String dtS) {
    return stringToDate(dtS);
  }

  /**
   * 日付文字変換（String→Date）
   * 
   * @param dtS String “yyyy/MM/dd HH:mm”形式の日付
   * @return Date 日付
   */
  public static Date stringToDate(final String dtS) {
    return stringToDate(dtS, "yyyy/MM/dd HH:mm");
  }


  /**
   * 日付文字変換（String→Date） フォマット指定変換版
   * 
   * @param dtS
   * @param DateFormat : 変換式
   * @return Date フォマット指定版形式の日付
   */
  public static Date string2date(final String dtS, final String DateFormat) {
    return stringToDate(dtS, DateFormat);
  }

  /**
   * 日付文字変換（String→Date） フォマット指定変換版
   * 
   * @param strDate
   * @param strDateFormat : 変換式
   * @return Date フォマット指定版形式の日付
   */
  public static Date stringToDate(final String strDate, final String strDateFormat) {
    final SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);
    if (strDate == null)
      return null;
    try {
      // Leniency is off, so impossible dates give null. parse reads only a leading match, so
      // trailing text after a valid date is ignored.
      sdf.setLenient(false);

      final Date wDate = sdf.parse(strDate);

      return wDate;
    } catch (final Exception pe) {
    }
    return null;
  }

  /**
   * String→Calendar
   * 
   * @param strDate
   * @param strDateFormat
   * @return Calendar
   */
  public static Calendar parseCalendar(final String strDate, final String strDateFormat) {
    GregorianCalendar calendar = null;
    if (strDate == null)
      return null;
    try {
      final SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);
      // Unlike stringToDate, leniency is left on, so out-of-range fields roll over instead of
      // failing. Null or unparsable input gives null.
      final Date date = sdf.parse(strDate);
      calendar = new GregorianCalendar();
      calendar.setTime(date);
    } catch (final ParseException e) {
      calendar = null;
    }
    return calendar;
  }

  /**
   * Date→Calendar
   * 
   * @param date
   * @return Calendar
   */
  public static Calendar parseCalender(final Date date) {
    GregorianCalendar calendar = null;
    if (date == null)
      return null;
    try {
      calendar = new GregorianCalendar();
      calendar.setTime(date);
    } catch (final Exception pe) {
      calendar = null;
    }
    return calendar;
  }

  /**
   * 対象週下移動
   * 
   * @param calendar
   * @param iWeek
   * @return Calendar
   */
  public static Calendar downSteiDayweek(Calendar calendar, final int iWeek) {
    // iWeek must be a Calendar.DAY_OF_WEEK value from 1 (SUNDAY) to 7 (SATURDAY), because the loop
    // ends only when the day matches. It moves back at most six days. The passed calendar is
    // changed in place and returned, and null is returned as null.
    while (calendar != null) {
      // 対象曜日ではない場合
      if (calendar.get(Calendar.DAY_OF_WEEK) != iWeek) {
        calendar.add(Calendar.DATE, -1);
      } else if (calendar.get(Calendar.DAY_OF_WEEK) == iWeek) {
        break;
      }
    }

    return calendar;
  }

  /**
   * 対象週yyyyMMddをcalendarして下移動
   * 
   * @param strDate
   * @param iWeek
   * @return String
   */
  public static String downSteiDayweekYyyymmdd(final String strDate, final int iWeek) {
    final String str = "yyyyMMdd";

    Calendar calendar = parseCalendar(strDate, str);
    calendar = downSteiDayweek(calendar, iWeek);

    return calParseString(calendar, str);
  }

  /**
   * 対象週上移動
   * 
   * @param calendar
   * @param iWeek
   * @return Calendar
   */
  public static Calendar upSteiDayweek(Calendar calendar, final int iWeek) {
    // Same rule as downSteiDayweek, but moving forward by at most six days. If the date already
    // has the target weekday, it is returned unchanged.
    while (calendar != null) {
      // 対象曜日ではない場合
      if (calendar.get(Calendar.DAY_OF_WEEK) != iWeek) {
        calendar.add(Calendar.DATE, 1);
      } else if (calendar.get(Calendar.DAY_OF_WEEK) == iWeek) {
        break;
      }
    }
    return calendar;
  }

  /**
   * 日付比較 dt2-dt1 （秒）
   * 
   * @param dt1 日付1
   * @param dt2 日付2
   * @return 日付差（秒）
   */
  public static long diffDate(final Date dt1, final Date dt2) {
    if (KsStringUtils.isEmpty(dt1) || KsStringUtils.isEmpty(dt2))
      return 0;
    // Division truncates toward zero, so 1,500 ms gives 1 and -1,500 ms gives -1. If either date
    // is empty the result is 0, the same as for equal dates.
    final long diff_t = (dt2.getTime() - dt1.getTime()) / 1000;
    return diff_t;
  }

  /**
   * 日付比較 dt2-dt1 （ミリ秒）
   * 
   * @param dt1 日付1
   * @param dt2 日付2
   * @return 日付差（ミリ秒）
   */
  public static long diffDate2(final Date dt1, final Date dt2) {
    if (KsStringUtils.isEmpty(dt1) || KsStringUtils.isEmpty(dt2))
      return 0;
    final long diff_t = (dt2.getTime() - dt1.getTime());
    return diff_t;
  }

  /**
   * 日付比較 strdt1-strdt2 (日)
   * 
   * @param strdt1 日付1 Yyyymmdd
   * @param strdt2 日付2 Yyyymmdd
   * @return 日付差（日）
   */
  public static int diffDate(final String strdt1, final String strdt2) {
    // 日付が入力されていない場合
    if (KsStringUtils.isEmpty(strdt2) || KsStringUtils.isEmpty(strdt1)) {
      return 0;
    }

    int diff_t = 0;
    final Calendar c1 = Calendar.getInstance();
    // c2 is a clone of c1, so both carry the same milliseconds. The set calls below clear hour,
    // minute and second but not milliseconds, and the equal milliseconds cancel in t1 - t2.
    final Calendar c2 = (Calendar) c1.clone();

    final int year1 = Integer.valueOf(strdt1.substring(0, 4));
    final int month1 = Integer.valueOf(strdt1.substring(4, 6));
    final int day1 = Integer.valueOf(strdt1.substring(6, 8));

    // 引数を初期化
    c1.set(year1, month1 - 1, day1, 0, 0, 0);

    final int year2 = Integer.valueOf(strdt2.substring(0, 4));
    final int month2 = Integer.valueOf(strdt2.substring(4, 6));
    final int day2 = Integer.valueOf(strdt2.substring(6, 8));

    // 引数を初期化
    c2.set(year2, month2 - 1, day2, 0, 0, 0);

    final long t1 = c1.getTimeInMillis();
    final long t2 = c2.getTimeInMillis();

    // One day is 86,400,000 ms, and integer division truncates toward zero. For 20240301 and
    // 20240228 the result is 2, because 2024 has a 29 February. The sign follows strdt1 - strdt2.
    diff_t = (int) ((t1 - t2) / (1000 * 60 * 60 * 24));

    return diff_t;
  }

  /**
   * 月数比較 strdt1-strdt2 (月)
   * 
   * @param strdt1 日付1 Yyyymm
   * @param strdt2 日付2 Yyyymm
   * @return 日付差（月）
   */
  public static int diffMonth(String strdt1, String strdt2) throws ParseException {
    // 日付が入力されていない場合
    if (KsStringUtils.isEmpty(strdt2) || KsStringUtils.isEmpty(strdt1)) {
      return 0;
    }

    final Calendar c1 = Calendar.getInstance();
    final Calendar c2 = (Calendar) c1.clone();

    // YYYYMM -> YYYYMMDD
    strdt1 += "01";
    strdt2 += "01";

    // This parser keeps the default leniency, so a month such as 13 rolls over instead of
    // throwing. Only text that is not a number in the right place raises ParseException.
    final SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd");
    final Date d1 = ft.parse(strdt1);
    final Date d2 = ft.parse(strdt2);

    // 初期化
    c1.setTime(d1);
    c1.set(Calendar.DATE, 1);
    // 初期化
    c2.setTime(d2);
    c2.set(Calendar.DATE, 1);

    int diff_t = 0;
    if (c1.before(c2)) { // 比較　strdt1 < strdt2
      // strdt1 is earlier, so the count goes negative. For 202401 against 202403, c1 steps to
      // 202402 and 202403 and the result is -2.
      while (c1.before(c2)) {
        c1.add(Calendar.MONTH, 1);
        --diff_t;
      }
    } else { // 比較　strdt1 >= strdt2
      // Starts at -1 because the loop below only stops once c1 is strictly before c2, so it always
      // takes one step too many. For 202403 against 202401, c1 moves to 202402, 202401 and 202312,
      // and the result is -1+3 = 2. Equal months give 0.
      --diff_t;
      // c1 keeps stepping back a month until it is earlier than c2, adding one each time.
      while (!c1.before(c2)) {
        c1.add(Calendar.MONTH, -1);
        ++diff_t;
      }
    }

    return diff_t;
  }


  /**
   * checkDate チェック対象の文字列
   * 
   * @param checkDate : チェック対象の文字列
   * @param format : チェック対象の日付書式
   * @return boolean : true=OK. false=NG
   * @throws Exception
   */
  public static boolean checkDate(final String checkDate, final String format) throws Exception {
    if (KsStringUtils.isNotEmpty(checkDate)) {
      try {
        final SimpleDateFormat sdf = new SimpleDateFormat(format);
        final Date date = sdf.parse(checkDate);
        // The round trip rejects input that only parses through leniency or that lacks zero
        // padding. For example, "20230230" with yyyyMMdd parses to 2023-03-02 and formats as
        // "20230302", so the result is false.
        return checkDate.equals(sdf.format(date)) ? true : false;
      } catch (final ParseException e) {
        return false;
      }
    }
    // Empty input counts as valid, so a required-field check has to be done elsewhere.
    return true;
  }

  /**
   * checkDate チェック対象の文字列
   * 
   * @param checkDate : チェック対象の文字列
   * @param sdf : チェック対象の日付書式
   * @return boolean : true=OK. false=NG
   * @throws Exception
   */
  public static boolean checkDate(final String checkDate, final SimpleDateFormat sdf)
      throws Exception {
    if (KsStringUtils.isNotEmpty(checkDate)) {
      try {
        // The caller's SimpleDateFormat is used as is, including its leniency. SimpleDateFormat is
        // not thread-safe, so the instance must not be used by two threads at once.
        final Date date = sdf.parse(checkDate);
        return checkDate.equals(sdf.format(date)) ? true : false;
      } catch (final ParseException e) {
        return false;
      }
    }
    return true;
  }

  /**
   * カレンダーを文字列フォマットに変換する
   * 
   * @param cal
   * @param fmt
   * @return String
   */
  public static String calParseString(final Calendar cal, final String fmt) {
    // fmt is placed inside a MessageFormat date subformat, so it follows SimpleDateFormat pattern
    // rules. cal must not be null.
    final MessageFormat format = new MessageFormat("{0,date," + fmt + "}");
    final Object[] args = new Object[] {cal.getTime()};
    return format.format(args);
  }


  /**
   * 和暦配列を取得
   * 
   * @param jsp_datetime
   * @return String[]
   */
  public static String[] getWarekiYear(final Date jsp_datetime) {
    if (jsp_datetime == null)
      return null;

    // 和暦（元号、年）: 2026-12-17 → {"令和", "8"}
    final Locale wareki = new Locale("ja", "JP", "JP");
    final Calendar cal = Calendar.getInstance(wareki);
    cal.setTime(jsp_datetime);
    return new String[] {cal.getDisplayName(Calendar.ERA, Calendar.LONG, wareki),
        String.valueOf(cal.get(Calendar.YEAR))};
  }

  /**
   * DateTime　形式により日付文字列を返す
   * 
   * @param strDateFormat 日付時刻の書式
   */
  public static String getDateTime(final String strDateFormat) {
    final SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);
    final Calendar c = Calendar.getInstance();
    return sdf.format(c.getTime());
  }

  /**
   * 指定フィールドに間隔を加算
   * 
   * @param dt 対象日付
   * @param interval 加算する間隔
   * @param type Calendar のフィールド
   * @return 加算後の日付
   */
  public static Date dateAdd(final Date dt, final int interval, final int type) {
    final Calendar calendar = Calendar.getInstance();
    calendar.setTime(dt);

    // Only SECOND, MINUTE, HOUR, DATE, MONTH and YEAR are applied. Any other field returns the
    // same instant without change.
    switch (type) {
      case Calendar.SECOND:
        calendar.add(Calendar.SECOND, interval);
        break;
      case Calendar.MINUTE:
        calendar.add(Calendar.MINUTE, interval);
        break;
      case Calendar.HOUR:
        calendar.add(Calendar.HOUR, interval);
        break;
      case Calendar.DATE:
        calendar.add(Calendar.DATE, interval);
        break;
      case Calendar.MONTH:
        calendar.add(Calendar.MONTH, interval);
        break;
      case Calendar.YEAR:
        calendar.add(Calendar.YEAR, interval);
        break;
      default:
        break;
    }

    return calendar.getTime();
  }

}
