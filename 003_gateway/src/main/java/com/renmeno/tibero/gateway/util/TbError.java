package com.renmeno.tibero.gateway.util;

/**
 * Error messages of the gateway's error codes, from the gateway bundle.
 */
public class TbError {

	private static GWResourceBundle bundle;

	/**
	 * Never throws: a missing bundle or key gives a generic message with the code.
	 */
	public static String getMsg(int errorNumber) {
		try {
			if (bundle == null) {
				bundle = new GWResourceBundle("com.renmeno.tibero.gateway.gateway");
			}
			return bundle.getErrorValue(errorNumber);
		} catch (Exception e) {
			return "Gateway error " + GWResourceBundle.getErrorKey(errorNumber);
		}
	}
}
