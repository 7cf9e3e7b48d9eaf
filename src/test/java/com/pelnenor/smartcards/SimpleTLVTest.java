/*
 * Builds and parses SIMPLE-TLV objects: a one-byte tag, a length of one byte or FF followed by two
 * more bytes, then the value. Parsing records whether the three-byte form was used, accepts a
 * sequence of objects, and rejects bad tags, truncated data and null values.
 */
package com.pelnenor.smartcards;

import static com.pelnenor.smartcards.BERTest.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pelnenor.io.NBuffer;

import java.nio.ByteBuffer;

import org.junit.Test;

public class SimpleTLVTest {

	@Test
	public void simpleTlvsAreCreatedAndParsed() {
		SimpleTLV tlv = new SimpleTLV(0x80);
		tlv.setValue(NBuffer.fromArray(bytes(1, 2, 3)));
		// The tag is returned as a byte, so 0x80 comes back as (byte) 0x80.
		assertEquals((byte) 0x80, tlv.getTag());
		assertEquals(3, tlv.getLength());
		assertArrayEquals(bytes(1, 2, 3), tlv.getValue().toByteArray());

		byte[] data = new byte[4 + 300 + 3];
		// FF introduces a two-byte big-endian length: 0x01 0x2C is 300, so the first value runs
		// from byte 4 to byte 303.
		System.arraycopy(bytes(0x01, 0xFF, 0x01, 0x2C), 0, data, 0, 4);
		System.arraycopy(bytes(0x02, 0x01, 0x09), 0, data, 304, 3);
		ByteBuffer buffer = ByteBuffer.wrap(data);
		SimpleTLV[] many = SimpleTLV.loadMany(buffer);
		// Both objects, 4 + 300 + 3 = 307 bytes in all, are consumed.
		assertEquals(data.length, buffer.position());
		assertEquals(2, many.length);
		assertEquals(300, many[0].getLength());
		assertArrayEquals(bytes(0x09), many[1].getValue().toByteArray());

		SimpleTLV three = new SimpleTLV(ByteBuffer.wrap(bytes(0x05, 0xFF, 0x00, 0x01, 0x07)));
		// The value here is one byte long, yet the three-byte form was used, and the parser
		// records that choice.
		assertTrue(three.isUseThreeByteLengthAlways());
		three.setUseThreeByteLengthAlways(false);
		assertFalse(three.isUseThreeByteLengthAlways());
	}

	@Test
	public void simpleTagsAndBadDataAreRejected() {
		assertTrue(new SimpleTag().isValid(0x01));
		// 0x00 and 0xFF are the two tag values the class refuses.
		assertFalse(new SimpleTag().isValid(0x00));
		assertFalse(new SimpleTag().isValid(0xFF));
		assertEquals("FE", new SimpleTag().toString(0xFE));
		assertThrows(IllegalArgumentException.class, () -> new SimpleTLV(0xFF));
		assertThrows(IllegalArgumentException.class, () -> new SimpleTLV(256));
		ByteBuffer truncated = ByteBuffer.wrap(bytes(0x01, 0x03, 0x00));
		assertThrows(IllegalArgumentException.class, () -> new SimpleTLV(truncated));
		// The length claims 3 bytes but only 1 follows; the parse throws and leaves the position
		// unchanged.
		assertEquals(0, truncated.position());
		// The first object (tag 01, length 0) parses, but the next byte, 00, is not a valid tag.
		assertThrows(IllegalArgumentException.class, () -> SimpleTLV.loadMany(NBuffer.fromArray(bytes(0x01, 0x00, 0x00, 0x00))));
		// FF promises two more length bytes, but only one follows.
		assertThrows(IllegalArgumentException.class, () -> new SimpleTLV(NBuffer.fromArray(bytes(0x01, 0xFF, 0x00))));
		assertThrows(NullPointerException.class, () -> new SimpleTLV(1).setValue(null));
	}
}
