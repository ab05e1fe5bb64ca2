/*
 * Process-wide registry of api groups found under one application folder. initInstance must run
 * first, or getInstance returns null. Groups are stored under their full folder name, "@"
 * included, and lookups go from group to api.
 */
package com.zenberex.api;

import java.io.File;
import java.util.Hashtable;

public class ApiManager {
	private static ApiManager m_instance=null;
	public  static ApiManager getInstance(){
		return m_instance;
	}
	/**
	 * Once an instance exists, later calls with another path are ignored.
	 */
	public static void initInstance(String appPath){
		if (m_instance==null){
			m_instance=new ApiManager(appPath);
		}
	}
	
	
	
	
	private Hashtable<String,ApiGroup> m_groupHash=new Hashtable<String,ApiGroup>();
	private File m_appPath=null;
	
	private ApiManager(String appPath){
		this.m_appPath=new File(appPath);
		this.refreshAppPath();
	}
	
	// every sub folder whose name starts with "@" is an api group
	private void refreshAppPath(){
		File[] files=this.m_appPath.listFiles();
		for(int i=0;i<files.length;i++){
			if (files[i].isDirectory()){
				String fileName=files[i].getName();
				if (fileName.startsWith("@")){
					ApiGroup apiGroup=this.m_groupHash.get(fileName);
					if (apiGroup==null){
						apiGroup=new ApiGroup(fileName,files[i]);
						this.m_groupHash.put(fileName, apiGroup);
					}else{
						// A known group rescans its folder so that new api folders are added.
						apiGroup.reloadApis();
					}
				}
			}
		}
	}
	
	public Api getApi(String[] apiPath){
		if (apiPath.length>=2){
			ApiGroup apiGroup=this.m_groupHash.get(apiPath[0]);
			if (apiGroup!=null){
				return apiGroup.getApi(apiPath[1]);
			}
		}
		
		return null;
	}
	
	public ApiGroup getApiGroup(String apiGroupName){
		return this.m_groupHash.get(apiGroupName); 
	}
	
	
	/**
	 * Only "refresh" is recognised, and it adds new folders without dropping known ones.
	 */
	public String doCommand(String command){
		if ("refresh".equals(command)){
			this.refreshAppPath();
			return "api refreshed!";
		}
		return null;
	}
}
