/*
 * Turns a command string of the form "name,params" into a call on one of several chart helpers
 * that read rows under "result" (or a named path) in a fastjson payload. Each helper either
 * returns a generated JSONArray of axis ticks or edits the payload in place and returns null. The
 * axis helpers also write bounds such as __minX/__maxX or __minY/__maxY back into the same
 * JSONObject, so after the call the caller's object holds both the data and the axis range.
 * workFunction dispatches whole-payload helpers, and workArrayFunction dispatches per-item helpers
 * that also receive the item's position.
 */
package com.zenberex.wuproject;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenberex.utils.Split;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class JsonBuilderFunction {

	//工作函数
	public static Object workFunction(String funcString,Object data){
		// Splits only at the first comma, so "buildTimeArray,time,15,4" gives the name
		// "buildTimeArray" and the params "time,15,4". With no comma the params stay null: some
		// helpers then fall back to a default field name, while helpers that call split on the
		// params need a value.
		int pos=funcString.indexOf(",");
		String funcName=null;
		String funcParams=null;
		if(pos!=-1){
			funcName=funcString.substring(0, pos).trim();
			funcParams=funcString.substring(pos+1).trim();
		}else{
			funcName=funcString.trim();
		}
		if(funcName!=null){
			if(funcName.equals("buildAvgLineData")){
				return buildAvgLineData(funcParams,data);
			}else if(funcName.equals("buildTimeArray")){
				return buildTimeArray(funcParams,data);
			}else if(funcName.equals("buildPointTimeArray")){
				return buildPointTimeArray(funcParams,data);
			}else if(funcName.equals("buildDayTimeArray")){
				return buildDayTimeArray(funcParams,data);
			}else if(funcName.equals("buildIndexArray")){
				return buildIndexArray(funcParams,data);
			}else if(funcName.equals("buildValueArray")){
				return buildValueArray(funcParams,data);
			}else if(funcName.equals("buildFullValueArray")){
				return buildFullValueArray(funcParams,data);
			}else if(funcName.equals("buildRate")){
				return buildRate(funcParams,data);
			}else if(funcName.equals("buildColor")){
				return buildColor(funcParams,data);
			}else if(funcName.equals("bindBarStackIndex")){
				return bindBarStackIndex(funcParams,data);
			}else if(funcName.equals("buildValueArray4XAxis")){
				return buildValueArray4XAxis(funcParams,data);
			}
		}
		// An unknown name returns null, the same value the in-place helpers return, so a null
		// result does not mean failure.
		return null;
	}
	
	//生成平均线的首尾数据
	private static Object buildAvgLineData(String strParams,Object data){
		// Params are: the key field, the key value of the first row, the key value of the last
		// row, then the names of payload fields to copy onto both rows. For example,
		// "time,00:00,23:55,avg" copies the payload's avg onto the "00:00" and "23:55" rows. With
		// fewer than four entries nothing would be copied, so the method returns at once.
		String[] params=strParams.split(",");
		if(params.length<4){
			return null;
		}
		JSONObject originData=(JSONObject)data;
		JSONArray resultArr=originData.getJSONArray("result");
		JSONObject firstObject=null;
		JSONObject lastObject=null;
		if(resultArr!=null){
			// Only the first row matching each key value is taken; the matched rows stay where
			// they are in the array.
			for(int i=0;i<resultArr.size();i++){
				JSONObject obj=resultArr.getJSONObject(i);
				if(firstObject==null && params[1].equals(obj.getString(params[0]))){
					firstObject=obj;
				}
				if( lastObject==null && params[2].equals(obj.getString(params[0]))){
					lastObject=obj;
				}
			}
			// A missing start row is created and inserted at index 0, and a missing end row is
			// appended. This makes the copied values cover both ends of the series.
			if(firstObject==null){
				firstObject=new JSONObject();
				firstObject.put(params[0], params[1]);
				for(int i=3;i<params.length;i++){
					String fieldName=params[i];
					firstObject.put(fieldName, originData.get(fieldName));
				}
				resultArr.add(0,firstObject);
			}else{
				firstObject.put(params[0], params[1]);
				for(int i=3;i<params.length;i++){
					String fieldName=params[i];
					firstObject.put(fieldName, originData.get(fieldName));
				}
			}
			if(lastObject==null){
				lastObject=new JSONObject();
				lastObject.put(params[0], params[2]);
				for(int i=3;i<params.length;i++){
					String fieldName=params[i];
					lastObject.put(fieldName, originData.get(fieldName));
				}
				resultArr.add(resultArr.size(),lastObject);
			}else{
				lastObject.put(params[0], params[2]);
				for(int i=3;i<params.length;i++){
					String fieldName=params[i];
					lastObject.put(fieldName, originData.get(fieldName));
				}
			}
		}
		// The work is the edit to the payload's result rows, so the return value carries nothing.
		return null;
	}

	//生成序列数据及Ｘ轴坐标的参数数据
	private static Object buildIndexArray(String strParams,Object data){
		JSONObject originData=(JSONObject)data;
		// The whole params string is the field name, so "seq" reads each row's "seq". Null falls
		// back to "index".
		String indexName=strParams;
		if(indexName==null){
			indexName="index";
		}
		JSONArray resultArr=originData.getJSONArray("result");
		ArrayList<Integer> list=new ArrayList<Integer>();
		if(resultArr!=null){
			for(int i=0;i<resultArr.size();i++){
				JSONObject item=resultArr.getJSONObject(i);
				if(item!=null){
					int index=item.getIntValue(indexName);
					list.add(index);
				}
			}
		}
		// Sorting puts the ticks in ascending order and makes the first and last entries the
		// minimum and maximum used for the range below.
		Collections.sort(list);
		StringBuffer strBuff=new StringBuffer();
		strBuff.append("[");
		for(int i=0;i<list.size();i++){
			// A length above 1 means something already follows the "[", so a comma is needed.
			// Every tick builder in this class uses this test.
			if(strBuff.length()>1){
				strBuff.append(",");
			}
			int index=list.get(i);
			strBuff.append("{\"x\":"+index+",\"text\":\""+index+"\",\"show\":"+true+"}");
		}
		strBuff.append("]");
		if(list.size()>=2){
			int min=list.get(0);
			int max=list.get(list.size()-1);
			// Pads the range by a tenth of the spread, using integer division. Indices 3..53 give
			// an offset of 5 and a range of -2..58, while a spread under 10 gives no padding.
			int offset=(max-min)/10;
			originData.put("__minX", min-offset);
			originData.put("__maxX", max+offset);
		}else{
			// With fewer than two indices there is no spread to measure, so a fixed 0..1 range is
			// used.
			originData.put("__minX", 0);
			originData.put("__maxX", 1);
		}
		return JSON.parseArray(strBuff.toString());
	}

	
	private static Object buildTimeArray(String strParams,Object data){
		JSONObject originData=(JSONObject)data;
        if(strParams==null)strParams="time";
        // Params are "field[,stepMinutes[,showInterval]]" with defaults 5 and 2. For example,
        // "time,15,4" means a tick every 15 minutes with every fourth label shown. A non-numeric
        // step makes parseInt throw.
        String[] values=strParams.split(",");
        String timeName=null;
    	int timeStep=5;
    	int showInterval=2;
        if(values.length==1){
        	timeName=values[0];
        }else{
        	timeName=values[0];
            timeStep=Integer.parseInt(values[1]);
            if(values.length>=3){
            	showInterval=Integer.parseInt(values[2]);
            }
        }
        if(timeName==null){
        	timeName="time";
        }
		boolean hasForecast=false;
		boolean meetEndTime=false;
		JSONArray resultArr=originData.getJSONArray("result");
		String startTime=originData.getString("startTime");
		String endTime=originData.getString("endTime");
		if(resultArr!=null)
		for(int i=0;i<resultArr.size();i++){
			JSONObject item=resultArr.getJSONObject(i);
			if(item!=null){
				String time=item.getString(timeName);
				// Each row's time is normalized and written back, so the chart data and the
				// endTime comparison below both use the normalized form.
				time=TimeUtil.regularTime(time);
				item.put(timeName, time);
				// A row whose time is "预测" marks a forecast entry, which adds a styled tick at the
				// end of the axis.
				if("预测".equals(time)){
					hasForecast=true;
				}
				// startTime and endTime must be present in the payload; endTime is dereferenced
				// here for every row.
				if(endTime.equals(time)){
					meetEndTime=true;
				}
			}
		}		
		int startSeconds=TimeUtil.getGlobalSecond(startTime);
		int endSeconds=TimeUtil.getGlobalSecond(endTime);
		StringBuffer strBuff=new StringBuffer();
		strBuff.append("[");
		// These resets come after parsing, so "time,0" still ends up with 5-minute steps.
		if(timeStep<=0)timeStep=5;
		if(showInterval<=0)showInterval=2;
		int stepTime=timeStep*60;
		int index=0;
		// When no row sits at endTime, the tick at endTime itself becomes the forecast tick if
		// there is one. The forecast takes over the last slot instead of adding a new one.
		if(meetEndTime==false){
			// a range across midnight runs on into the next day
			int lastSeconds=(startSeconds<=endSeconds)?endSeconds:endSeconds+24*3600;
			for(int i=startSeconds;i<=lastSeconds;i+=stepTime){
    			// Ticks past midnight are reduced modulo a day before formatting. Start 22:00, end
    			// 01:00, step 5 gives lastSeconds = 3600+86400 and (90000-79200)/300+1 = 37 ticks.
    			String theTime=TimeUtil.getHourMinute(i%(24*3600));
    			if(strBuff.length()>1){
    				strBuff.append(",");
    			}
    			if(i==lastSeconds){
    				if(hasForecast){
    					// show is true when index%showInterval is 0; with interval 2, ticks 0, 2,
    					// 4 and so on are labelled. The forecast tick also carries fill, stroke
    					// and dash styling.
    					strBuff.append("{\"x\":"+index+",\"text\":\"预测\",\"show\":"+(((index%showInterval)==0))+",\"fill-style\":\"rgba(255,0,0,0.15)\",\"stroke-style\":\"#F00000\",\"line-dash\":[4,2]}");
    				}else{
    					strBuff.append("{\"x\":"+index+",\"text\":\""+theTime+"\",\"show\":"+(((index%showInterval)==0))+"}");
    				}
    			}else{
        			strBuff.append("{\"x\":"+index+",\"text\":\""+theTime+"\",\"show\":"+(((index%showInterval)==0))+"}");
    			}
    			index++;
    		}
		}else{
	    	// When a row matches endTime, the range is drawn in full and any forecast becomes one
	    	// extra slot after it (see below).
	    	if(startSeconds<=endSeconds){
				for(int i=startSeconds;i<=endSeconds;i+=stepTime){
	    			String theTime=TimeUtil.getHourMinute(i);
	    			if(strBuff.length()>1){
	    				strBuff.append(",");
	    			}
	    			strBuff.append("{\"x\":"+index+",\"text\":\""+theTime+"\",\"show\":"+(((index%showInterval)==0))+"}");
	    			index++;
	    		}
			}else{//时间段跨越零点
				// A range across midnight is drawn as two runs: from start up to the "23:55"
				// value, then from "00:00" up to end. The step grid restarts at midnight.
				int lastTime=TimeUtil.getGlobalSecond("23:55");
				for(int i=startSeconds;i<=lastTime;i+=stepTime){
	    			String theTime=TimeUtil.getHourMinute(i);
	    			if(strBuff.length()>1){
	    				strBuff.append(",");
	    			}
	    			strBuff.append("{\"x\":"+index+",\"text\":\""+theTime+"\",\"show\":"+(((index%showInterval)==0))+"}");
	    			index++;
	    		}
				int firstTime=TimeUtil.getGlobalSecond("00:00");
				for(int i=firstTime;i<=endSeconds;i+=stepTime){
	    			String theTime=TimeUtil.getHourMinute(i);
	    			if(strBuff.length()>1){
	    				strBuff.append(",");
	    			}
	    			strBuff.append("{\"x\":"+index+",\"text\":\""+theTime+"\",\"show\":"+(((index%showInterval)==0))+"}");
	    			index++;
	    		}
			}
			// The forecast tick is appended after the last time tick and takes its own x slot.
			if(hasForecast){
				if(strBuff.length()>1){
    				strBuff.append(",");
    			}
				strBuff.append("{\"x\":"+index+",\"text\":\"预测\",\"show\":"+(((index%showInterval)==0))+",\"fill-style\":\"rgba(255,0,0,0.15)\",\"stroke-style\":\"#F00000\",\"line-dash\":[4,2]}");
				index++;
			}
		}
		strBuff.append("]");
		// Ticks sit at whole x values, and the range runs half a slot beyond each end. For
		// example, 37 ticks give -0.5..36.5.
		originData.put("__minX", -0.5);
		originData.put("__maxX", index-0.5);
		return JSON.parseArray(strBuff.toString());
    }

	//生成指定分钟点的X轴坐标
	private static Object buildPointTimeArray(String strParams,Object data){
		JSONObject originData=(JSONObject)data;
		if(strParams==null)strParams="time";
        // Only the first comma part is used. It is a dotted path such as "info.minute": each row
        // is walked through the nested objects and the last part is read as the tick text.
        String[] values=strParams.split(",");
        String[] partArray=Split.splitToArray(values[0],".");
		JSONArray resultArr=originData.getJSONArray("result");
		StringBuffer strBuff=new StringBuffer();
		strBuff.append("[");
		if(resultArr!=null){
			for(int i=0;i<resultArr.size();i++){
				JSONObject item=resultArr.getJSONObject(i);
				if(item!=null){
					// Intermediate path parts are trimmed, but the final part is used as given.
					for(int j=0;j<partArray.length-1;j++){
						String part=partArray[j].trim();
						item=item.getJSONObject(part);
					}
					// Concatenation with "" makes a missing value appear as the text "null".
					String str=item.get(partArray[partArray.length-1])+"";
					if(strBuff.length()>1){
						strBuff.append(",");
					}
					// x is the row's position in result, so a null row leaves its x value without
					// a tick.
					strBuff.append("{\"x\":"+i+",\"text\":\""+str+"\",\"show\":true}");
				}
			}
			
		}
		strBuff.append("]");
		originData.put("__minX", -0.5);
		// The range matches the row count, so 12 rows give -0.5..11.5; a null result gives
		// -0.5..-0.5.
		originData.put("__maxX", (resultArr==null?0:resultArr.size())-0.5);
		return JSON.parseArray(strBuff.toString());
	}
	
	//生成一天的时间点
	private static Object buildDayTimeArray(String strParams,Object data){
		JSONObject originData=(JSONObject)data;
        // The whole params string is the time field, with "time" as the default. It is used only
        // to normalize the rows in place.
        String timeName=strParams;
        if(timeName==null){
        	timeName="time";
        }
		boolean meetEndTime=false;
		JSONArray resultArr=originData.getJSONArray("result");
		if(resultArr!=null)
		for(int i=0;i<resultArr.size();i++){
			JSONObject item=resultArr.getJSONObject(i);
			if(item!=null){
				String time=item.getString(timeName);
				time=TimeUtil.regularTime(time);
				item.put(timeName, time);
			}
		}		
		// The axis is a fixed grid from "00:00" to "24:00" at 5-minute steps, whatever the rows
		// hold. If "24:00" maps to 86400 seconds, that is 289 ticks.
		int startSeconds=TimeUtil.getGlobalSecond("00:00");
		int endSeconds=TimeUtil.getGlobalSecond("24:00");
		StringBuffer strBuff=new StringBuffer();
		strBuff.append("[");
		int stepTime=5*60;
		int index=0;
		if(meetEndTime){
	    	if(startSeconds<=endSeconds){
				for(int i=startSeconds;i<=endSeconds;i+=stepTime){
	    			String theTime=TimeUtil.getHourMinute(i);
	    			if(strBuff.length()>1){
	    				strBuff.append(",");
	    			}
	    			// Labels appear on every 48th tick; at 5-minute steps that is every four
	    			// hours.
	    			strBuff.append("{\"x\":"+index+",\"text\":\""+theTime+"\",\"show\":"+(((index%48)==0))+"}");
	    			index++;
	    		}
			}else{//时间段跨越零点
				int lastTime=TimeUtil.getGlobalSecond("23:55");
				for(int i=startSeconds;i<=lastTime;i+=stepTime){
	    			String theTime=TimeUtil.getHourMinute(i);
	    			if(strBuff.length()>1){
	    				strBuff.append(",");
	    			}
	    			strBuff.append("{\"x\":"+index+",\"text\":\""+theTime+"\",\"show\":"+(((index%48)==0))+"}");
	    			index++;
	    		}
				int firstTime=TimeUtil.getGlobalSecond("00:00");
				for(int i=firstTime;i<=endSeconds;i+=stepTime){
	    			String theTime=TimeUtil.getHourMinute(i);
	    			if(strBuff.length()>1){
	    				strBuff.append(",");
	    			}
	    			strBuff.append("{\"x\":"+index+",\"text\":\""+theTime+"\",\"show\":"+(((index%48)==0))+"}");
	    			index++;
	    		}
			}
		}else{
			// This loop produces the day grid described above.
			for(int i=startSeconds;i<=endSeconds;i+=stepTime){
    			String theTime=TimeUtil.getHourMinute(i);
    			if(strBuff.length()>1){
    				strBuff.append(",");
    			}
    			if(i==endSeconds){
        			strBuff.append("{\"x\":"+index+",\"text\":\""+theTime+"\",\"show\":"+(((index%48)==0))+"}");
    			}else{
        			strBuff.append("{\"x\":"+index+",\"text\":\""+theTime+"\",\"show\":"+(((index%48)==0))+"}");
    			}
    			index++;
    		}
		}
		strBuff.append("]");
		originData.put("__minX", -0.5);
		// The x range is half a slot beyond the first and last tick, as in buildTimeArray.
		originData.put("__maxX", index-0.5);
		return JSON.parseArray(strBuff.toString());
    }

	
	private static Object buildValueArray(String strParams,Object data){
		JSONObject originData=(JSONObject)data;
		// Params are field names. The maximum is taken over all of them across every row. Because
		// max starts at 0, negative values never raise it.
		String[] values=strParams.split(",");
		float max=0;
		JSONArray resultArr=originData.getJSONArray("result");
		if(resultArr!=null){
			for(int i=0;i<resultArr.size();i++){
				JSONObject item=resultArr.getJSONObject(i);
				if(item!=null){
					for(int j=0;j<values.length;j++){
						Float value=item.getFloat(values[j]);
						if(value==null){
							continue;
						}
						if(value>max){
							max=value;
						}
					}
				}
			}			
		}
		StringBuffer strBuff=new StringBuffer();
		strBuff.append("[");
		// When every value is zero, absent or negative, a fixed 0..1 axis with 0.1 steps and
		// one-decimal labels is used.
		if(max==0){
			float stepValue=0.1f;
			int num=10;
			DecimalFormat df = new DecimalFormat("0.0");
			for(int i=0;i<=num;i++){
	    		if(strBuff.length()>1){
	    			strBuff.append(",");
	    		}
	    		float theValue=stepValue*i;
	    		// The first tick is the plain baseline; the others get line-dash for dashed grid
	    		// lines.
	    		if(i==0){
	    			strBuff.append("{\"y\":"+theValue+",\"text\":\""+df.format(theValue)+"\"}");
	    		}else{
	    			strBuff.append("{\"y\":"+theValue+",\"text\":\""+df.format(theValue)+"\",\"line-dash\":[1]}");
	    		}
	    		if(i==num){
	    			// The last tick's value becomes __maxY, so the axis ends exactly on the top
	    			// grid line.
	    			originData.put("__minY", 0);
	    			originData.put("__maxY", theValue);
	    		}
			}
		}else if(max<=9){
	    	// Small maxima get 20% headroom and ten float steps with two-decimal labels. A max of
	    	// 5 gives a top of 6, a step of 0.6 and ticks 0..6.
	    	float topValue=max*1.2f;
	    	int num=10;
	    	float stepValue=(float)(topValue*0.1);
	    	DecimalFormat df = new DecimalFormat("0.00");
	    	for(int i=0;i<=num;i++){
	    		if(strBuff.length()>1){
	    			strBuff.append(",");
	    		}
	    		float theValue=stepValue*i;
	    		if(i==0){
	    			strBuff.append("{\"y\":"+theValue+",\"text\":\""+df.format(theValue)+"\"}");
	    		}else{
	    			strBuff.append("{\"y\":"+theValue+",\"text\":\""+df.format(theValue)+"\",\"line-dash\":[1]}");
	    		}
	    		if(i==num){
	    			originData.put("__minY", 0);
	    			originData.put("__maxY", theValue);
	    		}
	    	}
		}else{		
	    	// Larger maxima get a rounded integer step. A max of 47 gives a top of 56.4 and a step
	    	// of round(5.64) = 6, so the ticks run 0..60 and __maxY is 60.
	    	float topValue=max*1.2f;
	    	int stepValue=(int)Math.round(topValue*0.1);
	    	if(stepValue==0)stepValue=1;
	    	int num=10;
	    	for(int i=0;i<=num;i++){
	    		if(strBuff.length()>1){
	    			strBuff.append(",");
	    		}
	    		int theValue=stepValue*i;
	    		if(i==0){
	    			strBuff.append("{\"y\":"+theValue+",\"text\":\""+theValue+"\"}");
	    		}else{
	    			strBuff.append("{\"y\":"+theValue+",\"text\":\""+theValue+"\",\"line-dash\":[1]}");
	    		}
	    		if(i==num){
	    			originData.put("__minY", 0);
	    			originData.put("__maxY", theValue);
	    		}
	    	}
		}
		strBuff.append("]");
		return JSON.parseArray(strBuff.toString());
	}

	private static Object buildFullValueArray(String strParams,Object data){
		JSONObject originData=(JSONObject)data;
		// The scaling matches buildValueArray, but each label is a percentage of tick position,
		// not of the value. The top tick always reads "100%".
		String[] values=strParams.split(",");
		float max=0;
		JSONArray resultArr=originData.getJSONArray("result");
		if(resultArr!=null){
			for(int i=0;i<resultArr.size();i++){
				JSONObject item=resultArr.getJSONObject(i);
				if(item!=null){
					for(int j=0;j<values.length;j++){
						Float value=item.getFloat(values[j]);
						if(value==null){
							continue;
						}
						if(value>max){
							max=value;
						}
					}
				}
			}			
		}
		StringBuffer strBuff=new StringBuffer();
		strBuff.append("[");
		if(max==0){
			float stepValue=0.1f;
			int num=10;
			DecimalFormat df = new DecimalFormat("0.0");
			for(int i=0;i<=num;i++){
	    		if(strBuff.length()>1){
	    			strBuff.append(",");
	    		}
	    		float theValue=stepValue*i;
	    		// Tick i is labelled 10*i percent, so i = 3 reads "30%".
	    		String theText=(10*i)+"%";
	    		if(i==0){
	    			strBuff.append("{\"y\":"+theValue+",\"text\":\""+theText+"\"}");
	    		}else{
	    			strBuff.append("{\"y\":"+theValue+",\"text\":\""+theText+"\",\"line-dash\":[1]}");
	    		}
	    		if(i==num){
	    			originData.put("__minY", 0);
	    			originData.put("__maxY", theValue);
	    		}
			}
		}else if(max<=9){
	    	float topValue=max*1.2f;
	    	int num=10;
	    	float stepValue=(float)(topValue*0.1);
	    	for(int i=0;i<=num;i++){
	    		if(strBuff.length()>1){
	    			strBuff.append(",");
	    		}
	    		float theValue=stepValue*i;
	    		String theText=(10*i)+"%";
	    		if(i==0){
	    			strBuff.append("{\"y\":"+theValue+",\"text\":\""+theText+"\"}");
	    		}else{
	    			strBuff.append("{\"y\":"+theValue+",\"text\":\""+theText+"\",\"line-dash\":[1]}");
	    		}
	    		if(i==num){
	    			originData.put("__minY", 0);
	    			originData.put("__maxY", theValue);
	    		}
	    	}
		}else{		
	    	float topValue=max*1.2f;
	    	int stepValue=(int)Math.round(topValue*0.1);
	    	if(stepValue==0)stepValue=1;
	    	int num=10;
	    	for(int i=0;i<=num;i++){
	    		if(strBuff.length()>1){
	    			strBuff.append(",");
	    		}
	    		int theValue=stepValue*i;
	    		String theText=(10*i)+"%";
	    		if(i==0){
	    			strBuff.append("{\"y\":"+theValue+",\"text\":\""+theText+"\"}");
	    		}else{
	    			strBuff.append("{\"y\":"+theValue+",\"text\":\""+theText+"\",\"line-dash\":[1]}");
	    		}
	    		if(i==num){
	    			originData.put("__minY", 0);
	    			originData.put("__maxY", theValue);
	    		}
	    	}
		}
		strBuff.append("]");
		return JSON.parseArray(strBuff.toString());
	}
	
	private static Object buildRate(String strParams,Object data){
		// Only a JSONObject is processed; any other input is left alone.
		if(data instanceof JSONObject){
			DecimalFormat df = new DecimalFormat("#.#");
			JSONObject jsonData=(JSONObject)data;
			// Keys are copied to a list first because the second pass adds "...Rate" keys to the
			// same object, which would change the key set while it is being iterated.
			Set<String> keySet=jsonData.keySet();
			Iterator<String> iters=keySet.iterator();
			ArrayList<String> list=new ArrayList<String>();
			double total=0;
			// The total sums only Integer, Float and Double values; strings add nothing to it.
			while(iters.hasNext()){
				String key=iters.next();
				list.add(key);
				Object item=jsonData.get(key);
				if(item instanceof Integer){
					int value=(Integer)item;
					total+=value;
				}else if(item instanceof Float){
					float value=(Float)item;
					total+=value;
				}else if(item instanceof Double){
					double value=(Double)item;
					total+=value;
				}else if(item instanceof String){
				}
			}

			for(int i=0;i<list.size();i++){
				String key=list.get(i);
				Object item=jsonData.get(key);
				if(item instanceof Integer){
					double value=(Integer)item;
					// The "#.#" format keeps at most one decimal. With a = 1 and b = 3, the total
					// is 4, so aRate is "25%" and bRate is "75%".
					String rate=df.format(value*100/total);
					jsonData.put(key+"Rate", rate+"%");
				}else if(item instanceof Float){
					double value=(Float)item;
					String rate=df.format(value*100/total);
					jsonData.put(key+"Rate", rate+"%");
				}else if(item instanceof Double){
					double value=(Double)item;
					String rate=df.format(value*100/total);
					jsonData.put(key+"Rate", rate+"%");
				}else if(item instanceof String){
					// A string already ending in "%" is kept as its Rate, and the key itself is
					// replaced with the parsed number. For example, "12.5%" gives 12.5 and
					// "12.5%". Such values were not counted in the total.
					String strItem=(String)item;
					if(strItem.endsWith("%")){
						String strValue=strItem.substring(0, strItem.length()-1);
						Float value=Float.parseFloat(strValue);
						jsonData.put(key, value);
						jsonData.put(key+"Rate", strItem);
					}
				}
			}
			return null;
		}
		
		return null;
	}

	private static Object buildColor(String strParams,Object data){
		// Accepted forms are "name[c1,c2,...]", "[c1,c2,...]" and "c1,c2,...". The trailing "]" is
		// stripped first, and any text before "[" becomes the array name.
		strParams=strParams.trim();
		if(strParams.endsWith("]")){
			strParams=strParams.substring(0,strParams.length()-1);
		}
		String dataArrayName=null;
		int pos=strParams.indexOf("[");
		if(pos!=-1){
			if(pos!=0){
				dataArrayName=strParams.substring(0,pos);
				strParams=strParams.substring(pos+1);
			}else{
				strParams=strParams.substring(1);
			}
		}
		String[] colorArray=strParams.split(",");
		JSONArray dataArray=null;
		// A named array is looked up in a JSONObject. Without a name, the input must itself be the
		// JSONArray.
		if(data instanceof JSONObject){
			JSONObject jsonData=(JSONObject)data;
			if(dataArrayName!=null){
				dataArray=jsonData.getJSONArray(dataArrayName);
			}
		}else if(data instanceof JSONArray){
			if(dataArrayName==null){
				dataArray=(JSONArray)data;
			}
		}
		if(dataArray==null)return null;
		for(int i=0;i<dataArray.size();i++){
			JSONObject obj=dataArray.getJSONObject(i);
			// Colors are given out by row position, and rows beyond the list get "#000000". For
			// example, "series[#f00,#0f0]" with three rows makes the third row black.
			if(i<colorArray.length){
				obj.put("_color", colorArray[i]);
			}else{
				 obj.put("_color", "#000000");
			}
		}
		return null;
	}
	
	private static Object bindBarStackIndex(String strParams,Object data){
		JSONObject originData=(JSONObject)data;
		String resultName="result";
		if(strParams!=null){
			String[] values=strParams.split(",");
			if(values.length>0){
				// The first param is used as the array path only when it starts with "result", for
				// example "result.items"; otherwise "result" is used.
				if(values[0].startsWith("result")){
					resultName=values[0];
				}
			}
		}
		JSONArray resultArr=getMatchJSONArray(originData,resultName);
		if(resultArr!=null){
			for(int i=0;i<resultArr.size();i++){
				JSONObject obj=resultArr.getJSONObject(i);
				// Each bar gets an odd slot (1, 3, 5, ...), the middle of its own two-unit band.
				// Three rows give 1, 3, 5 within a 0..6 range.
				obj.put("barStackIndex", i*2+1);
			}
		}
		originData.put("__minY", 0);
		originData.put("__maxY", (resultArr==null?0:resultArr.size())*2);
		return null;
	}
	
	private static Object buildValueArray4XAxis(String strParams,Object data){
		JSONObject originData=(JSONObject)data;
		String[] values=strParams.split(",");
		int fromIndex=0;
		String resultName="result";
		if(values.length>0){
			// A leading "result..." param picks the array path, and the field names then start at
			// the second param. Otherwise all params are field names.
			if(values[0].startsWith("result")){
				resultName=values[0]; 
				fromIndex=1;
			}
		}
		float max=0;
		JSONArray resultArr=getMatchJSONArray(originData,resultName);
		if(resultArr!=null){
			for(int i=0;i<resultArr.size();i++){
				JSONObject item=resultArr.getJSONObject(i);
				if(item!=null){
					// The fields of one row are summed, as stacked bars would be, and the largest
					// row sum sets the scale.
					float sum=0;
					for(int j=fromIndex;j<values.length;j++){
						Float value=item.getFloat(values[j]);
						if(value==null){
							continue;
						}
						sum+=value;
					}
					if(sum>max){
						max=sum;
					}
				}
			}			
		}
		StringBuffer strBuff=new StringBuffer();
		strBuff.append("[");
		// Row sums up to 1 use a fixed 0..1 axis in 0.1 steps.
		if(max<=1){
			float stepValue=0.1f;
			int num=10;
			DecimalFormat df = new DecimalFormat("0.0");
			for(int i=0;i<=num;i++){
	    		if(strBuff.length()>1){
	    			strBuff.append(",");
	    		}
	    		float theValue=stepValue*i;
	    		if(i==0){
	    			strBuff.append("{\"x\":"+theValue+",\"text\":\""+df.format(theValue)+"\"}");
	    		}else{
	    			strBuff.append("{\"x\":"+theValue+",\"text\":\""+df.format(theValue)+"\",\"line-dash\":[1]}");
	    		}
	    		if(i==num){
	    			originData.put("__minX", 0);
	    			originData.put("__maxX", theValue);
	    		}
			}
		}else{		
	    	// The step is the rounded tenth of the sum plus 20%. A max of 8 gives a top of 9.6 and
	    	// a step of round(0.96) = 1, so the ticks run 0..10 and __maxX is 10.
	    	float topValue=max*1.2f;
	    	int stepValue=(int)Math.round(topValue*0.1);
	    	if(stepValue==0)stepValue=1;
	    	int num=10;
	    	for(int i=0;i<=num;i++){
	    		if(strBuff.length()>1){
	    			strBuff.append(",");
	    		}
	    		int theValue=stepValue*i;
	    		if(i==0){
	    			strBuff.append("{\"x\":"+theValue+",\"text\":\""+theValue+"\"}");
	    		}else{
	    			strBuff.append("{\"x\":"+theValue+",\"text\":\""+theValue+"\",\"line-dash\":[1]}");
	    		}
	    		if(i==num){
	    			originData.put("__minX", 0);
	    			originData.put("__maxX", theValue);
	    		}
	    	}
		}
		strBuff.append("]");
		return JSON.parseArray(strBuff.toString());
	}

	
	public static Object workArrayFunction(String funcString,Object data,int dataIndex,int dataCount){
		// The name and params split the same way as in workFunction. dataIndex is the item's
		// position and is passed to the helpers that use it.
		int pos=funcString.indexOf(",");
		String funcName=null;
		String funcParams=null;
		if(pos!=-1){
			funcName=funcString.substring(0, pos).trim();
			funcParams=funcString.substring(pos+1).trim();
		}else{
			funcName=funcString.trim();
		}
		if(funcName!=null){
			if(funcName.equals("makeOddTimeShow")){
				return makeOddTimeShow(funcParams,data,dataIndex);
			}else if(funcName.equals("getColor")){
				return getColor(funcParams,data,dataIndex);
			}else if(funcName.equals("indexOfGYR")){
				return indexOfGYR(funcParams,data);
			}
		}
		return null;
	}
	
	/**
	 * Ten-color palette, chosen by item position through getColor.
	 */
	private static String[] m_colors={"#1C99D3","#E95150","#FDAD3C","#27C1B9","#5DC9E6","#FE83FD","#71FD78","#ff6600","#b61851","#FFFF33"};
	private static String getColor(String strParams,Object data,int dataIndex){
		// Positions past the palette's end all reuse its last color.
		if(dataIndex>=m_colors.length){
			return m_colors[m_colors.length-1];
		}
		return m_colors[dataIndex];
	}
	
	private static String makeOddTimeShow(String strParams,Object data,int dataIndex){
		// Returns the strings "true"/"false", not booleans. Odd positions are hidden, so every
		// other time label shows.
		if((dataIndex%2)==1)return "false";
		return "true";
	}
	
	private static String fetchTheData(JSONObject data,String key){
		if(key.indexOf(".")!=-1){
			List<String> list=Split.split(key,".");
			JSONObject currObject=data;
			for(int i=0;i<list.size();i++){
				Object value=currObject.get(list.get(i));
				if(i==list.size()-1){
					String lastKey=list.get(list.size()-1);
					int p=lastKey.indexOf("[");
					if(p!=-1){
						lastKey=lastKey.trim();
						if(lastKey.endsWith("]")){
							String namePart=lastKey.substring(0,p);
							String indexPart=lastKey.substring(p+1,lastKey.length()-1).trim();
							Object v=data.get(namePart);
							if(v instanceof JSONArray){
								int index=Integer.parseInt(indexPart);
								return ((JSONArray)v).get(index)+"";
							}else if(v instanceof JSONObject){
								return ((JSONObject)v).get(indexPart)+"";
							}
						}
					}else{
						Object v=data.get(lastKey);
						if(v!=null){
							return v+"";
						}
					}
					if(value!=null){
						return value+"";
					}
					return null;
				}
				if(!(value instanceof JSONObject)){
					return null;
				}else{
					currObject=(JSONObject)value;
				}
			}
			return null;
		}else{
			int p=key.indexOf("[");
			if(p!=-1){
				key=key.trim();
				if(key.endsWith("]")){
					String namePart=key.substring(0,p);
					String indexPart=key.substring(p+1,key.length()-1).trim();
					Object value=data.get(namePart);
					if(value instanceof JSONArray){
						JSONArray arr=(JSONArray)value;
						int index=Integer.parseInt(indexPart);
						if(index>=0 && index<arr.size()){
							return arr.get(index)+"";
						}
					}else if(value instanceof JSONObject){
						return ((JSONObject)value).get(indexPart)+"";
					}
				}
			}else{
				Object value=data.get(key);
				if(value!=null){
					return value+"";
				}
			}
			return null;
		}
	}
	
	private static Object indexOfGYR(String strParams,Object data){
		JSONObject originData=(JSONObject)data;
		// Reads the payload's currentCongest and maps a single letter, after trim and
		// upper-casing, to its position in "GYR". "g" gives 0, "Y" gives 1, "r" gives 2, and any
		// other letter, a longer string or a missing value gives -1.
		String currentCongest=originData.getString("currentCongest");
		if(currentCongest!=null){
			currentCongest=currentCongest.trim().toUpperCase();
			if(currentCongest.length()==1){
				int index="GYR".indexOf(currentCongest);
				return index;
			}
		}
		return -1;
	}
	
	static JSONArray getMatchJSONArray(JSON originData,String name){
		if(originData!=null){
			if(originData instanceof JSONObject){
				// Walks a dotted path such as "result.items" one object at a time. Only the last
				// segment may be a JSONArray, and any non-object before that ends the walk with
				// null.
				List<String> list=Split.split(name,".");
				JSONObject currObject=(JSONObject)originData;
				for(int i=0;i<list.size();i++){
					Object value=currObject.get(list.get(i));
					if((i==list.size()-1) && (value instanceof JSONArray)){
						return (JSONArray)value;
					}
					if(!(value instanceof JSONObject)){
						return null;
					}else{
						currObject=(JSONObject)value;
					}
				}
				return null;
			}else if((originData instanceof JSONArray) && name.equals(".")){
				return (JSONArray)originData;
			}
		}
		return null;
	}

}
