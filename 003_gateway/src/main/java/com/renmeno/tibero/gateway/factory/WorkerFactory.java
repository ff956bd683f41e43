/*
 * Keyed pool factory that makes one Worker per key, passing the key as an Integer along with the
 * WorkerPool given through setWorkerPool, and interrupts each Worker the pool destroys.
 */
package com.renmeno.tibero.gateway.factory;

import com.renmeno.tibero.gateway.server.Worker;
import com.renmeno.tibero.gateway.server.WorkerPool;

import org.apache.commons.pool.BaseKeyedPoolableObjectFactory;

public class WorkerFactory extends BaseKeyedPoolableObjectFactory { 

	/**
	 * WorkerPool
	 */
	private WorkerPool workerPool;

	/**
	 * Call this before the pool makes any object, or each new Worker is built with a null pool.
	 */
	public void setWorkerPool(WorkerPool workerPool) {
		this.workerPool = workerPool;
    }
	
	@Override
	public void destroyObject(Object key, Object obj) throws Exception {
    	// An exception from the cast or the interrupt is caught and dropped, so destroyObject does
    	// not throw it back to the pool.
    	try {
    		((Worker)obj).interrupt();
    	} catch (Exception e) { } 
    }

	@Override
    public Object makeObject(Object key) throws Exception {
        return new Worker((Integer)key, workerPool);
    }
}
