/*
 * Converts numbers between Java values and a variable-length base-100 byte format. Encoding always
 * goes through decimal text: each toRawBytes overload formats its argument, and fromValidString
 * parses that text into a length byte, an exponent byte and paired decimal digits, with a trailing
 * NUMBER_TOP byte for negatives. Decoding first checks the bytes with isOrdinary, and for int,
 * long and double also against bound encodings built once in the static initializer. The int and
 * long decoders then sum base-100 digits with power tables, while the double and BigDecimal
 * decoders render text for the Java parsers. The parser's digit buffer is a shared static array,
 * so parsing is serialized.
 */
package com.renmeno.tibero.gateway.data;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * NUMBER and the related classes for conversion between external representation
 * <p>
 * printable and internal representation
 */
public class TbNumber {
    /**
     * Internal representation of NUMBER is base 100: one length byte,
     * one exponent byte and the digit bytes.
     * <p>
     * Negative numbers has one extra byte filled with the value (- 16).
     */

    /**
     * Exponent e defined as abs(x) = f * 100 ^ e,
     * where 1 <= f < 100.
     * <p>
     * For a positive number the exponent byte is (0x80 | (e + 65)).
     * <p>
     * For a negative number the exponent byte is (62 - e).
     */
    private final static int MAX_PRECISION = 38;
    
    private final static int EXP_BIAS_POS = 65;
    private final static int EXP_BIAS_NEG = 62;
    /**
     * The exponent byte keeps e in seven bits: 65 + e for positives and 62 - e for negatives both
     * stay in 0..127 only for e in MIN_EXP..MAX_EXP, which is -65..62.
     */
    private final static int MAX_EXP = 62;
    private final static int MIN_EXP = -65;

    /**
     * NUMBER_TOP ends every negative encoding; as an unsigned byte (240) it sorts above every
     * negative digit byte (29..128), so a negative whose digits are a prefix of another's compares
     * larger, as -1 is larger than -1.5.
     */
    private final static int NUMBER_TOP = -16;
    private final static int NUMBER_BOT = 16;

    /**
     * Encodings of each Java type's bounds for the range checks; they may stay null when the
     * matching OUTOFBOUND flag is set.
     */
    private static byte[] MAX_INTEGER, MIN_INTEGER;
    private static byte[] MAX_LONG, MIN_LONG;
    private static byte[] MAX_DOUBLE, MIN_DOUBLE;
    /**
     * Set when a bound cannot be encoded; the range check for that type then tests only
     * isOrdinary.
     */
    private static boolean INT_IS_OUTOFBOUND, LONG_IS_OUTOFBOUND,
            DOUBLE_IS_OUTOFBOUND;

    // must be initialized before the static block below uses it
    private static int[] temp_coef = new int[MAX_PRECISION+1];

    static {
        try {
            TbNumber.MAX_INTEGER = TbNumber.toRawBytes(Integer.MAX_VALUE);
            TbNumber.MIN_INTEGER = TbNumber.toRawBytes(Integer.MIN_VALUE);
            TbNumber.INT_IS_OUTOFBOUND = false;
        } catch (SQLException e) {
            TbNumber.INT_IS_OUTOFBOUND = true;
        }
        try {
            TbNumber.MAX_LONG = TbNumber.toRawBytes(Long.MAX_VALUE);
            TbNumber.MIN_LONG = TbNumber.toRawBytes(Long.MIN_VALUE);
            TbNumber.LONG_IS_OUTOFBOUND = false;
        } catch (SQLException e) {
            TbNumber.LONG_IS_OUTOFBOUND = true;
        }
        // Double.MAX_VALUE has decimal exponent 308, i.e. base-100 exponent 154, beyond MAX_EXP,
        // so this block throws and DOUBLE_IS_OUTOFBOUND becomes true; the int and long bounds fit.
        try {
            TbNumber.MAX_DOUBLE = TbNumber.toRawBytes(Double.MAX_VALUE);
            TbNumber.MIN_DOUBLE = TbNumber.toRawBytes(Double.MIN_VALUE);
            TbNumber.DOUBLE_IS_OUTOFBOUND = false;
        } catch (SQLException e) {
            TbNumber.DOUBLE_IS_OUTOFBOUND = true;
        }
    }

    // raw byte decoder
    public static int getIntFromRawBytes( byte[] bytes, int offset, int length)
            throws SQLException {
        int i;
        
        // The zero from toRawBytesZero has length 2, yet still yields 0: its exponent byte 0x80
        // gives order -65, so numDigits is negative and the loop never runs.
        if (length == 1) { // only one zero-length byte
            return 0;
        }
        // Rejecting values outside Integer bounds keeps order at most 4, the last index of
        // pow100int.
        if (!rangeCheckInt(bytes, offset)) {
            throw new SQLException();
        }

        // exclude head and tail
        ++offset;
        --length;

        int order;
        int result;
        int numDigits;
        boolean isPositive = (bytes[offset] & 0x80) != 0;
        
        if (isPositive) {
            order = (bytes[offset] & 0x7F) - EXP_BIAS_POS;
            // Only digit bytes at or above 100^0 are summed, so the fraction is dropped: 123.45
            // (order 1, bytes 01 23 45) sums min(2, 3) = 2 bytes, 1*100 + 23 = 123.
            numDigits = Math.min(order + 1, length - 1);
        } else {
            order = EXP_BIAS_NEG - (bytes[offset] & 0x7F);
            // length - 2 leaves out the NUMBER_TOP terminator as well as the exponent byte.
            numDigits = Math.min(order + 1, length - 2);
        }
        for (result = 0, i = 1; i <= numDigits; i++) {
            // pow100int[order + 1 - i] is 100^order for the first digit byte and falls by one
            // power for each following byte.
            result += pow100int[order + 1 - i]
                    * digitDecode(isPositive, bytes[offset + i]);
        }
        // The magnitude is summed and the sign applied last, so a fraction is cut toward zero:
        // -123.45 gives -123.
        return isPositive ? result : -result;
    }

    // raw byte decoder
    public static long getLongFromRawBytes( byte[] bytes, int offset, int length)
            throws SQLException {
        int i;
        
        if (length == 1) { // only one zero-length byte
            return 0;
        }
        // Same decoding as getIntFromRawBytes in long arithmetic; Long bounds keep order at most
        // 9, the last index of pow100long.
        if (!rangeCheckLong(bytes, offset)) {
            throw new SQLException();
        }

        // exclude head and tail
        ++offset;
        --length;

        int order;
        long result;
        int numDigits;
        boolean isPositive = (bytes[offset] & 0x80) != 0;
        
        if (isPositive) {
            order = (bytes[offset] & 0x7F) - EXP_BIAS_POS;
            numDigits = Math.min(order + 1, length - 1);
        } else {
            order = EXP_BIAS_NEG - (bytes[offset] & 0x7F);
            numDigits = Math.min(order + 1, length - 2);
        }
        for (result = 0, i = 1; i <= numDigits; i++) {
            result += TbNumber.pow100long[order + 1 - i]
                    * TbNumber.digitDecode(isPositive, bytes[offset + i]);
        }
        return isPositive ? result : -result;
    }

    // raw byte decoder
    public static double getDoubleFromRawBytes( byte[] bytes, int offset,
            int length) throws SQLException {
        // Because DOUBLE_IS_OUTOFBOUND is set by the static block, this check reduces to
        // isOrdinary.
        if (!rangeCheckDouble(bytes, offset)) {
            throw new SQLException();
        }
        // Skips the length byte; getRoughSciForm gives text such as "1.2345e2" for 123.45, which
        // Double.valueOf parses.
        return Double.valueOf(TbNumber.getRoughSciForm(bytes, offset + 1,
                length - 1)).doubleValue();
    }

    // raw byte decoder
    public static BigDecimal getBigDecimalFromRawBytes( byte[] bytes,
            int offset, int length) throws SQLException {
        // BigDecimal has no bound check, only isOrdinary.
        if (!TbNumber.isOrdinary(bytes, offset)) {
            throw new SQLException();
        }
        // getNormalForm yields plain text such as "123.45" or ".05", both accepted by the
        // BigDecimal(String) constructor.
        return new BigDecimal(TbNumber.getNormalForm(bytes, offset + 1,
                length - 1));
    }

    /**
     * Every overload encodes by formatting to decimal text and parsing it back, so only the digits
     * the Java formatter prints are kept.
     */
    public static byte[] toRawBytes( int num) throws SQLException {
        return TbNumber.fromValidString(Integer.toString(num));
    }
    public static byte[] toRawBytes( long num) throws SQLException {
        return TbNumber.fromValidString(Long.toString(num));
    }
    public static byte[] toRawBytes( float num) throws SQLException {
        // Without this check fromValidString would find no digits in "NaN" or "Infinity" and
        // return the zero encoding.
        if (Float.isNaN(num) || Float.isInfinite(num)) {
            throw new SQLException();
        }
        return TbNumber.fromValidString(Float.toString(num));
    }
    public static byte[] toRawBytes( double num) throws SQLException {
        if (Double.isNaN(num) || Double.isInfinite(num)) {
            throw new SQLException();
        }
        return TbNumber.fromValidString(Double.toString(num));
    }

    /**
     * When a = 1.234567 x 10^(+5),
     * <p>
     * sequence of 7 digits and exponent b = (+5) are the encoded.
     */
    public static byte[] toRawBytes( BigDecimal num) throws SQLException {
        // BigDecimal.toString may use exponent notation such as 1.23E+5, which the parser's
        // exponent branch reads.
        return TbNumber.fromValidString(num.toString());
    }

    /**
     * x must be in [0, 99].
     */
    private static byte digitEncode( boolean isPositive, int x) {
        // Positive digits map to 128..227 and negative digits to 128 down to 29, stored as signed
        // bytes; the negative mapping makes larger magnitudes sort lower.
        return isPositive ? (byte) (128 + x) : (byte) (128 - x);
    }

    /**
     * Inverse of digitEncode: positive digits are stored as (128 + x),
     * negative digits as (128 - x).
     */
    private static int digitDecode( boolean isPositive, byte x) {
        // The byte casts undo the wrap: a negative zero digit is stored as -128, and 128 - (-128)
        // = 256 becomes 0 after the cast.
        return isPositive ? (int) (byte) (128 + x) : (int) (byte) (128 - x);
    }

    /**
     * Accepts strings like -123.456E-10.
     * <p>
     * 
     * @param str
     *            a String that always contain the form of float,
     *            (used after Float.toString() or Double.toString())
     * @return raw bytes
     */
    private static synchronized byte[] fromValidString( String str)
            throws SQLException {
        // StringReader.read returns -1 at the end, which the char cast turns into 0xFFFF; that is
        // no digit, sign, point or e, so every loop below stops at end of input.
        StringReader sr = new StringReader(str);

        // The method is synchronized because each call writes the static temp_coef buffer.
        int i = 0;
        int coefIdx = 0;
        // posLastNonzero indexes the last nonzero stored digit, so trailing zeros are never
        // encoded; it stays -1 if no nonzero digit is seen.
        int posLastNonzero = -1;
        int pos1stNonzeroBeforePoint, numZeroesFollowingPoint = 0;

        try {
            char scan;
    
            // scan
            
            scan = (char) sr.read();
            boolean isPositive = true;
            if (scan == '-') {
                isPositive = false;
                scan = (char) sr.read();
            } else if (scan == '+') {
                scan = (char) sr.read();
            }
            // Leading zeros are skipped so temp_coef starts with the first significant digit.
            while (scan == '0') {
                scan = (char) sr.read();
            }
            while (Character.isDigit(scan)) {
                // Digits past MAX_PRECISION are dropped without rounding but still counted, so the
                // magnitude stays right.
                if (coefIdx < MAX_PRECISION) { // only first MAX_PRECISION digits
                    temp_coef[coefIdx] = Character.getNumericValue(scan);
                    if (scan != '0') {
                        posLastNonzero = coefIdx;
                    }
                }
                ++coefIdx;

                scan = (char) sr.read();
            }
            // pos1stNonzeroBeforePoint holds the count of integer digits after leading zeros; 0
            // means the integer part was zero or empty.
            pos1stNonzeroBeforePoint = coefIdx;
            if (scan == '.') {
                scan = (char) sr.read();
                // While no nonzero digit has been seen, zeros after the point are only counted, as
                // the two in 0.005; after a nonzero integer digit they are real coefficient
                // digits.
                if (posLastNonzero < 0) { // no mantissa received, yet
                    while (scan == '0') {
                        ++numZeroesFollowingPoint;
                        scan = (char) sr.read();
                    }
                }
                while (Character.isDigit(scan)) {
                    if (coefIdx < MAX_PRECISION) {
                        temp_coef[coefIdx] = Character.getNumericValue(scan);
                        if (scan != '0') {
                            posLastNonzero = coefIdx;
                        }
                    }
                    ++coefIdx;
    
                    scan = (char) sr.read();
                }
            } // if (scan == '.')
            
            boolean expIsNegative = false;
            int exp10 = 0;
            if (scan == 'e' | scan == 'E') {
                scan = (char) sr.read();
                if (scan == '-') {
                    expIsNegative = true;
                    scan = (char) sr.read();
                } else if (scan == '+') {
                    scan = (char) sr.read();
                }
                while (Character.isDigit(scan)) {
                    exp10 *= 10;
                    exp10 += Character.getNumericValue(scan);
                    
                    scan = (char) sr.read();
                }
            } // if (scan == 'e' | scan == 'E')

            // Text with no nonzero digit, such as "0.0", encodes as zero whatever its exponent.
            if (posLastNonzero < 0) {
                return toRawBytesZero();
            }

            // real coefPrecision is posLastNonzero + 1
            
            // order of coefficient in scientific form
            int orderOfCoef;
            // orderOfCoef is the decimal exponent of the first significant digit: 123.45 gives 2,
            // 0.005 gives -(2 + 1) = -3.
            orderOfCoef = pos1stNonzeroBeforePoint > 0 ?
                    pos1stNonzeroBeforePoint - 1 : -(numZeroesFollowingPoint + 1);
            
            if (expIsNegative)
                exp10 = -exp10;
            exp10 += orderOfCoef;
            
            // With an even exp10 the first base-100 byte holds a single digit; exp10 >> 1 floors,
            // so -3 becomes -2 and 0.005 is encoded as byte 50 times 100^-2.
            boolean initialZeroInCoef = (exp10 & 1) == 0;
            int exp = exp10 >> 1;
            if (exp > MAX_EXP || exp < MIN_EXP) {
                throw new SQLException();
            }

            // length byte excluded: exponent byte, negative terminator,
            // and the decimal digits paired into base-100 bytes
            int totalLen = 1 + (isPositive ? 0 : 1)
                    + (posLastNonzero + 1 + 1 + (initialZeroInCoef ? 1 : 0)) / 2;
            
            // For 123.45, posLastNonzero is 4 and exp10 is 2 (even), so totalLen = 1 + (4+1+1+1)/2
            // = 4: the exponent byte and bytes 01 23 45, plus the length byte in the array.
            byte[] bytes = new byte[totalLen + 1];
            
            int t;
            bytes[0] = (byte) totalLen;
            if (isPositive) {
                bytes[1] = (byte) ( 0x80 | (EXP_BIAS_POS + exp) );
            } else {
                bytes[1] = (byte) (EXP_BIAS_NEG - exp );
            }
            
            int sum = 0;
            boolean isLower;
            // isLower marks a digit that completes a byte; starting it true puts a zero tens digit
            // before the first digit, so 1,2,3,4,5 of 123.45 become 01, 23, 45, while 12.5 (odd
            // exp10 1) becomes 12, 50.
            for (isLower = initialZeroInCoef, i = 0, t = 2;
                    i <= posLastNonzero; ++i) {
                if (isLower) {
                    bytes[t++] = digitEncode(isPositive, sum + temp_coef[i]);
                } else {
                    sum = temp_coef[i] * 10;
                }
                isLower = !isLower;
            }
            // A leftover tens digit forms the last byte with units zero, as 50 for 12.5.
            if (isLower) { // the other digit left
                bytes[t++] = digitEncode( isPositive, sum );
            }
            
            // The terminator was already counted in totalLen.
            if (!isPositive) {
                bytes[t++] = NUMBER_TOP;
            }
    
            return bytes;
        
        } catch (IOException e) {
            // StringReader.read declares IOException; this path returns null in place of bytes.
            return null;
        }
    }

    /**
     * Renders the first base-100 byte, a point, the remaining bytes as two-digit groups and a
     * decimal exponent of twice the base-100 exponent: 12.5 (bytes 12 50, order 0) gives "12.5e0".
     */
    private static String getRoughSciForm( byte[] bytes, int offset, int length) {
        if (length == 1) { // only one zero-length byte
            return "0";
        }

        int order;
        int numDigits;
        boolean isPositive = (bytes[offset] & 0x80) != 0;
        
        if (isPositive) {
            
            order = (bytes[offset] & 0x7F) - EXP_BIAS_POS;
            numDigits = length - 1;
        } else {
            order = EXP_BIAS_NEG - (bytes[offset] & 0x7F);
            numDigits = length - 2;
        }
        
        order *= 2;
        StringBuffer buf = new StringBuffer(50); // rough estimation

        if (!isPositive) {
            buf.append('-');
        }
        
        int dig;
        for (int i = 1; i <= numDigits; i++) {
            if (i == 2) {
                buf.append('.');
            }
            dig = digitDecode(isPositive, bytes[offset + i]);
            // Bytes after the first are zero-padded to two digits; the first keeps its natural
            // width, as the mantissa may lie anywhere from 1 to 99.
            if (i > 1 && dig < 10)
                buf.append('0');
            // A last byte that is a multiple of ten loses its trailing zero; if it is also the
            // only byte, the dropped zero moves into the exponent: byte 50 at order 0 gives "5e1".
            if (i == numDigits && dig % 10 == 0) {
                buf.append(dig / 10);
                if (numDigits == 1)
                    ++order;
            } else
                buf.append(dig);
        }
        buf.append('e');
        buf.append(order);
        return buf.toString();
    }

    /**
     * Renders plain positional text without an exponent, padding zeros after the point for values
     * below one and after the digits for large integers.
     */
    private static String getNormalForm( byte[] bytes, int offset, int length) {
        if (length == 1) { // only one zero-length byte
            return "0";
        }

        int order;
        int numDigits;
        boolean isPositive = (bytes[offset] & 0x80) != 0;
        
        if (isPositive) {
            
            order = (bytes[offset] & 0x7F) - EXP_BIAS_POS;
            numDigits = length - 1;
        } else {
            order = EXP_BIAS_NEG - (bytes[offset] & 0x7F);
            numDigits = length - 2;
        }
        
        int dig; // next 2 digits
        StringBuffer buf = new StringBuffer(50); // rough estimation
        
        order *= 2;
        
        if (!isPositive) {
            buf.append('-');
        }
        
        // At order -2 no zeros follow the point, since the first byte supplies the first two
        // decimals: 0.05 becomes ".05".
        if (order < 0) { // only digits after point
            buf.append('.');
            for (int i = 0; i < -order - 2; i++) {
                buf.append('0');
            }
        }
        
        for (int i = 1; i <= numDigits; i++) { // display each byte
            // The point goes before byte exp + 2, after exp + 1 integer bytes: for 123.45 (order
            // 2) it precedes the third byte.
            if (order >= 0 && 2 * i - 4 == order) {
            	// all integer digits have been appended
                buf.append('.');
            }

            dig = digitDecode(isPositive, bytes[offset + i]);
            if (dig < 10) { // one zero was omitted
                // The first byte of a value of at least one is not padded, so 100 prints as "1"
                // plus the trailing zeros below.
                if (i > 1 || order < 0)
                    buf.append('0');
                buf.append(dig);
            } else
            if (i == numDigits && dig % 10 == 0) {
                 // trailing zero removed
                if (i * 2 - 4 >= order) { // fraction part
                    buf.append(dig / 10);
                } else {
                    // In the integer part the zero is a real digit and stays: 1000 is byte 10 at
                    // order 2, printed "10" then "00".
                    buf.append(dig);
                }
            } else {
                buf.append(dig);
            }
        }

        // Appends the zeros for the powers of 100 below the last byte: order 2 with one byte gives
        // two zeros.
        for (int i = 0; i < order - 2 * (numDigits - 1); ++i) {
            buf.append('0');
        }
        
        return buf.toString();
    }

    /**
     * Encode a real zero into raw form.
     * 
     * @return the two byte sequence of (nbytes = 1, bytes[0] = 0x80).
     */
    private static byte[] toRawBytesZero() {
        return new byte[] { 0x01, (byte)0x80 };
    }

    /**
     * Compares encodings as unsigned bytes from the exponent byte on; (byte)(128 + b) flips the
     * top bit so signed comparison gives unsigned order, and when one is a prefix of the other the
     * smaller length byte sorts first.
     */
    private static boolean lessThanOrEqualTo( byte[] x, int xoffset, byte[] y,
            int yoffset) {
        int minsize = Math.min(x[xoffset], y[yoffset]);
        for (int i = 1; i <= minsize; ++i) {
            if ((byte) (128 + x[xoffset + i]) < (byte) (128 + y[yoffset + i]))
                return true;
            if ((byte) (128 + x[xoffset + i]) > (byte) (128 + y[yoffset + i]))
                return false;
        }
        return x[xoffset] <= y[yoffset];
    }

    private static boolean isOrdinary( byte[] x, int offset) {
        // Accepts the zero encoding, or any encoding whose first digit byte is neither NUMBER_BOT
        // nor NUMBER_TOP; the || stops before reading a third byte for zero.
        return ( ( x[offset] == 1 ) && ( x[offset + 1] == (byte) 0x80 ) )
            || ( x[offset + 2] != NUMBER_BOT && x[offset + 2] != NUMBER_TOP );
    }

    private static boolean rangeCheckInt( byte[] x, int offset) {
        // An inclusive range test, MIN_INTEGER <= x <= MAX_INTEGER in encoded order, skipped when
        // the bounds could not be encoded.
        return isOrdinary(x, offset)
                && (INT_IS_OUTOFBOUND || lessThanOrEqualTo(MIN_INTEGER, 0, x,
                        offset) && lessThanOrEqualTo(x, offset, MAX_INTEGER, 0));
    }

    private static boolean rangeCheckLong( byte[] x, int offset) {
        return isOrdinary(x, offset)
                && (LONG_IS_OUTOFBOUND || lessThanOrEqualTo(MIN_LONG, 0, x,
                        offset) && lessThanOrEqualTo(x, offset, MAX_LONG, 0));
    }

    private static boolean rangeCheckDouble( byte[] x, int offset) {
        return isOrdinary(x, offset)
                && (DOUBLE_IS_OUTOFBOUND || lessThanOrEqualTo(MIN_DOUBLE, 0,
                        x, offset) && lessThanOrEqualTo(x, offset, MAX_DOUBLE,
                        0));
    }

    /**
     * Powers of 100 indexed by base-100 exponent; entry 4 suffices for an int, and entry 9 of
     * pow100long for a long.
     */
    private static final int[] pow100int = { 1, 100, 10000,
            1000000, 100000000 };

    private static final long[] pow100long = { 1, 100,
            10000, 1000000, 100000000, 10000000000L,
            1000000000000L, 100000000000000L,
            10000000000000000L, 1000000000000000000L, };
}
