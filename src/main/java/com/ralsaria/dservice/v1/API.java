/*
 * Holds the server base addresses and the endpoint URLs built from them. When the class loads, the
 * static block first replaces the three addresses with ones saved in SPUtils (only if a preferred
 * address is saved), then selects the preferred address and builds the four endpoint URLs. Callers
 * switch servers with the two change methods, and each one rebuilds every endpoint.
 */
package com.ralsaria.dservice.v1;

import android.text.TextUtils;

import com.ralsaria.dservice.v1.utils.SPUtils;

public class API {

	public static String SERVICE_URL_PREFERRED = "https://web-s1.service.example";//服务器地址优先根据现场情况设置
	public static String SERVICE_URL_SPARE = "https://web-s1.service.example";//备用服务器地址,可以与优先设为同样地址
	public static String LOCATION_SERVICE_URL = "https://web-s1.service.example";//定位服务器地址
	public static String SERVICE_URL = "";//当前使用的服务器地址

	public static String GET_HEATMAP_LIST;
	public static String GET_NEARBY_DRIVER_POSITION;
	public static String GET_DRIVER_TRAJECTORY;
	public static String LOGIN;

	static {
		// Must run before changeServiceToPreferred so the fallback fields already hold any saved
		// addresses.
		setServiceUrl();
		changeServiceToPreferred();
	}

	/**
	 * 如果保存了服务器地址，则用保存的地址更新上述地址
	 */
	private static void setServiceUrl() {
		//更新保存的地址
		if(TextUtils.isEmpty(SPUtils.getString("SERVICE_URL_PREFERRED"))) return;
		SERVICE_URL_PREFERRED = SPUtils.getString("SERVICE_URL_PREFERRED");
		SERVICE_URL_SPARE = SPUtils.getString("SERVICE_URL_SPARE");
		LOCATION_SERVICE_URL = SPUtils.getString("LOCATION_SERVICE_URL");
	}

	/**
	 * 更换为优先地址IP
	 */
	public static void changeServiceToPreferred(){
		// A saved value wins over the field whenever SPUtils returns non-null for the key.
		if (SPUtils.getString("SERVICE_URL_PREFERRED") != null){
			SERVICE_URL = SPUtils.getString("SERVICE_URL_PREFERRED");
		}else {
			SERVICE_URL = SERVICE_URL_PREFERRED;
		}

		//用最新的IP刷新API
		refreshAPIs();
	}

	/**
	 * 更换为备用服务器地址
	 */
	public static void changeServiceToSpare(){
		if (SPUtils.getString("SERVICE_URL_SPARE") != null){
			SERVICE_URL = SPUtils.getString("SERVICE_URL_SPARE");
		}else {
			SERVICE_URL = SERVICE_URL_SPARE;
		}

		//用最新的IP刷新API
		refreshAPIs();
	}

	/**
	 * Concatenates without adding a separator, so a base ending in "/" would give URLs like
	 * "...//api/dservice/login".
	 */
	public static void refreshAPIs() {
		GET_HEATMAP_LIST = SERVICE_URL + "/api/dservice/getHeatMapList";
		GET_NEARBY_DRIVER_POSITION = SERVICE_URL + "/api/dservice/getNearbyDriverPosition";
		GET_DRIVER_TRAJECTORY = SERVICE_URL + "/api/dservice/getDriverTrajectory";
		LOGIN = SERVICE_URL + "/api/dservice/login";
	}

}
