/*
 * PKCS#7-style padding: pad appends n bytes each holding n, and unpad reads n from the last byte
 * and drops that many bytes.
 */
package com.meldenix.channel.padding;

import java.util.Arrays;

/**
 * Define the behaviour for PKCS7Padding.
 */
public final class PKCS5Padding extends AbstractPadding {

    public PKCS5Padding(int blockSize) {
        super(blockSize);
    }

    public PKCS5Padding(int blockSize, boolean optional) {
        super(blockSize, optional);
    }

    @Override
    public byte[] pad(byte[] input, int offset, int len) {
        if (input == null) {
            throw new IllegalArgumentException("The data to be padding cannot be NULL.");
        }
        // n is 1 to blockSize, so aligned input always gains a full block, e.g. len 13, blockSize
        // 8 adds three 0x03; len 16 adds eight 0x08.
        int length = blockSize - (len % blockSize);
        byte[] padded = new byte[len + length];
        System.arraycopy(input, offset, padded, 0, len);
        Arrays.fill(padded, len, padded.length, (byte) length);
        return padded;
    }

    @Override
    public byte[] unpad(byte[] input, int offset, int len) {
        // At least two bytes are required, one for data and one for the pad count.
        if (input == null || len <= 1) {
            throw new IllegalArgumentException("the size of data must be more than 1 byte.");
        }
        // Masking reads the byte unsigned, so 0x80 to 0xFF count 128 to 255 instead of negative
        // values.
        int plen = input[offset + len - 1] & 0xff;
        if (len < plen) {
            throw new IllegalArgumentException(String.format("the size of data [%d] must be more than the size of padding data [%d].", len, plen));
        }
        byte[] unpadded = new byte[len - plen];
        System.arraycopy(input, offset, unpadded, 0, len - plen);
        return unpadded;
    }

    @Override
    public int outputSize(int len) {
        // E.g. 13 gives 16 and 16 gives 24 for blockSize 8.
        return len + blockSize - (len % blockSize);
    }
}
