/*
 * Version constants, read by Version.main and printed as the version banner.
 */
package com.renmeno.tibero.openjpa;

public class DBConstant {

	public static final int OPENJPA_MAJOR_VERSION = 4;

	public static final String OPENJPA_BRANCH_NAME = "Trunk";

	public static final int OPENJPA_BUILD_REVISION = 43977;
}
