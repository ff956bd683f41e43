/*
 * Runs the gateway process: a single Server reads a properties file into a GatewayConfig, picks
 * the type converters for the configured target database, and builds a pool of worker threads. It
 * then opens a control socket on the configured port plus one and a main socket on the configured
 * port, and gives each to its own listener thread along with this Server. startServer blocks while
 * the shared volatile state stays INIT, so another thread must move the state on. stopServer
 * closes the sockets and interrupts the listeners, while disposeServer separately closes the
 * worker pool.
 */
package com.renmeno.tibero.gateway.server;

import com.renmeno.tibero.gateway.GatewayConstants;
import com.renmeno.tibero.gateway.TbSQLException;
import com.renmeno.tibero.gateway.config.GatewayConfig;
import com.renmeno.tibero.gateway.data.ASEType;
import com.renmeno.tibero.gateway.data.JDBC30TypeConverter;
import com.renmeno.tibero.gateway.data.PostgreSQLTypeConvertor;
import com.renmeno.tibero.gateway.data.SQLServerTypeConverter;
import com.renmeno.tibero.gateway.data.TargetTypeConverter;
import com.renmeno.tibero.gateway.data.TbTypeConverter;
import com.renmeno.tibero.gateway.data.charset.Charset;
import com.renmeno.tibero.gateway.factory.WorkerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.Properties;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;
import org.apache.log4j.Logger;

/**
 * Of the Service methods, only initService and getServiceState do real work. Starting goes through
 * startServer, and the other four lifecycle methods are stubs.
 */
public class Server implements Service {
	private static Logger logger = Logger
			.getLogger(Server.class);	

	private WorkerPool workerPool;

	private GatewayConfig gwConfig;

	private ServerSocket serverSocket;
	private ServerSocket controlSocket;

	private TbTypeConverter typeConverter;
	private TargetTypeConverter targetTypeConverter;

	/**
	 * Volatile so that the yield loop in startServer sees a state written by another thread. It
	 * starts as UNKNOWN until startServer sets INIT.
	 */
	private volatile int serviceState = UNKNOWN;

	private static Server instance = null;

	private Thread serverThread = null;
	private Thread controlThread = null;

	/**
	 * Hash code of the thread that called startServer, handed to MainListener.
	 */
	private int svrId;

	/**
	 * Creates the single instance lazily. It rechecks under a lock on the Server class object.
	 */
	public static Server getInstance() {
		if (null == instance) {

			synchronized (Server.class) {
				if (null == instance) {
					instance = new Server();
				}
			}
		}

		return instance;
	}

	private static void printAbout() {
		System.out.print("Usage: GatewayMain [PARAMETER1=VALUE] [PARAMETER2=VALUE] ...\n" + "Parameters:\n"
				+ "    CONFIG            Config File path and name, default: " + "initgateway.tbr");
	}

	/**
	 * Any argument containing CONFIG in any letter case counts, and its value is the original text
	 * starting seven characters after the match, which skips the word and one separator. For
	 * example, "config=gw.tbr" has its match at index 0 and gives substring(7) = "gw.tbr".
	 * Math.min keeps a bare "CONFIG" from throwing and yields an empty value. A later match
	 * overwrites an earlier one, and all other arguments are ignored.
	 */
	private static Properties parseArguments(String[] args) {
		Properties properties = new Properties();

		for (int i = 0; i < args.length; i++) {
			String temp = args[i].toUpperCase();
			int index = -1;

			if ((index = temp.indexOf("CONFIG")) != -1) {
				properties.setProperty("CONFIG", args[i].substring(Math.min(index + 7, args[i].length())));
			}
		}

		return properties;
	}

	public void startServer(String[] args) {
		// "-about" is honoured only as the first argument; it prints usage and starts nothing.
		if (args.length >= 1 && args[0].equals("-about")) {
			printAbout();
		} else {
			Properties properties = parseArguments(args);

			startServer(properties);
		}
	}

	public void startServer(Properties properties) {
		if (!initService(properties)) {
			System.err.println("\n" + "Cannot Start Gateway Server. You can find cause at log file.");
			return;
		}
		// INIT is set only after the configuration and converters are ready; the wait loop below
		// depends on this value.
		setServiceState(INIT);

		try {
			svrId = Thread.currentThread().hashCode();

			// The maximum pool size serves as both the active limit and the idle limit.
			workerPool = createWorkerPool(gwConfig.getInitPoolSize(), gwConfig.getMaxPoolSize(), gwConfig
					.getMaxPoolSize());

			// The control socket is bound first, on the port after the main one. A bind or I/O
			// failure on either socket ends startup with STOPPED.
			controlSocket = createServerSocket(gwConfig.getPort() + 1, gwConfig.getBacklog(), gwConfig.getBindAddr());
			serverSocket = createServerSocket(gwConfig.getPort(), gwConfig.getBacklog(), gwConfig.getBindAddr());

			System.out.println(gwConfig.getBanner());

			// The control listener gets the pool's active map, so it can see the workers that are
			// in use.
			controlThread = new Thread(
					new CtrlListener(this, controlSocket, gwConfig, workerPool.getActiveMap()), "CtrlListener");
			controlThread.start();

			serverThread = new Thread(new MainListener(this, serverSocket, gwConfig, svrId), gwConfig
					.getName());
			serverThread.start();

			// Busy-waits, yielding the CPU, for as long as the state is INIT. Nothing in this
			// method changes the state inside the try, so startServer returns only after another
			// thread sets a different state.
			do {
				Thread.yield();
			} while (getServiceState() == INIT);

		} catch (BindException e) {
			logger.error("Cannot bind server socket", e);
			setServiceState(STOPPED);
		} catch (IOException e) {
			logger.error("IOException raised at server socket", e);
			setServiceState(STOPPED);
		}

		// Any final state other than RUNNING is reported, including the STOPPED that a bind
		// failure sets above.
		if (getServiceState() != RUNNING) {
			System.err.println("\n" + "Cannot Start Gateway Server. You can find cause at log file.");
		}
	}

	/**
	 * Sets STOPPING first, then closes the sockets before interrupting the threads, because an
	 * interrupt alone does not unblock ServerSocket.accept, while closing the socket makes it
	 * throw. Each step has its own try, so one failure does not skip the rest. The worker pool
	 * stays open until disposeServer is called.
	 */
	public void stopServer() {
		setServiceState(STOPPING);

		try {
			if (serverSocket != null && !serverSocket.isClosed()) {
				logger.debug("server socket close");
				serverSocket.close();
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		try {
			if (controlSocket != null && !controlSocket.isClosed()) {
				logger.debug("control socket close");
				controlSocket.close();
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		try {
			if (serverThread != null && serverThread.isAlive()) {
				logger.debug("close server thread");
				serverThread.interrupt();
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		try {
			if (controlThread != null && controlThread.isAlive()) {
				logger.debug("close control thread");
				controlThread.interrupt();
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		logger.info("stop server...");
	}

	/**
	 * Always replaces gwConfig with a fresh default object, so without a CONFIG property the
	 * defaults are used unchanged. If the file is missing or cannot be read, the error is logged
	 * and the defaults stay. A malformed number in most keys throws NumberFormatException, which
	 * is not caught here or in initService.
	 */
	private void readGatewayConfig(Properties properties) throws UnknownHostException, TbSQLException {
		gwConfig = new GatewayConfig();

		Properties svrProperties = new Properties();
		String configFilePath = properties.getProperty("CONFIG");
		if (configFilePath == null) {
			return;// use default configuration
		}

		File configFile = new File(configFilePath);
		try {
			try (FileInputStream inputStream = new FileInputStream(configFile)) {
				svrProperties.load(inputStream);
			}
			// Matched without regard to case. An absent key gives null, which fails every
			// comparison and falls through to the JDBC30 fallback. MySQL reuses the JDBC30 product
			// name, and ORACLE gets a literal product name.
			String database = svrProperties.getProperty("DATABASE");
			if ("ASE".equalsIgnoreCase(database)) {
				gwConfig.setDatabase(GatewayConstants.ASE);
				gwConfig.setProductName(GatewayConfig.ASE_PRODUCT_NAME);
			} else if ("IQ".equalsIgnoreCase(database)) {
				gwConfig.setDatabase(GatewayConstants.IQ);
				gwConfig.setProductName(GatewayConfig.IQ_PRODUCT_NAME);
			} else if ("POSTGRESQL".equalsIgnoreCase(database)) {
				gwConfig.setDatabase(GatewayConstants.POSTGRESQL);
				gwConfig.setProductName(GatewayConfig.POSTGRESQL_PRODUCT_NAME);
			} else if ("GREENPLUM".equalsIgnoreCase(database)) {
				gwConfig.setDatabase(GatewayConstants.GREENPLUM);
				gwConfig.setProductName(GatewayConfig.GREENPLUM_PRODUCT_NAME);
			} else if ("SQL_SERVER".equalsIgnoreCase(database) || "SQLSERVER".equalsIgnoreCase(database)) {
				gwConfig.setDatabase(GatewayConstants.SQL_SERVER);
				gwConfig.setProductName(GatewayConfig.SQL_SERVER_PRODUCT_NAME);
			} else if ("JDBC30".equalsIgnoreCase(database)) {
				gwConfig.setDatabase(GatewayConstants.JDBC30);
				gwConfig.setProductName(GatewayConfig.JDBC30_PRODUCT_NAME);
			} else if ("MySQL".equalsIgnoreCase(database)) {
				gwConfig.setDatabase(GatewayConstants.MYSQL);
				gwConfig.setProductName(GatewayConfig.JDBC30_PRODUCT_NAME);
			} else if ("ORACLE".equalsIgnoreCase(database)) {
				gwConfig.setDatabase(GatewayConstants.ORACLE);
				gwConfig.setProductName("ORACLE GATEWAY");
			} else {
				logger.error("Invalid configuration. DATABASE=" + database);
				logger.warn("Configuration changed. DATABASE=JDBC3 instead of " + database);
				gwConfig.setDatabase(GatewayConstants.JDBC30);
				gwConfig.setProductName(GatewayConfig.JDBC30_PRODUCT_NAME);
			}

			String port = svrProperties.getProperty("LISTENER_PORT");
			if (port != null) {
				gwConfig.setPort(Integer.parseInt(port));
			}

			String initPoolSize = svrProperties.getProperty("INIT_POOL_SIZE");
			if (initPoolSize != null) {
				gwConfig.setInitPoolSize(Integer.parseInt(initPoolSize));
			}

			String maxPoolSize = svrProperties.getProperty("MAX_POOL_SIZE");
			if (maxPoolSize != null) {
				gwConfig.setMaxPoolSize(Integer.parseInt(maxPoolSize));
			}

			String maxCursorCacheSize = svrProperties.getProperty("MAX_CURSOR_CACHE_SIZE");
			if (maxCursorCacheSize != null) {
				gwConfig.setMaxCursorCacheSize(Integer.parseInt(maxCursorCacheSize));
			}

			String charsetName = svrProperties.getProperty("ENCODING");
			if (charsetName != null) {
				int charset = Charset.getCharSet(charsetName);
				gwConfig.setEncoding(charset);
			}

			// A k or K suffix multiplies by KILO and an m or M suffix by MEGA; the lowercase
			// letter is searched first, and the text before the suffix must parse as an int. For
			// example, "64K" gives 64 * KILO, "2m" gives 2 * MEGA, and "4000" gives 4000. A result
			// of zero leaves the configured default in place.
			String maxLongVarchar = svrProperties.getProperty("MAX_LONGVARCHAR");
			if (maxLongVarchar != null) {
				int kIndex = maxLongVarchar.indexOf('k');
				int maxValue = 0;
				if (kIndex == -1) {
					kIndex = maxLongVarchar.indexOf('K');
				}
				if (kIndex != -1) { // k value (in KB)
					maxValue = Integer.parseInt(maxLongVarchar.substring(0, kIndex)) * GatewayConstants.KILO;
				} else {
					int mIndex = maxLongVarchar.indexOf('m');
					if (mIndex == -1) {
						mIndex = maxLongVarchar.indexOf('M');
					}
					if (mIndex != -1) { // m value (In MBytes)
						maxValue = Integer.parseInt(maxLongVarchar.substring(0, mIndex)) * GatewayConstants.MEGA;
					} else {
						// Just parse Integer
						maxValue = Integer.parseInt(maxLongVarchar);
					}
				}

				if (maxValue != 0) {
					gwConfig.setMaxLongVarchar(maxValue);
				}
			}

			// Parsed by the same suffix and zero rules as MAX_LONGVARCHAR.
			String maxLongRaw = svrProperties.getProperty("MAX_LONGRAW");
			if (maxLongRaw != null) {
				int kIndex = maxLongRaw.indexOf('k');
				int maxValue = 0;
				if (kIndex == -1) {
					kIndex = maxLongRaw.indexOf('K');
				}
				if (kIndex != -1) { // k value (in KB)
					maxValue = Integer.parseInt(maxLongRaw.substring(0, kIndex)) * GatewayConstants.KILO;
				} else {
					int mIndex = maxLongRaw.indexOf('m');
					if (mIndex == -1) {
						mIndex = maxLongRaw.indexOf('M');
					}
					if (mIndex != -1) { // m value (In MBytes)
						maxValue = Integer.parseInt(maxLongRaw.substring(0, mIndex)) * GatewayConstants.MEGA;
					} else {
						// Just parse Integer
						maxValue = Integer.parseInt(maxLongRaw);
					}
				}

				if (maxValue != 0) {
					gwConfig.setMaxLongRaw(maxValue);
				}
			}

			String targetDBFetchSize = svrProperties.getProperty("TARGET_DB_FETCH_SIZE");
			if (targetDBFetchSize != null) {
				gwConfig.setTargetDBFetchSize(Integer.parseInt(targetDBFetchSize));
			}

			String dataSourceClassName = svrProperties.getProperty("DATASOURCE_CLASS_NAME");
			if (dataSourceClassName != null) {
				gwConfig.setDataSourceClassName(dataSourceClassName);
			}

			String xaDataSourceClassName = svrProperties.getProperty("XA_DATASOURCE_CLASS_NAME");
			if (xaDataSourceClassName != null) {
				gwConfig.setXaDataSourceClassName(xaDataSourceClassName);
			}

			// Trimmed, then only Y or N is accepted, in either case. Any other value is logged and
			// the default is kept.
			String supportsNCharSetType = svrProperties.getProperty("SUPPORTS_NATIONAL_CHARACTER_SET_TYPE");
			if(supportsNCharSetType != null) {
			    supportsNCharSetType = supportsNCharSetType.trim();     
				if ("Y".equalsIgnoreCase(supportsNCharSetType)) {
					gwConfig.setSupportsNCharSetType(true);
				} else if ("N".equalsIgnoreCase(supportsNCharSetType)) {
					gwConfig.setSupportsNCharSetType(false);
				} else {
					logger.error("Wrong configuration value for 'SUPPORTS_NATIONAL_CHARACTER_SET_TYPE'.");
				}
			}

			// The default argument makes an absent key read as READ COMMITTED, so the setter
			// always runs.
			String txIsolationLevel = svrProperties.getProperty("TRANSACTION_ISOLATION_LEVEL", "READ COMMITTED");
			if (txIsolationLevel != null) {
				gwConfig.setTxIsolationLevel(txIsolationLevel);
			}


			String validationQuery = svrProperties.getProperty("VALIDATION_QUERY");
			if (validationQuery != null) {
				gwConfig.setValidationQuery(validationQuery);
			}

			// The idle time counts only when a validation query is also set, and values under
			// 60000 milliseconds become 0. For example, 30000 gives 0 and 120000 gives 120000.
			// Without a query the setter still runs, with 0.
			String validationIdleTimeStr = svrProperties.getProperty("VALIDATION_IDLE_TIME");
			int validationIdleMillis = 0;
			if (validationQuery != null && validationIdleTimeStr != null) {
				int tmp = Integer.parseInt(validationIdleTimeStr);
				if (tmp >= 60 * 1000) {
					validationIdleMillis = tmp;
				}
			}
			
			gwConfig.setValidationIdleTime(validationIdleMillis);
			
	        // An absent key sets the default index. LAST is accepted only when the database is
	        // DB2; otherwise it is logged and no index is set. Any other value must be an int, and
	        // a non-number is logged and replaced by the default.
	        String procedureMultiCsrIdx = svrProperties.getProperty(
	        		"_PROCEDURE_MULTI_CURSOR_INDEX");
	        if (null == procedureMultiCsrIdx) {
	        	gwConfig.setProcedureMultiCsrIdx(GatewayConfig.DFLT_PROCEDURE_MULTI_CSR_IDX);
	        } else if (procedureMultiCsrIdx.equalsIgnoreCase("LAST")) {
	        	if (GatewayConstants.DB2 != gwConfig.getDatabase()) {
	        		logger.error("Not supported option to " + gwConfig.getProductName());
	        	} else {
	        		gwConfig.setProcedureMultiCsrIdx(GatewayConfig.LAST_PROCEDURE_MULTI_CSR_IDX);
	        	}
	        } else {
	        	try {
	        		gwConfig.setProcedureMultiCsrIdx(Integer.parseInt(procedureMultiCsrIdx));
	        	} catch (NumberFormatException ne) { 
	                logger.error("Wrong configuration value for 'PROCEDURE_MULTI_CURSOR_INDEX'.");
		        	gwConfig.setProcedureMultiCsrIdx(GatewayConfig.DFLT_PROCEDURE_MULTI_CSR_IDX);
	        	}
	        }
		} catch (FileNotFoundException fne) {
			logger.error("Server Config File is not Founded." + " Default configuration is applied.", fne);
		} catch (IOException ioe) {
			logger.error("Server Config information in config File is not Loaded."
					+ " Default configuration is applied.", ioe);
		}

	}

	/**
	 * WHEN_EXHAUSTED_FAIL makes a borrow fail immediately once maxActive workers are out, instead
	 * of blocking. The factory needs a back-reference to the pool, so setWorkerPool must run
	 * before any worker is added.
	 */
	private WorkerPool createWorkerPool(int initSize, int maxActive, int maxIdle) {
		WorkerFactory workerFactory = new WorkerFactory();

		GenericKeyedObjectPool.Config bconfig = new GenericKeyedObjectPool.Config();
		bconfig.maxActive = maxActive;
		bconfig.maxIdle = maxIdle;
		bconfig.maxTotal = maxActive;
		bconfig.whenExhaustedAction = GenericKeyedObjectPool.WHEN_EXHAUSTED_FAIL;

		WorkerPool pool = new WorkerPool(workerFactory, bconfig);
		workerFactory.setWorkerPool(pool);

		try {
			// Prefills the pool until it holds initSize idle workers, each under a fresh key from
			// getNewId. An exception stops the prefill, and the partly filled pool is still
			// returned.
			while (pool.getNumIdle() < initSize) {
				pool.addObject(pool.getNewId());
			}
		} catch (Exception e) {
			logger.fatal("cannot init Pool" + e);
		}
		return pool;
	}

	protected ServerSocket createServerSocket(int port, int backlog, InetAddress addr) throws BindException,
			IOException {
		// Logs which network interface owns the bind address.
		logger.debug("NetworkInterface: " + NetworkInterface.getByInetAddress(addr));

		ServerSocket serverSocket = new ServerSocket(port, backlog, addr);
		serverSocket.setReuseAddress(true);

		return serverSocket;
	}

	/**
	 * Nulls the field after closing, so a second call does nothing. It is kept separate from
	 * stopServer.
	 */
	void disposeServer() {
		try {
			if (workerPool != null) {
				logger.debug("close workerpool");
				workerPool.close();
				workerPool = null;
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	public void setServiceState(int state) {
		this.serviceState = state;
	}

	public int getServiceState() {
		return this.serviceState;
	}

	/**
	 * Fills gwConfig and both converters, and returns false only for UnknownHostException or
	 * TbSQLException; runtime exceptions propagate.
	 */
	public boolean initService(Properties config) {
		try {
			readGatewayConfig(config);

			typeConverter = new TbTypeConverter(gwConfig.getEncoding(), gwConfig.getNlsEncoding());

			// DB2 shares ASEType with ASE and IQ. MYSQL, ORACLE, JDBC30 and any other code fall to
			// the JDBC30 converter.
			switch (gwConfig.getDatabase()) {
			case GatewayConstants.DB2:
				targetTypeConverter = new ASEType(gwConfig.supportsNationalCharacterSetType());
				break;
			case GatewayConstants.SQL_SERVER:
				targetTypeConverter = new SQLServerTypeConverter(gwConfig.supportsNationalCharacterSetType());
				break;
			case GatewayConstants.ASE:
			case GatewayConstants.IQ:
				targetTypeConverter = new ASEType(gwConfig.supportsNationalCharacterSetType());
				break;
			case GatewayConstants.POSTGRESQL:
			case GatewayConstants.GREENPLUM:
				targetTypeConverter = new PostgreSQLTypeConvertor(gwConfig.supportsNationalCharacterSetType());
				break;
			default:
				targetTypeConverter = new JDBC30TypeConverter(gwConfig.supportsNationalCharacterSetType());
			}
		} catch (UnknownHostException e) {
			logger.fatal("Cannot initialize service :" + e);
			return false;
		} catch (TbSQLException e) {
			logger.fatal("Cannot initialize service :" + e);
			return false;
		}
		return true;
	}

	TbTypeConverter getTbTypeConverter() {
		return typeConverter;
	}

	TargetTypeConverter getTargetTypeConverter() {
		return targetTypeConverter;
	}

	WorkerPool getWorkerPool() {
		return workerPool;
	}

	/**
	 * These lifecycle methods each return false without doing anything.
	 */
	public boolean resumeService() {
		return false;
	}

	public boolean startService() {
		return false;
	}

	public boolean stopService() {
		return false;
	}

	public boolean suspendService() {
		return false;
	}
}
