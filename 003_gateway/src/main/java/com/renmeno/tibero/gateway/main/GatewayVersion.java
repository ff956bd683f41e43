package com.renmeno.tibero.gateway.main;

import com.renmeno.tibero.gateway.GatewayConstants;

/**
 * 
 * <p>Title: GatewayVersion</p>
 * <p>Description: Print version information (BRAND_NAME)</p>
 *
 */
public class GatewayVersion {

	public static void main(String[] args) {
		StringBuffer sb = new StringBuffer(256);
		sb.append(GatewayConstants.BRAND_NAME).append(' ').append("Java Gateway (")
				.append(GatewayConstants.GW_PRODUCT_NAME).append(") ").append(GatewayConstants.GW_MAJOR)
				.append('.').append(GatewayConstants.GW_MINOR).append(' ').append(" ")
				.append(' ');

		// "UNKNOWN" marks a branch that was not set, so the parenthesised part is left out.
		if (!"UNKNOWN".equals(GatewayConstants.BUILD_BRANCH)) {
			sb.append("(");
			sb.append(GatewayConstants.BUILD_BRANCH);
			sb.append(") ");
		}

		sb.append(" (Rev.").append(GatewayConstants.GW_REVISION).append(")\n\n");

		if (GatewayConstants.COPYRIGHT != null && GatewayConstants.COPYRIGHT.length() != 0) {
			sb.append(GatewayConstants.COPYRIGHT).append("\n");
		}

		if ("UNKNOWN".equals(GatewayConstants.BUILD_PATCHFILES) == false) {
			sb.append("\nPatch files (")
					.append(replaceNewLineToComma(GatewayConstants.BUILD_PATCHFILES))
					.append(")\n");
		}

		System.out.println(sb.toString());
	}

	/**
	 * Example: "a.p\nb.p\n" becomes "a.p, b.p, ", trims to "a.p, b.p,", and the loop strips the
	 * trailing comma to give "a.p, b.p".
	 */
	private static String replaceNewLineToComma(String str) {
		// replace '\n' with ", "
		str = str.replaceAll("\n", ", ");
		str = str.trim();
		// remove end ','
		while (str.endsWith(",")) {
			str = str.substring(0, str.length() - 1);
			str = str.trim();
		}

		return str;
	}
}
