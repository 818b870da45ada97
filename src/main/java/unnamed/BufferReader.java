/*
 * Decodes protobuf wire-format values straight from a slice of a byte array that starts at offset.
 * position moves forward as each reader consumes bytes, and bufferEnd is the exclusive end of
 * readable data. pushLimit pulls bufferEnd in so a nested message cannot be read past its declared
 * length, and popLimit restores it. Raw helpers read little-endian fixed-width ints and base-128
 * varints, and the typed readers build on them, raising ParseException values unchecked.
 */
package unnamed;

import java.util.Arrays;

public final class BufferReader extends CodedReader {
    /**
     * Offset of the first byte; bytes read and limits are counted from here, not from index 0.
     */
    public final int bufferStart;
    public int position;
    /**
     * Value stored by readTag, 0 at the end of data; checkLastTagWas compares against it.
     */
    public int lastTag;
    /**
     * Bytes hidden past bufferEnd by the active limit; they are added back before each recompute.
     */
    public int bufferSizeAfterLimit;
    public int bufferEnd;
    /**
     * Active limit as a byte count from bufferStart; MAX_VALUE means no limit.
     */
    public int currentLimit = Integer.MAX_VALUE;
    public final byte[] buffer;

    public BufferReader(final byte[] buffer, final int offset, final int length, final boolean bufferIsImmutable) {
        this.buffer = buffer;
        this.bufferEnd = offset + length;
        this.position = offset;
        this.bufferStart = offset;
    }

    /**
     * Restores bufferEnd to the true end, then clips it if the slice is longer than currentLimit.
     * With bufferStart 0 and 100 bytes, a limit of 30 gives bufferSizeAfterLimit 70 and bufferEnd
     * 30; popping back to MAX_VALUE adds the 70 back and hides nothing.
     */
    public final void recomputeBufferSizeAfterLimit() {
        bufferEnd += bufferSizeAfterLimit;
        final int bufferEnd = this.bufferEnd - bufferStart;
        if (bufferEnd > currentLimit) {
            bufferSizeAfterLimit = bufferEnd - currentLimit;
            this.bufferEnd -= bufferSizeAfterLimit;
        } else {
            bufferSizeAfterLimit = 0;
        }
    }

    @Override
    public final void checkLastTagWas(final int value) {
        if (lastTag != value) {
            throw sneakyThrow(ParseException.invalidEndTag());
        }
    }

    @Override
    public final int getTotalBytesRead() {
        return position - bufferStart;
    }

    /**
     * Because bufferEnd is clipped, this is also true at the end of an active limit.
     */
    @Override
    public final boolean isAtEnd() {
        return position == bufferEnd;
    }

    @Override
    public final void popLimit(final int oldLimit) {
        currentLimit = oldLimit;
        recomputeBufferSizeAfterLimit();
    }

    /**
     * Sets a limit byteLimit bytes past the current position and returns the previous one, which
     * the caller must pass to popLimit after the nested data is read; pushes and pops must nest.
     */
    @Override
    public final int pushLimit(final int byteLimit) throws ParseException {
        if (byteLimit < 0) {
            throw ParseException.negativeSize();
        }
        final int totalBytesRead = getTotalBytesRead();
        final int absoluteLimit = totalBytesRead + byteLimit;
        // A negative sum means bytes read plus byteLimit overflowed int.
        if (absoluteLimit < 0) {
            throw new ParseException(
                    "Protocol message was too large.  May be malicious.  "
                            + "Use CodedInputStream.setSizeLimit() to increase the size limit."
                            + " If reading multiple messages, consider resetting the counter"
                            + " between each message using CodedInputStream.resetSizeCounter().");
        }
        final int oldLimit = currentLimit;
        // A nested limit may not reach past the enclosing one.
        if (absoluteLimit > oldLimit) {
            throw ParseException.truncatedMessage();
        }
        currentLimit = absoluteLimit;
        recomputeBufferSizeAfterLimit();
        return oldLimit;
    }

    /**
     * Any nonzero varint, multi-byte ones included, reads as true.
     */
    @Override
    public final boolean readBool() {
        return readRawVarint64() != 0;
    }

    @Override
    public final LiteralBytes readBytes() {
        // A size of 0 returns ByteStrings.EMPTY, a size within the remaining bytes is copied by
        // ByteStrings.copyFrom, a size past bufferEnd throws truncatedMessage, and a negative size
        // throws negativeSize.
        final int size = readRawVarint32();
        if (size <= 0 || size > bufferEnd - position) {
            if (size == 0) {
                return ByteStrings.EMPTY;
            } else {
                final byte[] copy;
                if (size > 0 && size <= bufferEnd - position) {
                    final int currentPosition = position;
                    final int newPos = currentPosition + size;
                    copy = Arrays.copyOfRange(buffer, currentPosition, position = newPos);
                } else {
                    if (size > 0) {
                        throw sneakyThrow(ParseException.truncatedMessage());
                    } else if (size == 0) {
                        copy = Bytes.EMPTY;
                    } else {
                        throw sneakyThrow(ParseException.negativeSize());
                    }
                }
                return new LiteralBytes(copy);
            }
        } else {
            final LiteralBytes result = ByteStrings.copyFrom(buffer, position, size);
            this.position += size;
            return result;
        }
    }

    @Override
    public final double readDouble() {
        return Double.longBitsToDouble(readRawFixed64());
    }

    @Override
    public final int readEnum() {
        return readRawVarint32();
    }

    @Override
    public final int readSFixed32() {
        return readRawFixed32();
    }

    @Override
    public final long readSFixed64() {
        return readRawFixed64();
    }

    @Override
    public final float readFloat() {
        return Float.intBitsToFloat(readRawFixed32());
    }

    @Override
    public final int readUInt32() {
        return readRawVarint32();
    }

    @Override
    public final long readUInt64() {
        return readRawVarint64();
    }

    @Override
    public final int readFixed32() {
        return readRawFixed32();
    }

    @Override
    public final long readFixed64() {
        return readRawFixed64();
    }

    @Override
    public final int readSInt32() {
        return decodeZigZag32(readRawVarint32());
    }

    @Override
    public final long readSInt64() {
        return decodeZigZag64(readRawVarint64());
    }

    @Override
    public final String readString() {
        final int size = readRawVarint32();
        if (size <= 0 || size > bufferEnd - position) {
            if (size == 0) {
                return "";
            } else if (size < 0) {
                throw sneakyThrow(ParseException.negativeSize());
            } else {
                throw sneakyThrow(ParseException.truncatedMessage());
            }
        } else {
            // The String constructor replaces malformed UTF-8 rather than rejecting it.
            final String result = new String(buffer, position, size, Bytes.UTF_8);
            this.position += size;
            return result;
        }
    }

    @Override
    public final String readStringRequireUtf8() {
        final int size = readRawVarint32();
        if (size <= 0 || size > bufferEnd - position) {
            if (size == 0) {
                return "";
            } else if (size <= 0) {
                throw sneakyThrow(ParseException.negativeSize());
            } else {
                throw sneakyThrow(ParseException.truncatedMessage());
            }
        } else {
            final int tempPos = position;
            // Decoding goes through Utf8Codec instead of the String constructor; position advances
            // only after it returns.
            final String result = Utf8Codec.INSTANCE.decodeUtf8(buffer, tempPos, size);
            this.position += size;
            return result;
        }
    }

    @Override
    public final int readTag() {
        // At the end of the data or of the current limit, 0 is returned and stored so the caller
        // knows to stop reading fields.
        if (isAtEnd()) {
            lastTag = 0;
            return 0;
        }

        lastTag = readRawVarint32();
        // The low 3 bits hold the wire type; a tag whose field number above them is 0 is rejected.
        if (!(lastTag >>> 3 != 0)) {
            throw sneakyThrow(ParseException.invalidTag());
        }
        return lastTag;
    }

    @Override
    public final int readInt32() {
        return readRawVarint32();
    }

    @Override
    public final long readInt64() {
        return readRawVarint64();
    }

    /**
     * Reads 8 bytes, least significant first: bytes 01 02 00 00 00 00 00 00 give 0x0201 = 513.
     * With fewer than 8 bytes before bufferEnd it throws truncatedMessage and leaves position
     * unchanged.
     */
    public final long readRawFixed64() {
        final int pos = position;
        if (bufferEnd - pos < 8) {
            throw sneakyThrow(ParseException.truncatedMessage());
        } else {
            position = pos + 8;
            return (long)buffer[pos] & 0xffL
                    | ((long)buffer[pos + 1] & 0xffL) << 8
                    | ((long)buffer[pos + 2] & 0xffL) << 16
                    | ((long)buffer[pos + 3] & 0xffL) << 24
                    | ((long)buffer[pos + 4] & 0xffL) << 32
                    | ((long)buffer[pos + 5] & 0xffL) << 40
                    | ((long)buffer[pos + 6] & 0xffL) << 48
                    | ((long)buffer[pos + 7] & 0xffL) << 56;
        }
    }

    public final int readRawFixed32() {
        final int pos = position;
        if (bufferEnd - pos < 4) {
            throw sneakyThrow(ParseException.truncatedMessage());
        } else {
            position = pos + 4;
            return buffer[pos] & 0xff
                    | (buffer[pos + 1] & 0xff) << 8
                    | (buffer[pos + 2] & 0xff) << 16
                    | (buffer[pos + 3] & 0xff) << 24;
        }
    }

    /**
     * Each byte carries 7 value bits, lowest group first, and its top bit says more bytes follow;
     * a first byte below 128 is the whole value. The unrolled path XORs in each sign-extended byte
     * and cancels the leftover high bits with a constant. For bytes AC 02 it computes 0xFFFFFFAC ^
     * 0x100 = 0xFFFFFEAC, and then ^ 0xFFFFFF80 gives 300.
     */
    public final int readRawVarint32() {
        int tempPos = position;
        final int bufferEnd = this.bufferEnd;
        if (bufferEnd != tempPos) {
            final byte[] buffer = this.buffer;
            int x;
            if ((x = buffer[tempPos++]) >= 0) {
                position = tempPos;
                return x;
            } else if (bufferEnd - tempPos >= 9) {
                // Fast path: enough bytes remain to decode without bounds checks.
                if ((x ^= buffer[tempPos++] << 7) < 0) {
                    x ^= 0xffffff80;
                } else if ((x ^= buffer[tempPos++] << 14) >= 0) {
                    x ^= 0x3f80;
                } else if ((x ^= buffer[tempPos++] << 21) < 0) {
                    x ^= 0xffe03f80;
                } else {
                    // Bits of the fifth byte above bit 3 fall off the int. Bytes six to ten are
                    // read only for their continuation bits, because a negative int32 is written
                    // as ten bytes.
                    final int y = buffer[tempPos++];
                    x ^= y << 28;
                    x ^= 0xfe03f80;
                    // position has not been written yet, so if the tenth byte still says more
                    // follow, the slow path rereads from the first byte and throws
                    // malformedVarint.
                    if (y < 0
                            && buffer[tempPos++] < 0
                            && buffer[tempPos++] < 0
                            && buffer[tempPos++] < 0
                            && buffer[tempPos++] < 0
                            && buffer[tempPos++] < 0) {
                        return (int)readRawVarint64SlowPath();
                    }
                }
                position = tempPos;
                return x;
            }
        }
        // Also reached at the end of the data, where the slow path throws truncatedMessage; the
        // cast keeps the low 32 bits.
        return (int)readRawVarint64SlowPath();
    }

    /**
     * Uses the same scheme as readRawVarint32, widened to long, with one cancelling constant for
     * each byte count.
     */
    public final long readRawVarint64() {
        int tempPos = position;
        final int bufferEnd = this.bufferEnd;
        if (bufferEnd != tempPos) {
            final byte[] buffer = this.buffer;
            long x;
            int y;
            if ((y = buffer[tempPos++]) >= 0) {
                position = tempPos;
                return y;
            } else if (bufferEnd - tempPos >= 9) {
                // Fast path: enough bytes remain to decode without bounds checks.
                if ((y ^= buffer[tempPos++] << 7) < 0) {
                    x = y ^ 0xffffff80;
                } else if ((y ^= buffer[tempPos++] << 14) >= 0) {
                    x = y ^ 0x3f80;
                } else if ((y ^= buffer[tempPos++] << 21) < 0) {
                    x = y ^ 0xffe03f80;
                } else if ((x = y ^ (long)buffer[tempPos++] << 28) >= 0L) {
                    x ^= 266354560L;
                } else if ((x ^= (long)buffer[tempPos++] << 35) < 0L) {
                    x ^= -34093383808L;
                } else if ((x ^= (long)buffer[tempPos++] << 42) >= 0L) {
                    x ^= 4363953127296L;
                } else if ((x ^= (long)buffer[tempPos++] << 49) < 0L) {
                    x ^= -558586000294016L;
                } else {
                    x ^= (long)buffer[tempPos++] << 56 ^ 0xfe03f80fe03f80L;
                    // A tenth byte is read only when the value so far is negative; if its top bit
                    // is also set, the slow path rereads from the unchanged position.
                    if (x < 0L && buffer[tempPos++] < 0L) {
                        return readRawVarint64SlowPath();
                    }
                }
                position = tempPos;
                return x;
            }
        }
        return readRawVarint64SlowPath();
    }

    /**
     * Decodes one checked byte at a time, ORing each 7-bit group in at shifts 0, 7, …, 63, so ten
     * bytes at most. position moves with each byte, so after a throw it is left inside the varint.
     */
    public final long readRawVarint64SlowPath() {
        long result = 0L;

        for (int shift = 0; shift < 64; shift += 7) {
            final int pos = position;
            if (pos == bufferEnd) {
                throw sneakyThrow(ParseException.truncatedMessage());
            }
            position = pos + 1;
            byte b = buffer[pos];
            result |= (long)(b & 127) << shift;
            if ((b & 128) == 0) {
                return result;
            }
        }

        throw sneakyThrow(ParseException.malformedVarint());
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
