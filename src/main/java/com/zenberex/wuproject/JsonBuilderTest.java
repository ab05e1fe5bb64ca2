/*
 * Manual entry point: starts the server config in test mode, builds JSON for one data path, and
 * prints the result.
 */
package com.zenberex.wuproject;

public class JsonBuilderTest {
	public JsonBuilderTest(){
		ServerConfig.initInstance("","D:\\mywork\\demo\\workspace\\demoProject");
		ServerConfig.getInstance().setTest(true);
		
		String dataPath="公共自行车管理/行业监管/综合运营态势.page/bikeRegionCirFrequency_lend.jsonx";
		
		JsonBuilder jsonBuilder=new JsonBuilder();
		String json=jsonBuilder.buildJson(null, dataPath);
		System.err.println(json);
	}
	
	public static void main(String[] args){
		new JsonBuilderTest();
	}
}
