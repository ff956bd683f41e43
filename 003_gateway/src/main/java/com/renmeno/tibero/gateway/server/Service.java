/*
 * Defines the lifecycle contract and its integer state codes; Server keeps one of these codes in
 * its volatile state field.
 */
package com.renmeno.tibero.gateway.server;

import java.util.Properties;

public interface Service {

	public static final int UNKNOWN = -1;
	
	public static final int STOPPED = 0;

	public static final int INIT = 1;

	public static final int SUSPENDED = 2;

	public static final int RUNNING = 5;

	public static final int STOPPING = 8;

	public boolean initService(Properties config);

	public boolean startService();

	public boolean stopService();

	public boolean suspendService();

	public boolean resumeService();

	public int getServiceState();

}
