/*
 * A pooled thread that runs one Gateway request session each time it is woken, then hands itself
 * back to the WorkerPool under its key and waits.
 */
package com.renmeno.tibero.gateway.server;

import com.renmeno.tibero.gateway.TbSQLException;
import com.renmeno.tibero.gateway.comm.Gateway;

import org.apache.log4j.Logger;

public class Worker extends Thread {
	private static Logger logger = Logger.getLogger(Worker.class);

	private WorkerPool workerPool;

	private Gateway gateway;

	private Integer tid;

	public Worker(Integer key, WorkerPool pool) throws TbSQLException {
		super("SessThr-" + key);
		this.tid = key;
		this.workerPool = pool;
		this.gateway = new Gateway();
	}

	public Gateway getGateway() {
		return gateway;
	}

	/**
	 * Any Throwable from the session is logged so the thread survives. The return to the pool and
	 * the wait happen under this Worker's monitor, so a thread that must lock it to notify it
	 * cannot do so before wait releases the lock. An interrupt during the wait ends the thread. If
	 * returnObject throws, the error is logged and the loop runs processRequest again without
	 * waiting.
	 */
	public void run() {
		do {
			try {
				logger.debug("Worker entered to running");

				// 게이트웨이의 프로토콜 처리 시작
				gateway.processRequest();
			} catch (Throwable e) {
				logger.error("error stack Trace:", e);
			} finally { 
				try {
					synchronized (this) {
						// Thread Object 반환.
						workerPool.returnObject(tid, this);
						// Thread Object 를 대기 상태로 진입.
						try {
							logger.debug("Worker entered to waiting");
							wait(); // 다음 Job을 받기위해서 대기상태로 되돌아감.
						} catch (InterruptedException e) {
							logger.error("thread interrupted. message:" + e.getMessage());
							break;
						}
					}
				} catch (Exception e) {
					logger.error("Fail to return thread object - error stack Trace:", e);
				}
			}

		} while (true);
	}
}
