/*
 * Converts between Java values and the byte forms the server side uses. Text goes through two
 * CharsetMapper instances built from the charset and nCharset codes, and numbers go through
 * TbNumber. Dates, times and timestamps are packed into fixed layouts: year bytes offset by 100,
 * then month, day, hour, minute and second bytes, plus a nanosecond int. fromObject and
 * objectToServerTypeCast pick an encoder by runtime class, and the latter also uses a numeric
 * server type code to choose the byte form. The *FromBytes methods read the same layouts back into
 * java.sql values. The two mappers are the only state: the constructor builds them, the setters
 * replace them and reset drops them.
 */
package com.renmeno.tibero.gateway.data;

import com.renmeno.tibero.gateway.GatewayConstants;
import com.renmeno.tibero.gateway.TbSQLException;
import com.renmeno.tibero.gateway.data.charset.CharsetMapper;
import com.renmeno.tibero.gateway.util.GWCommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TbTypeConverter implements Cloneable
{
    /**
     * Used for every plain text encode and decode, including bytesToChars, charsToBytes and the
     * string branches of the cast methods.
     */
    private CharsetMapper charsetMapper = null;
    /**
     * Used only by the national-text paths: getDBEncodedNBytes, getDBDecodedNString and
     * fromNString.
     */
    private CharsetMapper nCharsetMapper = null;
    /**
     * Code the current charsetMapper was built from; setCharset keeps the two in step.
     */
    private int           charset;
    private int           nCharset;

    /**
     * Drops both mappers but keeps the charset codes. Until setCharset and setNCharset are called
     * again, every call that goes through a mapper throws NullPointerException. That includes
     * getMaxBytesPerChar, the encode and decode methods and all string casts.
     */
    public void reset()
    {
        charsetMapper = null;
        nCharsetMapper = null;
    }
    /**
     * Both mappers are built eagerly, so a CharsetMapper constructor failure for either code
     * aborts construction with TbSQLException.
     */
    public TbTypeConverter(int charset, int nCharset)
        throws TbSQLException
    {
        this.charset = charset;
        this.nCharset = nCharset;

        charsetMapper = new CharsetMapper(charset);
        nCharsetMapper = new CharsetMapper(nCharset);
    }

    // UCS2 maximum bytes per char.
    // This method returns constant value 2
    public int getUCS2MaxBytesPerChar()
    {
        return 2;
    }

    // maximum bytes per char
    public int getMaxBytesPerChar()
    {
        return charsetMapper.getMaxBytesPerChar();
    }

    /**
     * The false flag is passed through unchanged to CharsetMapper; its meaning lives there.
     */
    public byte[] getDBEncodedBytes(String msg) throws SQLException
    {
        return this.charsetMapper.stringToBytes(msg, false);
    }

    public byte[] getDBEncodedNBytes(String msg) throws SQLException
    {
        return this.nCharsetMapper.stringToBytes(msg, false);
    }

    public String getDBDecodedString(byte[] bytes) throws SQLException
    {
        return this.getDBDecodedString(bytes, 0, bytes.length);
    }
    
    public String getDBDecodedString(byte[] bytes, int offset, int length)    throws SQLException
    {
        return this.charsetMapper.bytesToString(bytes, offset, length, false);
    }
    
    public String getDBDecodedNString(byte[] bytes, int offset, int length) throws SQLException
    {
        return this.nCharsetMapper.bytesToString(bytes, offset, length, false);
    }

    public int bytesToChars(byte[] srcBytes, int srcStart, int srcLen,
                            char[] destChars, int destStart, int destLen)
        throws SQLException
    {
        return this.charsetMapper.bytesToChars(srcBytes, srcStart, srcLen,
                                               destChars, destStart, destLen, false);
    }

    /**
     * Reads big-endian two-byte pairs, one char per pair, and returns the number of chars written,
     * which is srcLen / 2. The length and capacity checks throw -90714 before any char that does
     * not fit is written.
     */
    public int fixedBytesToChars(byte[] srcBytes, int srcStart, int srcLen,
                                 char[] destChars, int destStart, int destLen)
        throws SQLException
    {
        int i;
        int j;

        // An odd count would leave a final byte with no partner, so the whole input is rejected up
        // front.
        if (srcLen % 2 != 0) {
            throw new TbSQLException(-90714, "invalid UCS2 byte array");
        }
        
        for (i = srcStart, j = destStart; i < srcStart + srcLen; i += 2, j++) {
            // Checked before each store, so chars already written stay in destChars when the
            // buffer fills.
            if (j >= destStart + destLen) {
                throw new TbSQLException(-90714, "conversion buffer full");
            }

            // High byte shifted left and masked to 16 bits, plus the unsigned low byte. For bytes
            // 0xAC 0xFF: -84 << 8 masked gives 0xAC00, which is -21504 as a short. Adding 255
            // gives -21249, and the char cast yields 0xACFF.
            destChars[j] = (char)((short)(srcBytes[i] << 8 & 0x0000FFFF) + (short)(srcBytes[i + 1] & 0x000000FF));
        }

        return j - destStart;
    }

    public int charsToBytes(char[] srcChars, int srcStart, int srcLen,
                            byte[] destBytes, int destStart, int destLen)
        throws SQLException
    {
        return this.charsetMapper.charsToBytes(srcChars, srcStart, srcLen,
                                               destBytes, destStart, destLen, false);
    }

    /**
     * Writes each char as a high byte then a low byte. It returns the byte count, which is 2 *
     * srcLen.
     */
    public int charsToFixedBytes(char[] srcChars, int srcStart, int srcLen,
                                 byte[] destBytes, int destStart, int destLen)
        throws SQLException
    {
        int i;
        int j;

        byte hiByte = (byte)0x00;
        byte loByte = (byte)0x00;

        for (i = srcStart, j = destStart; i < srcStart + srcLen; i++) {
            hiByte = (byte)(srcChars[i] >> 8 & 0x000000FF);
            loByte = (byte)(srcChars[i] & 0x000000FF);

            // Both bytes of the pair must fit. With destLen 4 from 0, j = 0 and j = 2 pass (1 and
            // 3 are below 4), so exactly two chars fit.
            if (j + 1 >= destStart + destLen) {
                throw new TbSQLException(-90714, "conversion buffer full");
            }

            destBytes[j] = hiByte;
            destBytes[j + 1] = loByte;

            j += 2;
        }

        return j - destStart;
    }

    public byte[] fromString(String x) throws SQLException
    {
        return getDBEncodedBytes(x);
    }

    public byte[] fromNString(String x) throws SQLException
    {
        return getDBEncodedNBytes(x);
    }

    /**
     * Booleans travel as the numbers 1 and 0 in the TbNumber encoding, not as text.
     */
    public byte[] fromBoolean(boolean x) throws SQLException
    {
        int val = 0;
        if (x)
            val = 1;
        return fromInt(val);
    }

    /**
     * Byte and short are widened to int so all small integers share the same number encoding.
     */
    public byte[] fromByte(byte x) throws SQLException
    {
        return fromInt((int) x);
    }

    public byte[] fromShort(short x) throws SQLException
    {
        return fromInt((int) x);
    }

    public byte[] fromInt(int x) throws SQLException
    {
        return TbNumber.toRawBytes(x);
    }

    public byte[] fromLong(long x) throws SQLException
    {
        return TbNumber.toRawBytes(x);
    }

    public byte[] fromFloat(float x) throws SQLException
    {
        return TbNumber.toRawBytes(x);
    }

    public byte[] fromDouble(double x) throws SQLException
    {
        return TbNumber.toRawBytes(x);
    }

    public byte[] fromBigDecimal(BigDecimal x) throws SQLException
    {
        return TbNumber.toRawBytes(x);
    }

    /**
     * Eight-byte date layout. Byte 7 is never assigned and stays zero from array creation.
     */
    public byte[] fromDate(GregorianCalendar x) throws SQLException
    {
        byte[] date = new byte[8];

        int year  = x.get(Calendar.YEAR);

        // century and year of century are each stored with an offset of 100
        date[0] = (byte)(year/100 + 100);
        // For year 2024: 2024 / 100 + 100 = 120 and 2024 % 100 + 100 = 124.
        date[1] = (byte)(year%100 + 100);
        // Calendar months start at 0, so January is stored as 1.
        date[2] = (byte)(x.get(Calendar.MONTH)+1);
        date[3] = (byte)(x.get(Calendar.DATE));

        // HOUR runs 0 to 11; adding 12 for PM gives a 0 to 23 value, so 3 PM is stored as 15.
        if (x.get(Calendar.AM_PM) == Calendar.AM) {
            date[4] = (byte)(x.get(Calendar.HOUR));
        } else {
            date[4] = (byte)(x.get(Calendar.HOUR) + 12);
        }

        date[5] = (byte)x.get(Calendar.MINUTE);
        date[6] = (byte)x.get(Calendar.SECOND);

        return date;
    }

    /**
     * Eight-byte time layout: hour 0 to 23, minute, second, a zero byte, then nanoSec packed into
     * bytes 4 to 7 by GWCommon.int2bytes.
     */
    public byte[] fromTime(GregorianCalendar cldr, int nanoSec) throws SQLException
    {
        byte[] time = new byte[8];

        int amPm 	= cldr.get(Calendar.AM_PM);
        int hour 	= cldr.get(Calendar.HOUR);

        // Same 12-hour to 24-hour rebuild as fromDate: HOUR plus 12 when PM.
        if (amPm == Calendar.PM) {
            hour += 12;
        }

        time[0] = (byte)hour;
        time[1] = (byte)cldr.get(Calendar.MINUTE);
        time[2] = (byte)cldr.get(Calendar.SECOND);

        time[3] 	= (byte)0;

        GWCommon.int2bytes(nanoSec, time, 4, 4);

        return time;
    }

    /**
     * Twelve-byte layout: the first seven bytes match fromDate, byte 7 stays zero and bytes 8 to
     * 11 hold nanoSec.
     */
    public byte[] fromTimestamp(GregorianCalendar x, int nanoSec)    throws SQLException
    {
        byte[] ts = new byte[12];

        int year    = x.get(Calendar.YEAR);
        int amPm 	= x.get(Calendar.AM_PM);
        int hour 	= x.get(Calendar.HOUR);

        if (amPm == Calendar.PM) {
            hour += 12;
        }

        ts[0] = (byte)(year/100 + 100);
        ts[1] = (byte)(year%100 + 100);
        ts[2] = (byte)(x.get(Calendar.MONTH)+1);
        ts[3] = (byte)(x.get(Calendar.DATE));
        ts[4] = (byte)hour;
        ts[5] = (byte)x.get(Calendar.MINUTE);
        ts[6] = (byte)x.get(Calendar.SECOND);

        GWCommon.int2bytes(nanoSec, ts, 8, 4);

        return ts;
    }

    /**
     * Reads at most min(MAX_FIELD_SIZE, length) bytes into one array. IOException is reported as
     * TbSQLException -90616 carrying the original message.
     */
    public byte[] fromBinaryStreamToBytes(InputStream x, int length) throws SQLException
    {
        try {
            int maxLen = Math.min(GatewayConstants.MAX_FIELD_SIZE, length);

            byte[] bytes = new byte[maxLen];

            int readLen = 0;
            int len     = 0;
            // InputStream.read may return fewer bytes than asked, so the loop keeps reading at the
            // advancing offset until end of stream (-1) or the array is full.
            while ((len = x.read(bytes, readLen, maxLen - readLen)) != -1) {
                readLen += len;

                // Also ends the loop when maxLen is 0: read then returns 0, readLen stays 0 and
                // the test passes at once.
                if (!(maxLen > readLen))
                    break;
            }
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            throw new TbSQLException(-90616, e.getMessage());
        }
    }

    /**
     * Reads up to min(MAX_FIELD_SIZE, length) chars with one read call and encodes exactly the
     * chars that call returned through charsetMapper.
     */
    public byte[] fromCharacterStreamToBytes(Reader reader, int length) throws SQLException
    {
        try {
            int maxLen = Math.min(GatewayConstants.MAX_FIELD_SIZE, length);

            char[] chars = new char[maxLen];

            int readLen = reader.read(chars, 0, maxLen);

            // an exhausted reader yields an empty string
            if (readLen < 0) {
                readLen = 0;
            }

            String str = new String(chars, 0, readLen);

            return this.getDBEncodedBytes(str);
        } catch (IOException e) {
            e.printStackTrace();
            throw new TbSQLException(-90616, e.getMessage());
        }
    }

    /**
     * Picks an encoder from the runtime class of x. A null gives an empty array. An unlisted class
     * throws -90703 with the class name. Streams and readers are read up to MAX_FIELD_SIZE.
     */
    public byte[] fromObject(Object x)    throws SQLException
    {
        if (x == null)
            return new byte[0];

        byte[] bytes=null;

        if (x instanceof String)
        {
            bytes = fromString((String)x);
        }
        else if (x instanceof BigDecimal)
        {
            bytes = fromBigDecimal((BigDecimal)x);
        }
        else if (x instanceof Short)
        {
            bytes = fromShort(((Short)x).shortValue());
        }
        else if (x instanceof Integer)
        {
            bytes = fromInt(((Integer)x).intValue());
        }
        else if (x instanceof Long)
        {
            bytes = fromLong(((Long)x).longValue());
        }
        else if (x instanceof Float)
        {
            bytes = fromFloat(((Float)x).floatValue());
        }
        else if (x instanceof Double)
        {
            bytes = fromDouble(((Double)x).doubleValue());
        }
        else if (x instanceof byte[])
        {
            // The caller's array is returned as is, not copied, so later changes to it show in the
            // result.
            bytes = (byte[])x;
        }
        else if (x instanceof java.sql.Date)
        {
            GregorianCalendar date = new GregorianCalendar();
            date.setTime((java.sql.Date)x);
            bytes = fromDate(date);
        }
        else if (x instanceof java.sql.Time)
        {
            GregorianCalendar time = new GregorianCalendar();
            // The Time's millis carry a date part too. fromTime keeps only hour, minute and
            // second, and nanoseconds are sent as 0.
            time.setTimeInMillis(((java.sql.Time)x).getTime());
            bytes = fromTime(time,0);
        }
        else if (x instanceof java.sql.Timestamp)
        {
            GregorianCalendar ts = new GregorianCalendar();
            ts.setTimeInMillis(((java.sql.Timestamp)x).getTime());
            // getNanos holds the full fractional second, so it is passed on separately from the
            // millisecond time.
            bytes = fromTimestamp(ts,((java.sql.Timestamp)x).getNanos());
        }
        else if (x instanceof Byte)
        {
            bytes = fromByte(((Byte)x).byteValue());
        }
        else if (x instanceof Boolean)
        {
            bytes = fromBoolean(((Boolean)x).booleanValue());
        }
        else if (x instanceof InputStream)
        {
            bytes = fromBinaryStreamToBytes((InputStream)x, GatewayConstants.MAX_FIELD_SIZE);
        }
        else if (x instanceof Reader)
        {
            bytes = fromCharacterStreamToBytes((Reader)x, GatewayConstants.MAX_FIELD_SIZE);
        }
        else throw new TbSQLException(-90703, x.getClass().getName());

        return bytes;
    }
    
    /**
     * Inverse of fromDate. Bytes 120 and 124 give (120 - 100) * 100 + (124 - 100) = 2024. The
     * result keeps the stored time of day, interpreted in the default time zone.
     */
    public java.sql.Date dateFromBytes(byte[] bytes, int offset)
    {
        int db_century = bytes[offset + 0] & 0xFF;
        int db_year 	= bytes[offset + 1] & 0xFF;
        int db_month   = bytes[offset + 2] & 0xFF;
        int day       = bytes[offset + 3] & 0xFF;
        int hour      = bytes[offset + 4] & 0xFF;
        int minute    = bytes[offset + 5] & 0xFF;
        int second    = bytes[offset + 6] & 0xFF;

        int year = (db_century - 100) * 100 + (db_year - 100);
        int month= db_month - 1;

        GregorianCalendar	calendar = new GregorianCalendar();
        // Clearing first zeroes the milliseconds and any fields set fails to cover, so the result
        // depends only on the bytes.
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);

        return new java.sql.Date(calendar.getTimeInMillis());
    }
    
    /**
     * Reads the fromTime layout: hour, minute and second at offset 0 to 2, and nanoseconds at
     * offset 4 to 7. The date part stays at the cleared calendar's base day.
     */
    public java.sql.Time timeFromBytes(byte[] bytes, int offset)
    {
        int hour      = bytes[offset] & 0xFF;
        int minute    = bytes[offset + 1] & 0xFF;
        int second    = bytes[offset + 2] & 0xFF;

        int nanoSec	= GWCommon.byte2int(bytes, offset+4, 4);

        GregorianCalendar	calendar = new GregorianCalendar();
        calendar.clear();
        calendar.set(Calendar.HOUR, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);

        java.sql.Timestamp timestamp = new java.sql.Timestamp(calendar.getTimeInMillis());
        timestamp.setNanos(nanoSec);

        // Timestamp.getTime folds the millisecond part of the nanoseconds back in, so the Time
        // keeps millisecond precision.
        return new java.sql.Time(timestamp.getTime());
    }

    /**
     * Takes only the time fields, at offset 4 to 6, from a fromDate-style block. The date bytes
     * are ignored.
     */
    public java.sql.Time timeFromDateBytes(byte[] bytes, int offset)
    {
        int hour      = bytes[offset + 4] & 0xFF;
        int minute    = bytes[offset + 5] & 0xFF;
        int second    = bytes[offset + 6] & 0xFF;

        GregorianCalendar	calendar = new GregorianCalendar();
        calendar.clear();
        calendar.set(Calendar.HOUR, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);

        return new java.sql.Time(calendar.getTimeInMillis());
    }

    /**
     * Like timeFromDateBytes but for the 12-byte timestamp layout, also taking nanoseconds from
     * offset 8 to 11.
     */
    public java.sql.Time timeFromTimestampBytes(byte[] bytes, int offset)
    {
        int hour      = bytes[offset + 4] & 0xFF;
        int minute    = bytes[offset + 5] & 0xFF;
        int second    = bytes[offset + 6] & 0xFF;

        int nanoSec	= GWCommon.byte2int(bytes, offset+8, 4);

        GregorianCalendar	calendar = new GregorianCalendar();
        calendar.clear();
        calendar.set(Calendar.HOUR, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);

        java.sql.Timestamp timestamp = new java.sql.Timestamp(calendar.getTimeInMillis());
        timestamp.setNanos(nanoSec);

        return new java.sql.Time(timestamp.getTime());

    }

    /**
     * Inverse of fromTimestamp. The year is rebuilt from the two offset bytes as in dateFromBytes,
     * and nanoseconds come from offset 8 to 11.
     */
    public java.sql.Timestamp timestampFromBytes(byte[] bytes, int offset)
    throws SQLException	
    {
        int db_century = bytes[offset + 0] & 0xFF;
        int db_year = bytes[offset + 1] & 0xFF;
        int db_month   = bytes[offset + 2] & 0xFF;
        int day        = bytes[offset + 3] & 0xFF;
        int hour       = bytes[offset + 4] & 0xFF;
        int minute     = bytes[offset + 5] & 0xFF;
        int second     = bytes[offset + 6] & 0xFF;

        int year 		= (db_century - 100) * 100 + (db_year - 100);
        int month 	= db_month - 1;
        int nanoSec	= GWCommon.byte2int(bytes, offset+8, 4);

        GregorianCalendar 	calendar = new GregorianCalendar();
        calendar.set(year, month, day, hour, minute, second);

        java.sql.Timestamp timestamp = new java.sql.Timestamp(calendar.getTimeInMillis());

        // setNanos replaces the whole fractional second of the Timestamp with the stored value.
        timestamp.setNanos(nanoSec);

        return timestamp;
    }

    /**
     * Reads the fromDate layout into a Timestamp with zero nanoseconds.
     */
    public java.sql.Timestamp timestampFromDateBytes(byte[] bytes, int offset, int length)
        throws SQLException 
        {
        int db_century = bytes[offset + 0] & 0xFF;
        int db_year    = bytes[offset + 1] & 0xFF;
        int db_month   = bytes[offset + 2] & 0xFF;
        int day        = bytes[offset + 3] & 0xFF;
        int hour       = bytes[offset + 4] & 0xFF;
        int minute     = bytes[offset + 5] & 0xFF;
        int second     = bytes[offset + 6] & 0xFF;

        int year   = (db_century - 100) * 100 + (db_year - 100);
        int month  = db_month - 1;
        int nanoSec= 0;

        GregorianCalendar    calendar = new GregorianCalendar();
        calendar.set(year, month, day, hour, minute, second);

        java.sql.Timestamp timestamp = new java.sql.Timestamp(calendar.getTimeInMillis());

        timestamp.setNanos(nanoSec);

        return timestamp;
    }

    /**
     * Dispatches on the runtime class and passes svrType on to the matching *ToServerTypeCast
     * method. A null or any unlisted class falls through to TbSQLException -90610.
     */
    public byte[] objectToServerTypeCast(Object data,
                                         int svrType)
        throws SQLException
    {
        if (data instanceof String)
            return varcharToServerTypeCast((String) data, svrType);
        else if (data instanceof Boolean)
            return booleanToServerTypeCast((Boolean)data, svrType);
        else if (data instanceof Byte)
            return byteToServerTypeCast((Byte)data, svrType);
        else if (data instanceof byte[])
            return binaryToServerTypeCast((byte[])data, svrType);
        else if (data instanceof BigDecimal)
            return bigDecimalToServerTypeCast((BigDecimal) data, svrType);
        else if (data instanceof Integer)
            return integerToServerTypeCast((Integer) data, svrType);
        else if (data instanceof Float)
            return floatToServerTypeCast((Float) data, svrType);
        else if (data instanceof Double)
            return doubleToServerTypeCast((Double) data, svrType);
        else if (data instanceof Long)
            return longToServerTypeCast((Long) data, svrType);
        else if (data instanceof Short)
            return shortToServerTypeCast((Short) data, svrType);
        else if (data instanceof java.sql.Date)
            return dateToServerTypeCast((java.sql.Date) data, svrType);
        else if (data instanceof java.sql.Time)
            return timeToServerTypeCast((java.sql.Time) data, svrType);
        else if (data instanceof java.sql.Timestamp)
            return timestampToServerTypeCast((java.sql.Timestamp) data, svrType);
        else throw new TbSQLException(-90610);
    }
    
    /**
     * Maps a string onto a server type code. Code 1 parses it as a BigDecimal. Codes 2, 3, 10, 18
     * and 19 encode it with charsetMapper. Code 4 uses the platform default charset. Codes 5 to 7
     * parse JDBC escape text into the date, time and timestamp layouts. Codes 13 and 20 give
     * two-byte chars. Any other code throws -90703.
     */
    public byte[] varcharToServerTypeCast(String data,
                                          int svrType)
        throws SQLException
    {
        GregorianCalendar cal = new GregorianCalendar();

        switch (svrType)
        {
            case 1 : 
                // new BigDecimal throws NumberFormatException when the text is not a number, for
                // example "12a".
                return fromBigDecimal(new BigDecimal(data));

            case 2 :
            case 3 :
            case 10 :
            case 18 :
            case 19 :
                return fromString(data);
                
            case 4 : 
                return data.toString().getBytes();

            case 5 : 
                // Date.valueOf accepts only yyyy-[m]m-[d]d text such as "2024-03-05" and throws
                // IllegalArgumentException otherwise.
                java.sql.Date date = java.sql.Date.valueOf(data);
                cal.setTime(date);
                return fromDate(cal);
            case 6 :
                // Time.valueOf expects hh:mm:ss.
                java.sql.Time time= java.sql.Time.valueOf(data);
                cal.setTimeInMillis(time.getTime());
                return fromTime(cal, 0);

            case 7 : 
                // Timestamp.valueOf expects yyyy-mm-dd hh:mm:ss with an optional fraction. The
                // fraction is kept through getNanos.
                java.sql.Timestamp ts = java.sql.Timestamp.valueOf(data);
                cal.setTimeInMillis(ts.getTime());
                return fromTimestamp(cal, ts.getNanos());

            case 13 :
            case 20 :
                char[] charBuf = data.toCharArray();
                // The buffer is exactly two bytes per char, so charsToFixedBytes never hits its
                // full-buffer check. An empty string gives an empty array.
                byte[] byteBuf = new byte[charBuf.length * 2];
                this.charsToFixedBytes(charBuf, 0, charBuf.length, byteBuf, 0, byteBuf.length);
                return byteBuf;

            default :
                throw new TbSQLException(-90703,svrType+"");
        }
    }

    /**
     * Bytes become text by decoding with the platform default charset and re-encoding with
     * charsetMapper. Code 4 returns the caller's array itself.
     */
    public byte[] binaryToServerTypeCast(byte[] data,
                                         int svrType)
        throws SQLException
    {
        switch (svrType)
        {
            case 2 :
            case 3 :
            case 10 :
            case 18 :
            case 19 :
                return fromString(new String(data));
            case 4 : 
                return data;
            default     :
                throw new TbSQLException(-90703,svrType+"");
        }
    }
    
    /**
     * Code 1 sends a number, 1 or 0. The string codes send "1" or "0". Code 10 is not accepted
     * here, unlike the numeric casts.
     */
    public byte[] booleanToServerTypeCast(boolean data,
                                          int svrType)
        throws SQLException
    {
        switch (svrType)
        {
            case 1 : 
                if(data) return fromInt(1);
                else     return fromInt(0);

            case 2 :
            case 3 :
            case 18 :
            case 19 :
                if(data) return fromString("1");
                else     return fromString("0");

            default     :
                throw new TbSQLException(-90703, svrType+"");
        }
    }
    
    /**
     * A byte is accepted only for code 1, as a widened int. Every other code throws -90703.
     */
    public byte[] byteToServerTypeCast(byte data,
                                       int svrType)
        throws SQLException
    {
        switch (svrType)
        {
            case 1 :
                return    fromInt(data);

            default     :
                throw new TbSQLException(-90703, svrType+"");
        }
    }
    
    /**
     * The same pattern is shared by all numeric casts. Code 1 uses the TbNumber encoding. Codes 2,
     * 3, 10, 18 and 19 use the toString text encoded by charsetMapper. Code 4 uses that text in
     * the platform default charset.
     */
    public byte[] bigDecimalToServerTypeCast(BigDecimal data,
                                             int svrType)
        throws SQLException
    {
        switch (svrType)
        {
            case 1 :
                return fromBigDecimal(data);

            case 2 :
            case 3 :
            case 10 :
            case 18 :
            case 19 :
                return fromString(data.toString());

            case 4 :
                return data.toString().getBytes();

            default     :
                throw new TbSQLException(-90703, svrType+"");
        }
    }
    
    public byte[] integerToServerTypeCast(int data,
                                          int svrType)
        throws SQLException
    {
        switch (svrType)
        {
            case 1 :
                return fromInt(data);

            case 2 :
            case 3 :
            case 10 :
            case 18 :
            case 19 :
                // Integer.toString gives plain decimal text with no grouping, for example "-42".
                return fromString(new Integer(data).toString());

            case 4 :
                return new Integer(data).toString().getBytes();

            default     :
                throw new TbSQLException(-90703, svrType+"");
        }
    }

    public byte[] floatToServerTypeCast(float data,
                                        int svrType)
        throws SQLException
    {
        switch (svrType)
        {
            case 1 :
                return fromFloat(data);

            case 2 :
            case 3 :
            case 10 :
            case 18 :
            case 19 :
                // Float.toString may use exponent form, for example "1.0E10", and that text is
                // sent as is.
                return fromString(new Float(data).toString());

            case 4 :
                return new Float(data).toString().getBytes();

            default     :
                throw new TbSQLException(-90703, svrType+"");
        }
    }
    
    public byte[] doubleToServerTypeCast(double data,
                                         int svrType)
        throws SQLException
    {
        switch (svrType)
        {
            case 1 :
                return fromDouble(data);

            case 2 :
            case 3 :
            case 10 :
            case 18 :
            case 19 :
                // Double.toString may use exponent form in the same way, for example "1.0E-5".
                return fromString(new Double(data).toString());

            case 4 :
                return new Double(data).toString().getBytes();

            default     :
                throw new TbSQLException(-90703, svrType+"");
        }
    }
    
    public byte[] longToServerTypeCast(long data,
                                       int svrType)
        throws SQLException
    {
        switch (svrType)
        {
            case 1 :
                return fromLong(data);

            case 2 :
            case 3 :
            case 10 :
            case 18 :
            case 19 :
                return fromString(new Long(data).toString());

            case 4 :
                return new Long(data).toString().getBytes();

            default     :
                throw new TbSQLException(-90703, svrType+"");
        }
    }
    
    public byte[] shortToServerTypeCast(short data,
                                        int svrType)
        throws SQLException
    {
        switch (svrType)
        {
            case 1 :
                return fromShort(data);

            case 2 :
            case 3 :
            case 10 :
            case 18 :
            case 19 :
                return fromString(new Short(data).toString());

            case 4 :
                return new Short(data).toString().getBytes();

            default     :
                throw new TbSQLException(-90703, svrType+"");
        }
    }
    
    /**
     * Date.toString gives yyyy-mm-dd text for the string codes. Codes 5 to 7 encode from the
     * calendar built from the Date's millis, with nanoseconds 0.
     */
    public byte[] dateToServerTypeCast(java.sql.Date  data,
                                       int svrType)
        throws SQLException
    {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(data);

        switch (svrType)
        {
            case 2 :
            case 3 :
            case 10 :
            case 18 :
            case 19 :
                return fromString(data.toString());

            case 4 :
                return data.toString().getBytes();

            case 5 : 
                return fromDate(calendar);
            case 6 :
                // The time bytes come from whatever time of day the Date's millis hold.
                return fromTime(calendar,0);

            case 7 : 
                return fromTimestamp(calendar,0);

            default     :
                throw new TbSQLException(-90703, svrType+"");
        }
    }
    
    /**
     * Time.toString gives hh:mm:ss. Code 5 uses the date part of the Time's millis, and codes 6
     * and 7 send 0 nanoseconds.
     */
    public byte[] timeToServerTypeCast(java.sql.Time data,
                                       int svrType)
        throws SQLException
    {
        GregorianCalendar time = new GregorianCalendar();
        time.setTimeInMillis(data.getTime());

        switch (svrType)
        {
            case 2 :
            case 3 :
            case 10 :
            case 18 :
            case 19 :
                return fromString(data.toString());

            case 4 :
                return data.toString().getBytes();

            case 5 : 
                return fromDate(time);
            case 6 :
                return fromTime(time,0);

            case 7 : 
                return fromTimestamp(time,0);
            default     :
                throw new TbSQLException(-90703, svrType+"");
        }
    }
    
    /**
     * Timestamp.toString includes the fractional second. Codes 6 and 7 pass getNanos, while code 5
     * keeps only whole seconds.
     */
    public byte[] timestampToServerTypeCast(java.sql.Timestamp data,
                                            int svrType)
        throws SQLException
    {
        GregorianCalendar ts = new GregorianCalendar();
        ts.setTimeInMillis(data.getTime());

        switch (svrType)
        {
            case 2 :
            case 3 :
            case 10 :
            case 18 :
            case 19 :
                return fromString(data.toString());

            case 4 :
                return data.toString().getBytes();

            case 5 : 
                return fromDate(ts);
            case 6 :
                return fromTime(ts,data.getNanos());

            case 7 : 
                return fromTimestamp(ts,data.getNanos());

            default     :
                throw new TbSQLException(-90703, svrType+"");
        }
    }    

    public int getCharset() { return this.charset; }

    /**
     * The new mapper is built before the code is stored, so if construction throws, the old code
     * and mapper both remain.
     */
    public void setCharset(int charset) 
        throws TbSQLException
    {
        this.charsetMapper = new CharsetMapper(charset);
        this.charset = charset;
    }

    public int getNCharset() { return this.nCharset; }

    /**
     * Same order as setCharset: mapper first, so a failure leaves nCharset and nCharsetMapper
     * unchanged.
     */
    public void setNCharset(int ncharset) 
        throws TbSQLException
    {
        this.nCharsetMapper = new CharsetMapper(ncharset);
        this.nCharset = ncharset;
    }
}
