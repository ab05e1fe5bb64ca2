/*
 * Serves the text for one api folder. A single data.json file wins; otherwise one entry is picked
 * at random from the data subfolder. Files are read as UTF-8 with a leading byte order mark
 * removed. Failures come back as message strings or null instead of exceptions.
 */
package com.zenberex.api;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Random;

public class Api {
	private ApiGroup m_apiGroup=null;
	private String m_apiName=null;
	private File m_apiPath=null;
	private File m_dataPath=null;
	
	/**
	 * The api name is the folder name, which is also the key the owning group stores it under.
	 */
	public Api(ApiGroup apiGroup,File apiPath){
		this.m_apiGroup=apiGroup;
		this.m_apiPath=apiPath;
		this.m_apiName=apiPath.getName();
	}
	
	public String getApiName(){
		return this.m_apiName;
	}
	
	public String getData(){
		try{
			File dataFile=new File(this.m_apiPath,"data.json");
			if (dataFile.exists() && dataFile.isFile()){
				return this.loadFileContent(dataFile);
			}
			

			// The data folder File is built once and cached, but whether it exists is rechecked on
			// every call.
			if (this.m_dataPath==null){
				this.m_dataPath=new File(this.m_apiPath,"data");
			}
			
			if (!this.m_dataPath.exists() || !this.m_dataPath.isDirectory()){
				return this.m_apiGroup.getGroupName()+"/"+this.m_apiName+"'s data is not found!";
			}
			
			File[] dataFiles=this.m_dataPath.listFiles();
			if (dataFiles.length==0){
				return this.m_apiGroup.getGroupName()+"/"+this.m_apiName+"'s data is empty!";
			}
			
			// pick one of the files in the data folder at random
			Random rand=new Random();
			int index=rand.nextInt(dataFiles.length);
			if (index==dataFiles.length){
				index=0;
			}
			dataFile=dataFiles[index];
			// A subfolder can be picked as well as a file, and that pick returns an error message
			// instead of trying again.
			if (!dataFile.isFile()){
				return this.m_apiGroup.getGroupName()+"/"+this.m_apiName+"'s data is error!";
			}
			return this.loadFileContent(dataFile);
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}
	
	
	
	/**
	 * Lines are joined with CRLF whatever the file used. On a read error this returns "Exception:"
	 * plus the message rather than null, so getData passes it on as if it were data.
	 */
	private String loadFileContent(File file){
		try{
			StringBuffer strBuff=new StringBuffer();
			BufferedReader reader=new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"));
			String line=reader.readLine();
			// strip the UTF-8 byte order mark
			if (line!=null&&line.startsWith("\ufeff")){
				line=line.substring(1);
			}
			while(line!=null){
				if (strBuff.length()>0){
					strBuff.append("\r\n");
				}
				strBuff.append(line);
				line=reader.readLine();
			}
			reader.close();
			return strBuff.toString();
		}catch(Exception ex){
			ex.printStackTrace();
			return "Exception:"+ex.getMessage();
		}
	}
	
	/**
	 * This is the entry the owning group lists for this api.
	 */
	public JSONObject getInfo(){
		JSONObject jsonObj=new JSONObject();
		jsonObj.put("name", this.m_apiName);
		jsonObj.put("type", "api");
		return jsonObj;
	}
	
}
