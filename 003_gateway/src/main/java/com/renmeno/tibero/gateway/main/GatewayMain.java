package com.renmeno.tibero.gateway.main;

import com.renmeno.tibero.gateway.GatewayConstants;
import com.renmeno.tibero.gateway.server.Server;

import java.util.Properties;

import org.apache.commons.daemon.Daemon;
import org.apache.commons.daemon.DaemonContext;
import org.apache.commons.daemon.DaemonInitException;
import org.apache.log4j.Logger;

public class GatewayMain implements Daemon{

	/** LOG4J Logger */
	private static Logger logger = Logger.getLogger(GatewayMain.class);
	
	/** Server */
	private Server server = Server.getInstance();

	/** Arguments jsvc passes to init, used by start */
	private String[] args;
	
	public static void main (String[] args) {
		logger.trace("main("+args.toString()+")");
		
		// "-about" is recognised only as the first argument and only in exactly this case;
		// anything else starts the server.
		if(args.length >= 1 && args[0].equals("-about")) {
			printAbout();
		} else {
            Properties properties = parseArguments(args);
            Server server = new Server();
            server.startServer(properties);
		}
	}
	
	/**
	 * 
	 * <p>method name : printAbout</p>
	 * <p>method Desc : display usage information</p>
	 */
	private static void printAbout() {
		StringBuffer sb = new StringBuffer(256);
		sb.append(GatewayConstants.GW_VENDOR_NAME).append(' ').append("Java Gateway (")
				.append(GatewayConstants.GW_PRODUCT_NAME).append(") ").append(GatewayConstants.GW_MAJOR)
				.append('.').append(GatewayConstants.GW_MINOR).append('.').append(GatewayConstants.GW_REVISION)
				.append("\n\nUsage: GateWayMain [PARAMETER1=VALUE] [PARAMETER2=VALUE] ...")
				.append("\nParameters:")
				.append("\n    CONFIG    Config File path and name, default: jgw.cfg");

		System.out.println(sb.toString());
	}
	
	/**
	 * 
	 * <p>method name : parseArguments</p>
	 * <p>method Desc : extract property values from given String array</p>
	 */
	private static Properties parseArguments(String[] args) {
		// Keys are matched case-insensitively anywhere in an argument, but the value is cut from
		// the original string, so its case is kept. Example: "config=jgw.cfg" finds CONFIG at 0
		// and stores "jgw.cfg".
		Properties properties = new Properties();
		// Arguments without CONFIG are ignored; if several carry it, the last one wins because
		// setProperty overwrites. Exactly one separator character is assumed after the key.
		for (int i = 0; i < args.length; i++) {
			String temp = args[i].toUpperCase();
			int index = -1;
			if ((index = temp.indexOf("CONFIG")) != -1) {
				// skip "CONFIG=" to take the value
				properties.setProperty("CONFIG", args[i].substring(Math.min(index + 7, args[i].length())));
			}
		}
		return properties;
	}
	
	//////////////////////////////////////////////////////////////////////////
	// Apache Commons Daemon (JSVC) implementation
	// Starting
	//////////////////////////////////////////////////////////////////////////
	
	/** JVM invokes Procrun or Jsvc with this name */
	public static void start(String[] args) throws Exception {
		// Each call builds a fresh GatewayMain, whose server field is taken from
		// Server.getInstance().
		logger.trace("start("+args.toString()+")");
		System.out.println("Service Start called.");
		GatewayMain daemon = new GatewayMain();
		daemon.startServer(args);
	}
	
	/** JVM invokes Procrun or Jsvc with this name */
	public static void stop(String[] args) throws Exception {
		logger.trace("stop("+args.toString()+")");
		System.out.println("Service Stop called.");
		GatewayMain daemon = new GatewayMain();
		daemon.stopServer();
	}
	
	public void startServer(String[] args) {
		logger.trace("startServer("+args.toString()+")");
		server.startServer(args);
	}
	
	public void stopServer() {
		logger.trace("stopServer()");
		server.stopServer();
	}

	/** JVM invokes this before start() if it is running as a daemon */
	@Override
	public void init(DaemonContext context) throws DaemonInitException, Exception {
		logger.trace("init()");
		System.out.println("Initialize Java Gateway daemon.");
		args = context.getArguments();
	}

	/** JVM invokes this after init() if it is running as a daemon */
	@Override
	public void start() throws Exception {
		logger.trace("start()");
		System.out.println("Start Java Gateway daemon.");
		startServer(args);
	}

	/** JVM invokes this if it need to stop daemon */
	@Override
	public void stop() throws Exception {
		logger.trace("stop()");
		System.out.println("Stop Java Gateway daemon.");
		stopServer();
	}

	/** JVM invokes this at last before termination */
	@Override
	public void destroy() {
		logger.trace("destroy()");
		System.out.println("Destroy Java Gateway daemon.");		
	}
}
