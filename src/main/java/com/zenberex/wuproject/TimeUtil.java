/*
 * Converts between clock strings like "7:05" and a count of seconds since midnight, padding hours
 * and minutes to two digits. The three static methods share no state and can be called in any
 * order.
 */
package com.zenberex.wuproject;

import com.zenberex.utils.Split;

import java.util.List;

public class TimeUtil {
	
	/**
	 * Strings already five characters long are returned as they are. Otherwise a two-part split
	 * pads each part with a zero, so "7:5" becomes "07:05". Any other number of parts comes back
	 * unchanged.
	 */
	public static String regularTime(String time){
		if(time == null){
			return null;
		}
		if(time.length()==5){
			return time;
		}
		String[] timeArr = time.split(":");
		if(timeArr.length == 2){
			String time0 = timeArr[0];
			String time1 = timeArr[1];
			if(time0.length()==1)
				time0 = "0"+time0;
			if(time1.length()==1)
				time1 = "0"+time1;
			return time0 + ":" + time1;
		}
		return time;
	}
	
	/**
	 * Takes one to three colon-separated parts, read as hours, minutes and seconds; "1:02:03"
	 * gives 3600 + 120 + 3 = 3723. A negative part, or any other number of parts, gives -1. A part
	 * that is not a number makes parseInt throw NumberFormatException.
	 */
	public static int getGlobalSecond(String time){
		List<String> list = Split.split(time, ":");
		int hour = 0,minute = 0,second = 0;
		if(list.size()==2){
			hour = Integer.parseInt(list.get(0));
			minute = Integer.parseInt(list.get(1));
		}else if(list.size()==3){
			hour = Integer.parseInt(list.get(0));
			minute = Integer.parseInt(list.get(1));
			second = Integer.parseInt(list.get(2));
		}else if(list.size()==1){
			hour = Integer.parseInt(list.get(0));
		}else{
			return -1;
		}
		if(hour < 0 || minute <0 || second <0){
			return -1;
		}
		return hour * 3600 + minute * 60 + second;
	}
	
	/**
	 * Leftover seconds are dropped, not rounded: 3723 gives hour 1 and minute 2, so "01:02". Hours
	 * of 100 or more print with three digits.
	 */
	public static String getHourMinute(int globalSecond){
		int hour = globalSecond/3600;
		globalSecond %= 3600;
		int minute = globalSecond/60;
		String ret = "";
		if(hour<10){
			ret += "0";
		}
		ret += hour + ":";
		if(minute < 10){
			ret += "0";
		}
		ret += minute;
		return ret;
	}
}
