/*
 * Pool factory that builds a new Cursor for each requested key and closes the Cursor when the pool
 * destroys it; the other pool hooks keep the base-class behaviour.
 */
package com.renmeno.tibero.gateway.factory;

import com.renmeno.tibero.gateway.cursor.Cursor;

import org.apache.commons.pool.BaseKeyedPoolableObjectFactory;

public class CursorFactory extends BaseKeyedPoolableObjectFactory { 

	public CursorFactory() {
    }
	
	public void destroyObject(Object key, Object obj) throws Exception {
        ((Cursor)obj).close();
    }

    public Object makeObject(Object key) throws Exception {
        return new Cursor(key);
	}
}
