/*
 * Pins the three AbstractPadding implementations at an 8-byte block: PKCS5Padding appends n bytes
 * of value n, ZeroPadding appends zeros, and ISO_ICE_78164Padding appends 0x80 then zeros. For
 * ZeroPadding and ISO_ICE_78164Padding, a true flag leaves input that already fills whole blocks
 * unpadded. PKCS5Padding pads such input even with the flag set. Each test also checks unpad
 * against pad and the size outputSize reports.
 */
package com.meldenix.channel.padding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class PaddingTest {
    /**
     * FIVE ends in a zero byte, which zero padding cannot tell apart from its own padding; EIGHT
     * fills exactly one block.
     */
    private static final byte[] FIVE = Hex.decode("0102030400");
    private static final byte[] EIGHT = Hex.decode("0102030405060708");

    @Test
    public void pkcs5AlwaysPadsWithTheCount() {
        AbstractPadding padding = new PKCS5Padding(8, true);
        // 5 bytes need 3 more to reach 8, hence three 0x03 bytes; 8 bytes get a full block of
        // 0x08.
        assertArrayEquals(Hex.decode("0102030400030303"), padding.pad(FIVE));
        assertArrayEquals(Hex.decode("01020304050607080808080808080808"), padding.pad(EIGHT));
        assertArrayEquals(FIVE, padding.unpad(padding.pad(FIVE)));
        assertArrayEquals(EIGHT, padding.unpad(padding.pad(EIGHT)));
        // A last byte of 0x09 exceeds both the block size and the 2-byte input, so unpad throws.
        assertThrows(IllegalArgumentException.class, () -> padding.unpad(Hex.decode("0009")));
        assertEquals(16, padding.outputSize(8));
    }

    @Test
    public void zeroPaddingSkipsAlignedInputOnlyWhenOptional() {
        AbstractPadding optional = new ZeroPadding(8, true);
        AbstractPadding forced = new ZeroPadding(8);
        assertArrayEquals(Hex.decode("0102030400000000"), optional.pad(FIVE));
        assertArrayEquals(EIGHT, optional.pad(EIGHT));
        assertArrayEquals(Hex.decode("01020304050607080000000000000000"), forced.pad(EIGHT));
        assertArrayEquals(new byte[8], optional.pad(new byte[0]));
        // Trailing zeros of the data itself go too.
        assertArrayEquals(Hex.decode("01020304"), forced.unpad(forced.pad(FIVE)));
        assertEquals(8, optional.outputSize(8));
        // outputSize sizes the buffer for pad: a forced or empty input gets its padding block.
        assertEquals(16, forced.outputSize(8));
        assertEquals(8, optional.outputSize(0));
    }

    @Test
    public void isoPaddingMarksTheEndWith0x80() {
        AbstractPadding optional = new ISO_ICE_78164Padding(8, true);
        AbstractPadding forced = new ISO_ICE_78164Padding(8, false);
        assertArrayEquals(Hex.decode("0102030400800000"), optional.pad(FIVE));
        assertArrayEquals(EIGHT, optional.pad(EIGHT));
        assertArrayEquals(Hex.decode("01020304050607088000000000000000"), forced.pad(EIGHT));
        assertArrayEquals(FIVE, forced.unpad(forced.pad(FIVE)));
        // With no 0x80 byte present, unpad returns an empty array.
        assertArrayEquals(new byte[0], forced.unpad(EIGHT));
        // outputSize reports 16 for 8 aligned bytes even though optional pad returns them
        // unchanged, so it gives an upper bound for this class.
        assertEquals(16, optional.outputSize(8));
    }

    @Test
    public void blockSizeAndNullInputAreChecked() {
        assertThrows(IllegalArgumentException.class, () -> new PKCS5Padding(0));
        assertThrows(IllegalArgumentException.class, () -> new ZeroPadding(256, true));
        assertThrows(IllegalArgumentException.class, () -> new ISO_ICE_78164Padding(8).pad(null));
        assertThrows(IllegalArgumentException.class, () -> new ZeroPadding(8).unpad(null));
    }
}
