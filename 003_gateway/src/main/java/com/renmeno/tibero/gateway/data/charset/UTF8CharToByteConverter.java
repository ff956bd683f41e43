/*
 * Encodes Java chars into UTF-8 bytes incrementally. convert emits one to three bytes per
 * non-surrogate char and four bytes for a surrogate pair combined into a code point. A high
 * surrogate at the end of the input is kept in highHalfZoneCode and joined with the first char of
 * the next call, so calls for one stream go in order on one instance. A high surrogate followed by
 * anything other than a low surrogate, or output that would pass len, raises TbSQLException.
 */
package com.renmeno.tibero.gateway.data.charset;

import com.renmeno.tibero.gateway.TbSQLException;

public class UTF8CharToByteConverter
{
	protected byte subBytes[] = {0x3f};

    protected boolean subMode;

    /**
     * A high surrogate that ended the previous call's input; the next call pairs it with its
     * first char.
     */
    private char highHalfZoneCode = 0;

    public UTF8CharToByteConverter()
    {
    }


    /**
     * Reports every char as convertible, though convert can still throw on a high surrogate that
     * is not followed by a low one.
     */
    public boolean canConvert(char c)
    {
        return true;
    }

    /**
     * Writes into bytes from offset and returns the count written; len is compared as an end
     * index, and start..end is the char range.
     */
    public int convert(char[] chars, int start, int end, byte[] bytes, int offset, int len) throws TbSQLException
    {
        int charIndex = 0, ucIndex = 0;

        byte worstBytes[] = new byte[6];

        charIndex = start;
        ucIndex = offset;

        // complete a high surrogate left over from a previous pass
        if (highHalfZoneCode != 0)
        {
            int useCodePoint;
            char highHalfZone = highHalfZoneCode;

            // Cleared before the check so that a thrown exception does not leave the high
            // surrogate pending for a later call.
            highHalfZoneCode = 0;

            if ((chars[start] < 0xdc00) || (chars[start] > 0xdfff))
            {
                throw new TbSQLException(-90714, "Unknown character");
            }
            else
            {
                // D83D with DE00 gives 0x3D * 0x400 + 0x200 + 0x10000 = 0x1F600.
                useCodePoint = ((highHalfZone - 0xD800) * 0x400) + (chars[start] - 0xDC00) + 0x10000;
            }

            // UTF8-3
            bytes[ucIndex++] = (byte) (0xf0 | ((useCodePoint >> 18) & 0x07));
            bytes[ucIndex++] = (byte) (0x80 | ((useCodePoint >> 12) & 0x3f));
            bytes[ucIndex++] = (byte) (0x80 | ((useCodePoint >> 6) & 0x3f));
            bytes[ucIndex++] = (byte) (0x80 | (useCodePoint & 0x3f));

            charIndex++;

            highHalfZoneCode = 0;
        }

        for (; charIndex < end; charIndex++)
        {
            char c = chars[charIndex];
            int numByte = 0;

            // Branches split by payload width: 7 bits, 11 bits, a surrogate pair, or 16 bits in
            // three bytes.
            if (c < 0x80)
            {
                numByte = 1;

                // UTF8-0
                worstBytes[0] = (byte) c;
            }
            else if (c < 0x800)
            {
                numByte = 2;

                // UTF8-1
                worstBytes[0] = (byte) (0xc0 | ((c >> 6) & 0x1f));
                // 0xE9 becomes 0xC0 | 3 = 0xC3, then 0x80 | 0x29 = 0xA9.
                worstBytes[1] = (byte) (0x80 | (c & 0x3f));
            }
            else if ((c >= 0xd800) && (c <= 0xdbff))
            {
                char highHalfZone = c;

                int useCodePoint;

                if (charIndex + 1 < end)
                {
                    char lowHalfZone = chars[charIndex + 1];

                    if ((lowHalfZone < 0xdc00) || (lowHalfZone > 0xdfff))
                        throw new TbSQLException(-90714, "Unknown character");
                    else
                    {
                        useCodePoint = ((highHalfZone - 0xD800) * 0x400) + (lowHalfZone - 0xDC00) + 0x10000;
                    }
                }
                else
                {
                    // The pair is split across calls, so nothing is written for it now and the
                    // loop ends.
                    highHalfZoneCode = c;
                    break;
                }

                numByte = 4;

                // UTF8-3
                worstBytes[0] = (byte) (0xf0 | ((useCodePoint >> 18) & 0x07));
                // 0x1F600 yields F0, then 0x80 | 0x1F = 9F, 0x80 | 0x18 = 98 and 0x80 | 0 = 80.
                worstBytes[1] = (byte) (0x80 | ((useCodePoint >> 12) & 0x3f));
                worstBytes[2] = (byte) (0x80 | ((useCodePoint >> 6) & 0x3f));
                worstBytes[3] = (byte) (0x80 | (useCodePoint & 0x3f));

                // Skips the low surrogate already used; the loop increment then moves past the
                // high one.
                charIndex++;
            }
            else
            {
                numByte = 3;

                // UTF8-2
                worstBytes[0] = (byte) (0xe0 | ((c >> 12) & 0x0f));
                worstBytes[1] = (byte) (0x80 | ((c >> 6) & 0x3f));
                worstBytes[2] = (byte) (0x80 | (c & 0x3f));
            }

            // len is the exclusive end index in bytes
            if (ucIndex + numByte > len)
            {
                // Checked before copying so that no char is half written; bytes from earlier chars
                // stay in the buffer.
                throw new TbSQLException(-90714, "Unknown character");
            }

            for (int i = 0; i < numByte; i++)
            {
                bytes[ucIndex++] = worstBytes[i];
            }

        }
        return ucIndex - offset;

    }

    public int getMaxBytesPerChar()
    {
        return 3;
    }
}
