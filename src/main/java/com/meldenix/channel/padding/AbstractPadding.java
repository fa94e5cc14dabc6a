package com.meldenix.channel.padding;

/**
 * Define the interface and basic behaviour for data padding.
 */
public abstract class AbstractPadding {
    /**
     * Limited to 1..255, so a pad length always fits in one unsigned byte, as PKCS5Padding writes
     * it.
     */
    protected final int blockSize;
    /**
     * When true, implementations may return block-aligned input without a padding block.
     * PKCS5Padding does not use it.
     */
    protected final boolean optional;

    public AbstractPadding(int blockSize) {
        if (blockSize <= 0 || blockSize >= 256) {
            throw new IllegalArgumentException(String.format("Illegal block size %d.", blockSize));
        }
        // Default: a full padding block is always added, even for aligned input.
        optional = false;
        this.blockSize = blockSize;
    }

    public AbstractPadding(int blockSize, boolean optional) {
        if (blockSize <= 0 || blockSize >= 256) {
            throw new IllegalArgumentException(String.format("Illegal block size %d.", blockSize));
        }
        this.blockSize = blockSize;
        this.optional = optional;
    }

    /**
     * Method description:  根据块大小，对原始数据进行填充处理，返回处理后的数据.
     * 若optional为true且传入的数据长度刚好为块大小的整数倍，则不填充完整块（视具体实现），数据仍返回，等同于原始数据.
     *
     * @param input  原始数据.
     * @param offset 原始数据的起始下标
     * @param len    原始数据的长度.
     * @return 填充后的数据.
     */
    public abstract byte[] pad(byte[] input, int offset, int len);

    /**
     * Method description: 对填充后的数据，剔除填充的补位，还原成原始数据
     *
     * @param input  填充后的数据.
     * @param offset 填充后的数据的起始下标
     * @param len    填充后的数据的长度.
     * @return 原始数据.
     */
    public abstract byte[] unpad(byte[] input, int offset, int len);

    /**
     * Method description: 根据输入的数据长度计算填充后的数据长度
     *
     * @param len 数据长度
     * @return 填充后的数据长度
     */
    public abstract int outputSize(int len);

    /**
     * Method description:  根据块大小，对原始数据进行填充处理，返回处理后的数据
     *
     * @param input 原始数据.
     * @return 填充后的数据.
     */
    public byte[] pad(byte[] input) {
        // Checked here because input.length is read before delegating.
        if (input == null) {
            throw new IllegalArgumentException("The data to be padding cannot be NULL.");
        }
        return pad(input, 0, input.length);
    }

    /**
     * Method description: 对填充后的数据，剔除填充的补位，还原成原始数据
     *
     * @param input 填充后的数据.
     * @return 原始数据.
     */
    public byte[] unpad(byte[] input) {
        if (input == null) {
            throw new IllegalArgumentException("The data to be padding cannot be NULL.");
        }
        return unpad(input, 0, input.length);
    }

    /**
     * input must be non-null. output needs data.length free bytes from outputOffset, or
     * System.arraycopy throws IndexOutOfBoundsException. Returns the number of bytes written.
     */
    public int pad(byte[] input, byte[] output, int outputOffset) {
        byte[] data = pad(input, 0, input.length);
        System.arraycopy(data, 0, output, outputOffset, data.length);
        return data.length;
    }

    public int unpad(byte[] input, byte[] output, int outputOffset) {
        byte[] data = unpad(input, 0, input.length);
        System.arraycopy(data, 0, output, outputOffset, data.length);
        return data.length;
    }

    public int pad(byte[] input, int offset, int len, byte[] output, int outputOffset) {
        byte[] data = pad(input, offset, len);
        System.arraycopy(data, 0, output, outputOffset, data.length);
        return data.length;
    }

    public int unpad(byte[] input, int offset, int len, byte[] output, int outputOffset) {
        byte[] data = unpad(input, offset, len);
        System.arraycopy(data, 0, output, outputOffset, data.length);
        return data.length;
    }
}
