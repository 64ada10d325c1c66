/*
 * Formats dates as text, parses text into dates with fixed patterns, and compares times or checks
 * them against today, a past day or next year. Many methods first overwrite the public static
 * format with a new SimpleDateFormat for their pattern, so the field holds the pattern of the last
 * such call; the parsers and the two helpers at the end use local formatters instead. Parse
 * failures are caught: comparisons then return false and parsers return null.
 */
package cn.valdafen.edm2.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    public static String DATE_FORMAT_ss = "yyyy-MM-dd HH:mm:ss";

    public static String DATE_FORMAT_mm = "yyyy-MM-dd HH:mm";

    public static String DATE_FORMAT_dd = "yyyy-MM-dd";
    
    public static SimpleDateFormat format = new SimpleDateFormat();

    
    
    /**
	 * 将Date对象转为yyyy-MM-dd HH:mm:ss字符串。
	 * @return
	 */
    public static String ToyyyyMMddHHmmss(Date date) {
    	// A fresh formatter is built on each call, so the output pattern does not depend on what
    	// an earlier caller left in format.
    	format=new SimpleDateFormat(DATE_FORMAT_ss);
        String time = format.format(date);
        return time;
     }

    public static String getNowTime(){
		format=new SimpleDateFormat(DATE_FORMAT_ss);
		String time = format.format(Calendar.getInstance().getTime());
		return time;
	}

	/*
     * 获取用户过期时间（当前时间加上指定小时数）
     */
    public static String getTokenOutTime(int hours){
		format=new SimpleDateFormat(DATE_FORMAT_ss);
		// The product is computed in long, so large hour counts do not overflow. For example, 24
		// hours adds 86,400,000 ms.
		long timeStamp = System.currentTimeMillis()+hours*60L*60*1000;  //当前时间戳+hours小时后时间戳
		String time = format.format(new Date(timeStamp));
		return time;
	}

    /*
     * 判断第一个时间是否晚于第二个时间
     */
    public static Boolean  compareTime(String opreate_time,String time2){
    	boolean ret =false;
    	format = new SimpleDateFormat(DATE_FORMAT_ss);
    	try {
			Date data1 = format.parse(opreate_time);
			Date data2 = format.parse(time2);
			// Strictly later: equal times give false, and an unparseable string on either side
			// also gives false.
			if(data1.getTime()>data2.getTime()){
				ret =true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return ret;
    }

	/**
	 * Same comparison with a caller-supplied pattern; an invalid pattern makes the constructor
	 * throw before the try, out to the caller.
	 */
	public static Boolean  compareTime(String opreate_time,String time2,String fmt){
		boolean ret =false;
		format = new SimpleDateFormat(fmt);
		try {
			Date data1 = format.parse(opreate_time);
			Date data2 = format.parse(time2);
			if(data1.getTime()>data2.getTime()){
				ret =true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/*
	 * 判断某时间是否早于前day天系统时间
	 */
	public static Boolean checkTime(String opreate_time,int day){
		boolean ret =false;
		format = new SimpleDateFormat(DATE_FORMAT_ss);
		try {
			Date opreate_time_date =format.parse(opreate_time);
			Calendar cd = Calendar.getInstance();
			// Calendar.DATE moves by calendar days and keeps the clock time; with day = 7 the
			// result is true only for times before this moment seven days ago. A negative day
			// moves forward.
			cd.add(cd.DATE,-day);  //前day天
			Date date =cd.getTime();
			if(opreate_time_date.getTime()<date.getTime()){
				ret =true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
    /*
     * 获取明年此时的时间
     */
    public static String getNextYear(){
    	Calendar cd = Calendar.getInstance();
    	int nextyear =cd.get(cd.YEAR) +1;
    	// set, unlike add, does not clamp the day, so on a leap day the lenient calendar rolls
    	// over to the first of March.
    	cd.set(cd.YEAR, nextyear);
    	format = new SimpleDateFormat(DATE_FORMAT_ss);
       String next = format.format(cd.getTime());
    	return next;
    }

    
    /**
     * 判断给定时间date是否为今天
     * @param date
     * @return
     */
    public static boolean isToday(Date date) {
        Calendar param = Calendar.getInstance();
        param.setTime(date);

        int pYear = param.get(Calendar.YEAR);
        // MONTH is zero-based; the +1 is applied on both sides, so the comparison is unaffected.
        int pMonth = param.get(Calendar.MONTH)+1;
        int pDay = param.get(Calendar.DATE);

        Calendar now = Calendar.getInstance();
        now.setTime(new Date());

        int nYear = now.get(Calendar.YEAR);
        int nMonth = now.get(Calendar.MONTH)+1;
        int nDay = now.get(Calendar.DATE);

        // Both calendars use the default time zone, so today follows the device's zone.
        return pYear==nYear
                && pMonth==nMonth
                && pDay==nDay;
    }

    
    /**
	 * 将日期字符串转为Date对象。
	 * @param sDate YYYY-MM-DD
	 * @return
	 */
    public static Date StringToDate(String sDate) {
    	SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT_dd);
        Date date = null;
        try {
			// parse reads from the start and ignores trailing text, so a full timestamp also
			// parses here, with its time part dropped.
			date = formatter.parse(sDate);
		} catch (ParseException e) {

			e.printStackTrace();
		}
        return date;
     }

	public static Date StringToyMdHms(String sDate) {
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT_ss);
		Date date = null;
		try {
			// Unlike the other parsers, a failure here returns null without printing a stack
			// trace.
			date = formatter.parse(sDate);
		} catch (ParseException e) {

		}
		return date;
	}

    /**
     * 将日期字符换转为Date对象
     * @param sDate
     * @return
     */
    public static Date StringToMMdd(String sDate) {
    	// The pattern has no year, so the parsed Date falls in the epoch year.
    	SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
        Date date = null;
        try {
			date = formatter.parse(sDate);
		} catch (ParseException e) {

			e.printStackTrace();
		}
        return date;
     }
    /**
     * 将日期字符换转为Date对象
     * @param sDate
     * @return
     */
    public static Date StringToDateTime(String sDate) {
    	SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT_ss);
        Date date = null;
        try {
			date = formatter.parse(sDate);
		} catch (ParseException e) {

			e.printStackTrace();
		}
        return date;
     }
    
    /**
     * A quick manual check that prints to standard error.
     */
    public static void main(String...strings){
    	System.err.println(DateUtil.isToday(new Date()));
    	System.err.println(DateUtil.StringToDate("2016-11-10"));
    	System.err.println(DateUtil.getNowTime());
    	System.err.println(new Date());
    }
    

	/**
	 * Date转换为yyyy-MM-dd字符串
	 * @param date
	 * @return
	 */
	public static String DateToYMD(Date date){
		SimpleDateFormat dateFormat = null;
		try {
			// The pattern is fixed and valid, so the catch is not reached and dateFormat is set
			// when format runs.
			dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateFormat.format(date);
	}

	/**
	 * Date转换为yyyy-MM-dd HH:mm字符串
	 * @param date
	 * @return
	 */
	public static String DateTo_yMdHm(Date date){
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_mm);
		return dateFormat.format(date);
	}
}
