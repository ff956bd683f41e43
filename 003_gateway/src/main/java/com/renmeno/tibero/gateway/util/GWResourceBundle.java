package com.renmeno.tibero.gateway.util;

import java.util.ResourceBundle;

/**
 * 리소스 번들을 불러 온다.
 * 
 */
public class GWResourceBundle {
	private ResourceBundle bundle;

	/**
	 * getBundle throws MissingResourceException when no bundle of that name is found.
	 */
	public GWResourceBundle(String bundleName) {
		bundle = ResourceBundle.getBundle(bundleName);
	}


	/**
	 * Tibero GateWay 에러 키를 리턴한다.
	 * 
	 * @param	errorNumber	에러 번호
	 * @return	에러 키
	 */
	public static String getErrorKey(int errorNumber) {
		// The sign is dropped, so -1234 and 1234 both give the key "GW-1234".
		int gatewayErrorNumber = Math.abs(errorNumber);
		StringBuffer bf = new StringBuffer();
		bf.append(TBGW_ERROR_BASE_KEY).append(Integer.toString(gatewayErrorNumber));
		return bf.toString();
	}

	public String getErrorValue(int errorNumber) {
		String key = getErrorKey(errorNumber);
		return bundle.getString(key);
	}
	public String getValue(String key) {
		return bundle.getString(key);
	}

	public static String TBGW_ERROR_BASE_KEY = "GW-";

}
