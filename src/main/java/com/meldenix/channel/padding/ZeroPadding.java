/*
 * Zero-byte padding: pad extends the data with zeros to the next block boundary, and unpad removes
 * every trailing zero byte. Zero bytes at the end of the original data are therefore removed as
 * well, and outputSize follows the same optional rule as pad.
 */
package com.meldenix.channel.padding;

/**
 * Define the behaviour for ZeroPadding.
 */
public final class ZeroPadding extends AbstractPadding {

    public ZeroPadding(int blockSize) {
        super(blockSize);
    }

    public ZeroPadding(int blockSize, boolean optional) {
        super(blockSize, optional);
    }

    @Override
    public byte[] pad(byte[] input, int offset, int len) {
        // With optional set, non-empty block-aligned input is returned as an unchanged copy; empty
        // input always gets a full block.
        if (len != 0 && optional && len % blockSize == 0) {
            byte[] bytes = new byte[len];
            System.arraycopy(input, offset, bytes, 0, len);
            return bytes;
        }
        if (input == null) {
            throw new IllegalArgumentException("The data to be padding cannot be NULL.");
        }
        // Adds 1 to blockSize bytes, and the new array is already zero-filled, e.g. len 13,
        // blockSize 8 gives 16 bytes.
        int length = blockSize - (len % blockSize);
        byte[] bytes = new byte[length + len];
        System.arraycopy(input, offset, bytes, 0, len);
        return bytes;
    }

    @Override
    public byte[] unpad(byte[] input, int offset, int len) {
        // j counts trailing zero bytes, e.g. 0x41, 0x00, 0x00 gives j = 2; an all-zero input gives
        // an empty result.
        int j = 0;
        for (int i = offset + len - 1; i >= offset; i--) {
            if (input[i] != 0) {
                break;
            }
            j++;
        }
        if (len < j) {
            throw new IllegalArgumentException("the size of data must be more than the size of padding data.");
        }
        int length = len - j;
        byte[] bytes = new byte[length];
        System.arraycopy(input, offset, bytes, 0, length);
        return bytes;
    }

    @Override
    public int outputSize(int len) {
        // The length pad returns: aligned input stays as it is only when optional and not empty,
        // otherwise 1..blockSize zeros are added. For example, 13 with blockSize 8 gives 16.
        if (len != 0 && optional && len % blockSize == 0) {
            return len;
        }
        return len + blockSize - (len % blockSize);
    }
}
