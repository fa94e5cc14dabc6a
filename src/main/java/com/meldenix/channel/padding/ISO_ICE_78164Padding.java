/*
 * ISO/IEC 7816-4 padding: pad appends 0x80 and then zeros up to the next block boundary, and unpad
 * cuts from the last 0x80 to the end.
 */
package com.meldenix.channel.padding;

/**
 * Define the behaviour for ISO/IEC 7816-4 padding.
 */
public class ISO_ICE_78164Padding extends AbstractPadding {

    public ISO_ICE_78164Padding(int blockSize) {
        super(blockSize);
    }

    public ISO_ICE_78164Padding(int blockSize, boolean optional) {
        super(blockSize, optional);
    }

    @Override
    public byte[] pad(byte[] input, int offset, int len) {
        // With optional set, non-empty block-aligned input is copied unchanged with no marker;
        // empty input still gets a full block.
        if (len != 0 && optional && len % blockSize == 0) {
            byte[] bytes = new byte[len];
            System.arraycopy(input, offset, bytes, 0, len);
            return bytes;
        }
        if (input == null) {
            throw new IllegalArgumentException("The data to be padding cannot be NULL.");
        }
        // Adds 1 to blockSize bytes, e.g. len 13, blockSize 8 adds 3: 0x80, 0x00, 0x00. The new
        // array is already zero, so only the marker is written.
        int length = blockSize - (len % blockSize);
        byte[] padded = new byte[len + length];
        System.arraycopy(input, offset, padded, 0, len);
        padded[len] = (byte) 0x80;
        return padded;
    }

    @Override
    public byte[] unpad(byte[] input, int offset, int len) {
        // j counts from the end through the last 0x80, e.g. ...0x41, 0x80, 0x00, 0x00 gives j = 3.
        // With no 0x80, j equals len and an empty array is returned.
        int j = 0;
        for (int i = offset + len - 1; i >= offset; i--) {
            j++;
            if (input[i] == (byte) 0x80) {
                break;
            }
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
        // E.g. 13 gives 16 and 16 gives 24 for blockSize 8.
        return len + blockSize - (len % blockSize);
    }
}
