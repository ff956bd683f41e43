package com.renmeno.tibero.gateway.comm;

import com.renmeno.tibero.gateway.util.GWCommon;

import javax.transaction.xa.Xid;

/**
 * Xid of a link's global transaction.
 */
public class XidImpl implements Xid {

	private static long seq = 0;

	private byte[] gtrid;
	private byte[] bqual;

	private XidImpl(byte[] gtrid, byte[] bqual) {
		this.gtrid = gtrid;
		this.bqual = bqual;
	}

	/**
	 * The global id is id, the current time and a sequence number, so every call gives a new
	 * one; the branch id is id.
	 */
	public static synchronized Xid getUniqueXid(int id) {
		byte[] gtrid = new byte[20];
		GWCommon.int2bytes(id, gtrid, 0, 4);
		GWCommon.long2bytes(System.currentTimeMillis(), gtrid, 4, 8);
		GWCommon.long2bytes(++seq, gtrid, 12, 8);
		byte[] bqual = new byte[4];
		GWCommon.int2bytes(id, bqual, 0, 4);
		return new XidImpl(gtrid, bqual);
	}

	public int getFormatId() { return 1; }

	public byte[] getGlobalTransactionId() { return gtrid; }

	public byte[] getBranchQualifier() { return bqual; }
}
