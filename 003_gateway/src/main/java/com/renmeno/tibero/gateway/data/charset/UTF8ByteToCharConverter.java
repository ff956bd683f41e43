/*
 * Decodes UTF-8 bytes into Java chars incrementally across calls. convert walks the byte range one
 * sequence at a time, choosing the branch from the lead byte's high bits, and writes one char into
 * the char range, or a surrogate pair for a four-byte sequence. A sequence cut off at the end of
 * the input is stored in savedBytes and savedCount and prepended on the next call, so calls for
 * one stream must go in order on the same instance. Malformed sequences become the substitute char
 * held in subChars.
 */
package com.renmeno.tibero.gateway.data.charset;

public class UTF8ByteToCharConverter
{
    /**
     * Replacement written for a malformed sequence or an unrecognized lead byte; only index 0 is
     * read.
     */
    protected char subChars[] = {'?'};

    protected boolean subMode;

    /**
     * Holds at most three bytes of a truncated sequence; only the first savedCount entries are
     * meaningful.
     */
    private byte savedBytes[] = new byte[5];

    /**
     * Number of bytes in savedBytes, prepended to the next call's input.
     */
    private int savedCount = 0;


    public UTF8ByteToCharConverter()
    {
    }

    /**
     * Returns the number of chars written from charStart. Decoding stops when the input runs out,
     * when a trailing sequence is incomplete, or when the next decoded chars would pass charEnd.
     */
    public int convert(byte[] bytes, int byteStart, int byteEnd, char[] chars, int charStart, int charEnd)
    {
        int charIdx = charStart, byteIdx = byteStart;
        int nextOffset = byteStart, i;
        char worstChar[] = new char[2];
        byte[] realBytes;
        int byteShift = 0;

        // prepend the bytes of an incomplete sequence left over from a previous pass
        if (savedCount != 0)
        {
            // A fresh buffer joins the carried bytes with the remaining input, and byteShift
            // records minus the carried count. Clearing savedCount means the carry is consumed
            // only once.
            realBytes = new byte[byteEnd - nextOffset + savedCount];

            for (i = 0; i < savedCount; i++)
                realBytes[i] = savedBytes[i];

            System.arraycopy(bytes, nextOffset, realBytes, savedCount, byteEnd - nextOffset);
            bytes = realBytes;
            byteStart = 0;
            byteEnd = realBytes.length;
            byteShift = -savedCount;
            savedCount = 0;
        }

        byteIdx = byteStart;
        charIdx = charStart;

        while (byteIdx < byteEnd)
        {
            int seqStart = byteIdx;
            // Masking with 0xff turns the signed byte into 0..255, so the bit tests below compare
            // against unsigned patterns.
            int first_byte = (bytes[byteIdx++] & 0xff);
            int ub_offset = 0;
            byte d_chars;

            if ((first_byte & 0x80) == 0) // UTF8-0
            {
                worstChar[ub_offset++] = (char) first_byte;
                d_chars = 1;
            }
            else if ((first_byte & 0xe0) == 0xc0) // UTF8-1
            {
                // A two-byte lead with no byte after it is carried to the next call rather than
                // substituted.
                if (byteIdx >= byteEnd)
                {
                    savedCount = 1;
                    savedBytes[0] = (byte) first_byte;
                    break;
                }

                int second_byte = (bytes[byteIdx++] & 0xff);

                // A second byte not of the form 10xxxxxx is still consumed, and one substitute
                // char replaces the pair.
                if ((second_byte & 0xc0) != 0x80)
                {
                    worstChar[ub_offset++] = subChars[0];
                    d_chars = 1;
                }
                else
                {
                    // Five payload bits from the lead and six from the continuation: C3 A9 gives
                    // (0x03 << 6) | 0x29 = 0xE9.
                    worstChar[ub_offset++] = (char) (((first_byte & 0x1f) << 6) | (second_byte & 0x3f));
                    d_chars = 1;
                }
            }
            else if ((first_byte & 0xf0) == 0xe0) // UTF8-2
            {
                // Fewer than two bytes follow the lead, so the lead and any single continuation
                // are carried instead.
                if (byteIdx + 1 >= byteEnd)
                {
                    savedBytes[0] = (byte) first_byte;
                    if (byteIdx >= byteEnd)
                    {
                        savedCount = 1;
                        break;
                    }
                    else
                    {
                        savedCount = 2;
                        savedBytes[1] = bytes[byteIdx++];
                        break;
                    }

                }

                int second_byte = (bytes[byteIdx++] & 0xff);
                int third_byte = (bytes[byteIdx++] & 0xff);

                if (((second_byte & 0xc0) != 0x80) || ((third_byte & 0xc0) != 0x80))
                {
                    worstChar[ub_offset++] = subChars[0];
                    d_chars = 1;
                }
                else
                {
                    // E2 82 AC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
                    worstChar[ub_offset++] = (char) (((first_byte & 0x0f) << 12) | ((second_byte & 0x3f) << 6) | (third_byte & 0x3f));
                    d_chars = 1;
                }
            }
            else if ((first_byte & 0xf8) == 0xf0) // UTF8-3
            {
                // Same carry rule, saving up to three bytes when fewer than three continuations
                // remain.
                if (byteIdx + 2 >= byteEnd)
                {
                    savedBytes[0] = (byte) first_byte;
                    if (byteIdx >= byteEnd)
                    {
                        savedCount = 1;
                        break;
                    }
                    else if (byteIdx + 1 >= byteEnd)
                    {
                        savedCount = 2;
                        savedBytes[1] = bytes[byteIdx++];
                        break;
                    }
                    else
                    {
                        savedCount = 3;
                        savedBytes[1] = bytes[byteIdx++];
                        savedBytes[2] = bytes[byteIdx++];
                        break;
                    }
                }

                int second_byte = (bytes[byteIdx++] & 0xff);
                int third_byte = (bytes[byteIdx++] & 0xff);
                int fourth_byte = (bytes[byteIdx++] & 0xff);

                if (((second_byte & 0xc0) != 0x80) || ((third_byte & 0xc0) != 0x80) || ((fourth_byte & 0xc0) != 0x80))
                {
                    worstChar[ub_offset++] = subChars[0];
                    d_chars = 1;
                }
                else
                {
                    int scalarValue = (0x00000007 & first_byte) << 18 | (0x0000003f & second_byte) << 12 | (0x0000003f & third_byte) << 6
                            | (0x0000003f & fourth_byte);

                    /* split into a surrogate pair */
                    worstChar[ub_offset++] = (char) ((scalarValue - 0x00010000) / 1024 + 0xD800);
                    // F0 9F 98 80 gives 0x1F600; 0xF600 / 1024 = 61 with remainder 512, so the
                    // pair is D83D DE00.
                    worstChar[ub_offset++] = (char) ((scalarValue - 0x00010000) % 1024 + 0xDC00);
                    d_chars = 2;
                }
            }
            else
            {
                // Leads of the form 10xxxxxx or 11111xxx match no branch; each yields one
                // substitute char and consumes only that byte.
                worstChar[ub_offset++] = subChars[0];
                d_chars = 1;
            }

            // If the decoded chars would pass charEnd, the position rewinds to the sequence start
            // and decoding stops.
            if (charIdx + d_chars > charEnd)
            {
                // Rewinding leaves the whole sequence undecoded so that no pair is split across
                // the char limit; a d_chars of 2 needs two free slots.
                byteIdx = seqStart;
                byteIdx += byteShift;
                break;
            }

            for (i = 0; i < d_chars; i++)
                chars[charIdx + i] = worstChar[i];

            charIdx += d_chars;
        }

        byteIdx = byteIdx + byteShift;

        return charIdx - charStart;
    }
}
