package com.fennolor.apps.restapi;

public class CreativeRestAPIConstant {

	public static String CREATIVE_STAGE_ENDPOINT = "https://api.stage.vendor.example/v1";
	public static String CREATIVE_PROD_ENDPOINT = "https://api.vendor.example/v1";
	/**
	 * Set in the static block below; holds the stage endpoint once the class loads.
	 */
	public static String CREATIVE_ENDPOINT_FINAL = null;
	
	public static int PASSWORD_LENGTH = 8;
		
	static {
		
		//Change this value to switch between PROD and STAGE
		CREATIVE_ENDPOINT_FINAL = CREATIVE_STAGE_ENDPOINT;
	}
	
}
