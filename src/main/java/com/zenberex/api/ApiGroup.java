/*
 * Keeps a table of Api objects for the sub-folders of one group folder, keyed by folder name.
 * Entries are added when the folder is scanned (construction, reloadApis, listApis) or when a name
 * is first requested. Existing entries are reused, and nothing here removes one, so a deleted
 * folder stays in the table.
 */
package com.zenberex.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Hashtable;

public class ApiGroup {
	private File m_groupPath=null;
	private String m_groupName=null;
	private Hashtable<String,Api> m_apiHash=new Hashtable<String,Api>();
	
	public ApiGroup(String groupName,File groupPath){
		this.m_groupName=groupName;
		this.m_groupPath=groupPath;
		this.reloadApis();
	}
	
	/**
	 * This only adds folders not yet known, so Api objects already in the table keep their state.
	 */
	public void reloadApis(){
		File[] files=this.m_groupPath.listFiles();
		Api api;
		for(int i=0;i<files.length;i++){
			if (files[i].isDirectory()){
				String apiName=files[i].getName();
				api=this.m_apiHash.get(apiName);
				if (api==null){
					api=new Api(this,files[i]);
					this.m_apiHash.put(apiName, api);
				}
			}
		}
	}
	
	public String getGroupName(){
		return this.m_groupName;
	}
	
	/**
	 * Returns null when no folder of that name exists. A folder created after the last scan is
	 * picked up here.
	 */
	public Api getApi(String apiName){
		Api api=this.m_apiHash.get(apiName);
		if (api==null){
			File apiPath=new File(this.m_groupPath,apiName);
			if (apiPath.exists() && apiPath.isDirectory()){
				api=new Api(this,apiPath);
				this.m_apiHash.put(apiName, api);
			}
		}
		return api;
	}
	
	/**
	 * This also registers newly found folders. For example, sub-folders a and b give
	 * {"name":group,"type":"apiGroup","list":[{"name":"a","type":"api"},{"name":"b","type":"api"}]}.
	 */
	public String listApis(){
		JSONArray apiArray=new JSONArray();
		File[] files=this.m_groupPath.listFiles();
		Api api;
		for(int i=0;i<files.length;i++){
			if (files[i].isDirectory()){
				String apiName=files[i].getName();
				api=this.m_apiHash.get(apiName);
				if (api==null){
					api=new Api(this,files[i]);
					this.m_apiHash.put(apiName, api);
				}
				apiArray.add(api.getInfo());
			}
		}
		JSONObject json=new JSONObject();
		json.put("name", this.m_groupName);
		json.put("type", "apiGroup");
		json.put("list", apiArray);
		return json.toJSONString();
	}
}
