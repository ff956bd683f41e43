package com.renmeno.tibero.gateway.server;

import com.renmeno.tibero.gateway.factory.WorkerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;

/**
 * Pool of Workers keyed by worker id. Borrowed workers are also kept by id in the active map,
 * where the control port finds the session to cancel.
 */
public class WorkerPool extends GenericKeyedObjectPool {

	private int lastId = 0;

	private Map activeMap = new ConcurrentHashMap();

	public WorkerPool(WorkerFactory factory, GenericKeyedObjectPool.Config config) {
		super(factory, config);
	}

	public synchronized Integer getNewId() {
		return Integer.valueOf(++lastId);
	}

	public Map getActiveMap() {
		return activeMap;
	}

	public Object borrowObject(Object key) throws Exception {
		Object worker = super.borrowObject(key);
		activeMap.put(key, worker);
		return worker;
	}

	public void returnObject(Object key, Object obj) throws Exception {
		activeMap.remove(key);
		super.returnObject(key, obj);
	}
}
