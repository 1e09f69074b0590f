/*
 * Static helpers for strings used across the app. They cover input checks (email, phone, blank,
 * letters), date formatting and parsing, a distance label, counting CJK characters, and decoding a
 * weekday bitmask into labels or flags. They also map an avatar name to a drawable id. Every
 * method is stateless, and each formatter is created fresh per call with the default locale and
 * time zone.
 */
package com.galverex.mytools.utils;

import com.torveren.www.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/************************************************************************
* process String
************************************************************************/
public class StringUtils {
	/**
	 * 验证Email
	 * @param strEmail
	 * @return
	 */
	public static boolean isEmailAddress(String strEmail) {
	       // The local part is alphanumeric runs, each optionally followed by one '-', '|' or '.',
	       // ending in an alphanumeric before '@'. The domain is labels that may contain one
	       // hyphenated group, then a TLD of two or more letters; for example "a.b@x-y.com"
	       // matches.
	       String checkemail = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
	       Pattern regexemail = Pattern.compile (checkemail);  
	       Matcher matcheremail = regexemail.matcher(strEmail);
	       boolean isMatchedEmail = matcheremail.matches();
	       // Also prints the result to standard output.
	       System.out.println(isMatchedEmail);  
	       return isMatchedEmail;
	}

	/**
	 * 验证手机号码
	 * @param strPhone
	 * @return
	 */
	public static boolean isTelphone(String strPhone)
	{
		boolean bresult = false;
		// The number must be exactly 11 characters, start with 13, 15 or 18, and be all digits.
		// For example "13812345678" is true and "14812345678" is false. A null argument throws on
		// length().
		if(strPhone.length() == 11)
		{
			String Temp;
			Temp = strPhone.substring(0, 2); 
			if ( Temp.compareTo("13") == 0 || Temp.compareTo("15") == 0 || Temp.compareTo("18") == 0 )
			{
				Pattern pattern = Pattern.compile("[0-9]*"); 
				return pattern.matcher(strPhone).matches();  //一个完整的验证过程，验证该字符串是否全是数字
			}
		}

		return bresult;
	}
	public static boolean isPhone(String phone){
		boolean bresult = false;
		// Checks length only, so any 11 characters, digits or not, pass.
		if(phone.length() == 11){
			bresult = true;
		}
		return bresult;
	}

	public static boolean isBlank(String str) {
		// Blank means null, or nothing left after trim(), which strips characters up to and
		// including space.
		return str == null || (str != null && str.trim().equals(""));
	}
	// const string
	public static String getStringValue(String str) {
		// A non-blank string is returned as is, untrimmed.
		return str == null || (str != null && str.trim().equals("")) ? "" : str;
	}
	public static String getStringValueEx(String str) {
		str = str == null || (str != null && str.trim().equals("")) ? "" : str;
		// Also maps the literal text "null" to "". The comparison is case-sensitive, so "NULL" is
		// returned unchanged.
		return "null".compareTo(str)==0 ? "" : str;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}
	public static boolean isNullPointer(String str) {
		return str == null ? true : false;
	}

	public static boolean isLetterOrDigit(String str) {
		// An empty string returns true. Character.isLetterOrDigit also accepts non-ASCII letters
		// such as CJK ideographs.
		boolean isLetterOrDigit = true;
		char[] charp = str.toCharArray();
		for (char c : charp) {
			if (!Character.isLetterOrDigit(c)) {
				isLetterOrDigit = false;
				break;
			}
		}
		return isLetterOrDigit;
	}

	public static String cutStr(String str, int len) {
		String strResult = str;
		// The result is len characters plus "...", for example cutStr("abcdef", 3) gives "abc...".
		// A negative len makes substring throw.
		if (str.length() > len)
			strResult = str.substring(0, len) + "...";
		return strResult;
	}

	/**
	 * DateToString, DateToString1 and DateToString2 differ only in pattern, and a null date gives
	 * "".
	 */
	public static String DateToString(Date date){
		String strDate = "";
		if(date == null)
			return strDate;
		strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date.getTime());
        return strDate;
	}
	public static String DateToString1(Date date){
		String strDate = "";
		if(date == null)
			return strDate;
		strDate = new SimpleDateFormat("yyyy-MM-dd").format(date.getTime());
        return strDate;
	}
	public static String DateToString2(Date date){
		String strDate = "";
		if(date == null)
			return strDate;
		strDate = new SimpleDateFormat("MM-dd").format(date.getTime());
        return strDate;
	}

	public static Date StringToDate(String strDate){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
        	date = format.parse(strDate);
        } catch (ParseException e) {
        	e.printStackTrace();
        	// An unparsable string gives the current time rather than null.
        	date = new Date();
        }
        return date;
    }
	
	public static String getDistanceOfMeter(Double actual_distance){
		 DecimalFormat df = new DecimalFormat("###.0");
		 String strDis = "";
		 // Anything under 1000, including 0 and negatives, gives the same "under 1 km" label. From
		 // 1000 up, the value is divided by 1000 and given one decimal, for example 2500 gives
		 // "2.5 km" and 1000 gives "1.0 km". A null Double throws when unboxed.
		 if(actual_distance<1000&&actual_distance>0){
			 strDis = "小于1km";
		 }else if(actual_distance>=1000){
			strDis = df.format(actual_distance/1000)+" km";
		 }else{
			 strDis = "小于1km";
		 }
		 return strDis;
		}
	
	 private static boolean isChinese(char c) {
		 Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		 // Besides ideographs, this also counts CJK punctuation, half- and full-width forms and
		 // general punctuation.
		 if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				 || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				 || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				 || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
				 || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				 || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
				 || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
			 return true;
		 }
		 return false;
	  }
	 // 统计字符串中中文个数
       public static long lenWithChinese(String val)
       {
          // Returns a count of matching chars, not the string length. For example "ab中文。" gives 3.
          long count = 0;
          char[] ch = val.toCharArray();
          for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            if (isChinese(c)) {
              count++;
            }
          }
          return count;
       }
     //获得星期几
	public static String formatWeek(int scheduleWeek){
    	String temp = "";
    	int m = 0;
    	// Bit 1 is Sunday (日) through bit 7 for Saturday (六); bit 0 and higher bits are ignored.
    	int tempVaule = 0x01;
    	if(scheduleWeek == 0)
    		return temp;
    	for(int i = 0; i < 8; i++){
    		m = (scheduleWeek >> i) & tempVaule;
    		if(m != 0 && (i == 1))
    			temp += "日、";
    		else if(m != 0 && (i == 2))
    			temp += "一、";
    		else if(m != 0 && (i == 3))
    			temp += "二、";
    		else if(m != 0 && (i == 4))
    			temp += "三、";
    		else if(m != 0 && (i == 5))
    			temp += "四、";
    		else if(m != 0 && (i == 6))
    			temp += "五、";
    		else if(m != 0 && (i == 7))
    			temp += "六、";
    	}
    	// Drops the trailing separator. For example 6 (bits 1 and 2) builds "日、一、" and returns
    	// "日、一". A mask with no bits 1 to 7 set gives "".
    	if(temp.contains("、"))
    		temp = temp.substring(0, temp.lastIndexOf("、"));
    	return temp;
    }
	
    public static boolean[] getWeekSelFlag(int scheduleWeek){
    	boolean weekSelFlag[] = new boolean[7];
    	int m = 0;
    	int tempVaule = 0x01;
    	for(int i = 0; i < 7; i++){
    		weekSelFlag[i] = false;
    	}
    	// Uses the same bit layout as formatWeek: bit i (1 to 7) sets index i-1, so index 0 is
    	// Sunday. For example 6 gives true at indexes 0 and 1.
    	for(int i = 0; i < 8; i++){
    		m = (scheduleWeek >> i) & tempVaule;
    		if(m != 0 && (i == 1))
    			weekSelFlag[0]=true;
    		else if(m != 0 && (i == 2))
    			weekSelFlag[1]=true;
    		else if(m != 0 && (i == 3))
    			weekSelFlag[2]=true;
    		else if(m != 0 && (i == 4))
    			weekSelFlag[3]=true;
    		else if(m != 0 && (i == 5))
    			weekSelFlag[4]=true;
    		else if(m != 0 && (i == 6))
    			weekSelFlag[5]=true;
    		else if(m != 0 && (i == 7))
    			weekSelFlag[6]=true;
    	}
    	return weekSelFlag;
    }
    
    public static int getHeadResIdByString(String headString){
    	// Concatenating with "" turns null into "null", which matches nothing and yields -1
    	// instead of throwing.
    	String newHeadString = "" + headString;
    	int headResId = -1;
    	// "sys_image_1" 不能匹配 "sys_image_10" 至 "sys_image_16"
    	if(newHeadString.matches("(?s).*sys_image_1(?![0-9]).*")||newHeadString.contains("sys_face_01")){
			headResId = R.drawable.iflytek_face_01;
		}else if(newHeadString.contains("sys_image_2")||newHeadString.contains("sys_face_02")){
			headResId = R.drawable.iflytek_face_02;
		}else if(newHeadString.contains("sys_image_3")||newHeadString.contains("sys_face_03")){
			headResId = R.drawable.iflytek_face_03;
		}else if(newHeadString.contains("sys_image_4")||newHeadString.contains("sys_face_04")){
			headResId = R.drawable.iflytek_face_04;
		}else if(newHeadString.contains("sys_image_5")||newHeadString.contains("sys_face_05")){
			headResId = R.drawable.iflytek_face_05;
		}else if(newHeadString.contains("sys_image_6")||newHeadString.contains("sys_face_06")){
			headResId = R.drawable.iflytek_face_06;
		}else if(newHeadString.contains("sys_image_7")||newHeadString.contains("sys_face_07")){
			headResId = R.drawable.iflytek_face_07;
		}else if(newHeadString.contains("sys_image_8")||newHeadString.contains("sys_face_08")){
			headResId = R.drawable.iflytek_face_08;
		}else if(newHeadString.contains("sys_image_9")||newHeadString.contains("sys_face_09")){
			headResId = R.drawable.iflytek_face_09;
		}else if(newHeadString.contains("sys_image_10")||newHeadString.contains("sys_face_10")){
			headResId = R.drawable.iflytek_face_10;
		}else if(newHeadString.contains("sys_image_11")||newHeadString.contains("sys_face_11")){
			headResId = R.drawable.iflytek_face_11;
		}else if(newHeadString.contains("sys_image_12")||newHeadString.contains("sys_face_12")){
			headResId = R.drawable.iflytek_face_12;
		}else if(newHeadString.contains("sys_image_13")||newHeadString.contains("sys_face_13")){
			headResId = R.drawable.iflytek_face_13;
		}else if(newHeadString.contains("sys_image_14")||newHeadString.contains("sys_face_14")){
			headResId = R.drawable.iflytek_face_14;
		}else if(newHeadString.contains("sys_image_15")||newHeadString.contains("sys_face_15")){
			headResId = R.drawable.iflytek_face_15;
		}else if(newHeadString.contains("sys_image_16")||newHeadString.contains("sys_face_16")){
			headResId = R.drawable.iflytek_face_16;
		}
    	return headResId;
    }
    
    public static String getWeek(Date date) {
        // "EEEE" gives the full weekday name in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        String week = sdf.format(date);
        return week;
    }
}
