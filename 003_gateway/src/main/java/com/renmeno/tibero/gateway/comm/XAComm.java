/*
 * Holds an XA connection together with an XAResource so both can be passed around and replaced as
 * a pair; it only stores them.
 */
package com.renmeno.tibero.gateway.comm;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

public class XAComm {
    private XAConnection xaConn;
    private XAResource xaResource;

    public XAComm(XAConnection xaConn, XAResource xaResource) {
        this.xaConn = xaConn;
        this.xaResource = xaResource;
    }

    public XAConnection getXaConn() {
        return xaConn;
    }

    public void setXaConn(XAConnection xaConn) {
        this.xaConn = xaConn;
    }

    public XAResource getXaResource() {
        return xaResource;
    }

    public void setXaResource(XAResource xaResource) {
        this.xaResource = xaResource;
    }

}
