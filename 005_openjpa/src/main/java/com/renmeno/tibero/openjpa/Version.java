package com.renmeno.tibero.openjpa;

/**
 * <tt>Version</tt> prints out product name, version, and build information for
 * Tibero OpenJPA Driver from the command line.
 */
@SuppressWarnings("nls")

public class Version {

	/**
	 * Arguments are ignored; the banner goes once to standard output.
	 */
	public static void main(String[] args) {
		StringBuffer sb = new StringBuffer();
		sb.append("\nTibero OpenJPA Driver ");
		sb.append(DBConstant.OPENJPA_MAJOR_VERSION);
		sb.append(" ");
		sb.append(DBConstant.OPENJPA_BRANCH_NAME);
		// With these constants the line ends "4 Trunk (Rev.43977)", with no space after "Rev.".
		sb.append(" (Rev.");
		sb.append(DBConstant.OPENJPA_BUILD_REVISION);
		sb.append(")\n\n");
		sb.append("Example Corp. Copyright(C) 2001-2009. All rights reserved.\n");
		System.out.println(sb.toString());

	}
}
