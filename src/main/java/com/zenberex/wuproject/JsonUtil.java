/*
 * Reads a UTF-8 file into one string, removing a leading byte order mark. readJSONObjectFromFile
 * then parses that text with fastjson. Both methods return null for a missing path, a directory,
 * or any read or parse error.
 */
package com.zenberex.wuproject;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class JsonUtil {
	public static JSONObject readJSONObjectFromFile(File file){
		try{
			if (file.exists() && file.isFile()){
				BufferedReader reader=new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"));
				StringBuffer strBuff=new StringBuffer();
				String line=reader.readLine();
				// strip the UTF-8 byte order mark
				if (line!=null&&line.startsWith("\ufeff")){
					line=line.substring(1);
				}
				while(line!=null){
					// Lines are joined with nothing between them. For example, the lines "{",
					// "\"a\":1" and "}" become {"a":1}.
					strBuff.append(line);
					line=reader.readLine();
				}
				reader.close();
				return JSON.parseObject(strBuff.toString());
			}
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
		return null;
	}
	
	public static String readFileContent(File file){
		try{
			if (file.exists() && file.isFile()){
				BufferedReader reader=new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"));
				StringBuffer strBuff=new StringBuffer();
				String line=reader.readLine();
				// strip the UTF-8 byte order mark
				if (line!=null&&line.startsWith("\ufeff")){
					line=line.substring(1);
				}
				while(line!=null){
					// Joined the same way, so the returned text holds no line breaks.
					strBuff.append(line);
					line=reader.readLine();
				}
				reader.close();
				return strBuff.toString();
			}
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
		return null;
	
	}
	
	
	
	
	
	
}
