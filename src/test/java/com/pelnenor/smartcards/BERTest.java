/*
 * Parses, builds and validates BER tags and BER-TLV data objects. A tag is held as one int with
 * its bytes packed big-endian, so 0x9F02 stands for bytes 9F 02; helpers read its class, encoding,
 * number and byte length. Parsing turns a buffer into a tree: tags with the constructed bit set
 * become ConstructedBERTLV nodes whose children list owns them, and the other tags become
 * PrimitiveBERTLV nodes with typed value accessors. The ownership tests check that a node can have
 * only one owner at a time, that removing or replacing a child releases it, and that a cycle
 * cannot be built.
 */
package com.pelnenor.smartcards;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pelnenor.io.NBuffer;

import java.nio.ByteBuffer;

import org.junit.Test;

public class BERTest {

	/**
	 * Each int is narrowed to its low byte, so 0xFF becomes -1 in the array; SimpleTLVTest also
	 * imports this helper statically.
	 */
	static byte[] bytes(int... values) {
		byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++) result[i] = (byte) values[i];
		return result;
	}

	@Test
	public void tagsAreComposedReadAndWritten() {
		// Application class sets 0x40, and a number of 31 or more needs the 0x1F escape in the
		// first byte, so the tag is 0x40 | 0x1F = 0x5F followed by 45 = 0x2D.
		assertEquals(0x5F2D, BERTag.getValue(BERTagClass.APPLICATION, BERTagEncoding.PRIMITIVE, 45));
		// Context-specific class (0x80), the constructed bit (0x20) and the 0x1F escape make 0xBF,
		// followed by 40 = 0x28.
		assertEquals(0xBF28, BERTag.getValue(BERTagClass.CONTEXT_SPECIFIC, BERTagEncoding.CONSTRUCTED, 40));
		assertSame(BERTagClass.CONTEXT_SPECIFIC, BERTag.getClass(0x9F02));
		assertSame(BERTagEncoding.CONSTRUCTED, BERTag.getEncoding(0xBF0C));
		assertEquals(2, BERTag.getNumber(0x9F02));
		assertEquals(2, BERTag.getLength(0x5F1F));
		ByteBuffer in = ByteBuffer.wrap(bytes(0x01, 0x9F, 0x02, 0x05));
		in.position(1);
		// Reading starts at the buffer position and takes exactly the two tag bytes, leaving the
		// trailing 0x05 unread.
		assertEquals(0x9F02, BERTag.read(in));
		assertEquals(3, in.position());
		ByteBuffer out = ByteBuffer.allocate(4);
		// write returns the number of bytes it wrote and leaves the rest of the buffer untouched.
		assertEquals(2, BERTag.write(out, 0x5F2D));
		assertArrayEquals(bytes(0x5F, 0x2D, 0, 0), out.array());
		assertArrayEquals(bytes(0xBF, 0x0C), BERTag.save(0xBF0C).toByteArray());
		assertEquals("5F2D (application, primitive, 45)", new BERTag().toString(0x5F2D));
	}

	@Test
	public void tagValidityFollowsTheEncodingRules() {
		assertTrue(BERTag.isValid(0x04, false));
		// A first byte of 0x1F announces further number bytes, so on its own it is incomplete.
		assertFalse(BERTag.isValid(0x1F, false));
		assertFalse(BERTag.isValid(0x5F80, false));
		// 0x81 has its high bit set, so another byte follows; 0x01 has it clear and ends the tag.
		assertTrue(BERTag.isValid(0x5F8101, false));
		assertFalse(BERTag.isValid(0x5F81, false));
		// The first byte 0x04 does not announce more bytes, so a second byte is not allowed.
		assertFalse(BERTag.isValid(0x0401, false));
		assertFalse(BERTag.isValid(0xFF01, false));
		// The second argument allows 0xFF as a first byte, which is otherwise rejected.
		assertTrue(BERTag.isValid(0xFF01, true));
		assertThrows(IllegalArgumentException.class, () -> BERTag.read(bytes(0x5F)));
		// A tag number of 2 to the 21st is rejected as too large.
		assertThrows(IllegalArgumentException.class, () -> BERTag.getValue(BERTagClass.PRIVATE, BERTagEncoding.PRIMITIVE, 1 << 21));
	}

	@Test
	public void berTlvDataIsParsedIntoATree() {
		// 6F with length 26 holds 84 (14 bytes of name) and A5 (8 bytes), and A5 in turn holds 88
		// with one byte and 5F2D with two bytes.
		byte[] data = bytes(0x6F, 0x1A, 0x84, 0x0E, 0x31, 0x50, 0x41, 0x59, 0x2E, 0x53, 0x59, 0x53, 0x2E, 0x44, 0x44, 0x46,
				0x30, 0x31, 0xA5, 0x08, 0x88, 0x01, 0x02, 0x5F, 0x2D, 0x02, 0x65, 0x6E);
		ByteBuffer buffer = ByteBuffer.wrap(data);
		ConstructedBERTLV fci = (ConstructedBERTLV) BERTLV.fromMemory(buffer);
		// Parsing consumes the whole 2 + 26 = 28-byte object and no more.
		assertEquals(data.length, buffer.position());
		assertEquals(0x6F, fci.getTag());
		assertEquals(0x1A, fci.getLength());
		assertEquals(2, fci.getDataObjects().size());
		PrimitiveBERTLV name = (PrimitiveBERTLV) fci.getDataObjects().get(0);
		assertEquals("1PAY.SYS.DDF01", new String(name.getValue().toByteArray()));
		assertEquals(fci.getHandle(), name.getOwner().getHandle());
		ConstructedBERTLV proprietary = (ConstructedBERTLV) fci.getDataObjects().getByTag(0xA5);
		assertEquals(2, ((PrimitiveBERTLV) proprietary.getDataObjects().get(0)).getValueAsInteger());
		assertEquals("en", new String(((PrimitiveBERTLV) proprietary.getDataObjects().getByTag(0x5F2D)).getValue().toByteArray()));
		// 0x84 is a child of fci, not of proprietary, so the lookup there gives null and indexOf
		// gives -1.
		assertNull(proprietary.getDataObjects().getByTag(0x84));
		assertEquals(-1, proprietary.getDataObjects().indexOf(0x84));
	}

	@Test
	public void lengthsAndSequencesAreRead() {
		byte[] value = new byte[0x123];
		byte[] data = new byte[4 + value.length + 3];
		// 0x82 says two length bytes follow, and 0x01 0x23 gives a length of 0x123 = 291.
		System.arraycopy(bytes(0x04, 0x82, 0x01, 0x23), 0, data, 0, 4);
		System.arraycopy(bytes(0x80, 0x01, 0x7F), 0, data, 4 + value.length, 3);
		BERTLV[] many = BERTLV.loadMany(NBuffer.fromArray(data));
		assertEquals(2, many.length);
		assertEquals(0x123, many[0].getLength());
		// Parsing keeps the three-byte length field it found, so the object does not shrink to a
		// shorter length field.
		assertEquals(3, many[0].getMinLengthSize());
		assertEquals(127, ((PrimitiveBERTLV) many[1]).getValueAsByte());
		ByteBuffer truncated = ByteBuffer.wrap(bytes(0x6F, 0x05, 0x84, 0x03, 0x01));
		// 6F claims 5 value bytes but only 3 follow; the parse throws and leaves the position
		// where it started.
		assertThrows(IllegalArgumentException.class, () -> BERTLV.fromMemory(truncated));
		assertEquals(0, truncated.position());
		assertThrows(IllegalArgumentException.class, () -> BERTLV.fromMemory(bytes(0xFF, 0x01, 0x00)));
		// The same bytes parse once the flag allows 0xFF as a tag's first byte.
		assertEquals(0xFF01, BERTLV.fromMemory(NBuffer.fromArray(bytes(0xFF, 0x01, 0x00)), BERTLV.FLAG_FF_IS_VALID_FOR_THE_TAG_FIRST_BYTE).getTag());
	}

	@Test
	public void primitiveValuesUseTheirEncodings() {
		PrimitiveBERTLV tlv = (PrimitiveBERTLV) BERTLV.create(BERTag.INTEGER);
		tlv.setValueAsInteger(128);
		// Integers are written in two's complement with as few bytes as possible, so 128 needs a
		// leading 0x00 to stay positive.
		assertArrayEquals(bytes(0x00, 0x80), tlv.getValue().toByteArray());
		tlv.setValueAsInteger(-129);
		assertEquals(-129, tlv.getValueAsInteger());
		assertEquals(2, tlv.getLength());
		tlv.setValue(true);
		assertArrayEquals(bytes(0xFF), tlv.getValue().toByteArray());
		assertTrue(tlv.getValueAsBoolean());
		tlv.setValue((short) -2);
		assertEquals(-2, tlv.getValueAsShort());
		// After the short value only two bytes are held, and reading them as a four-byte int
		// throws.
		assertThrows(IllegalStateException.class, tlv::getValueAsInt);
		tlv.setValue(0x01020304);
		assertEquals(0x01020304, tlv.getValueAsInt());
		tlv.setValue(NBuffer.fromArray(new byte[5]));
		// Five value bytes are more than the integer getter can return, so it throws
		// ArithmeticException.
		assertThrows(ArithmeticException.class, tlv::getValueAsInteger);
	}

	@Test
	public void constructedChildrenAreOwnedByTheirParent() {
		// 0x70 has the constructed bit 0x20 set, so create returns a constructed object.
		ConstructedBERTLV parent = (ConstructedBERTLV) BERTLV.create(0x70);
		ConstructedBERTLV.DataObjectCollection items = parent.getDataObjects();
		BERTLV a = BERTLV.create(0x5A);
		BERTLV b = BERTLV.create(0x9F02);
		items.add(a);
		// Inserting at index 0 moves a to index 1.
		items.add(0, b);
		assertEquals(1, items.indexOf(0x5A));
		assertEquals(1, items.indexOf((Object) items.get(1)));
		assertThrows(UnsupportedOperationException.class, () -> items.remove((Object) a));
		assertTrue(items.getCapacity() >= 2);
		assertEquals(parent.getHandle(), a.getOwner().getHandle());
		// A child that already has an owner cannot be added again, even to the same parent.
		assertThrows(IllegalStateException.class, () -> items.add(a));
		// The empty children take tag plus one length byte each: 1 + 1 for 5A and 2 + 1 for 9F02,
		// so 5 in all.
		assertEquals(5, parent.getLength());
		assertEquals(0, a.getMinLengthSize());
		a.setMinLengthSize(3);
		a.setMinLengthSize(0);
		// Going back to a minimum of 0 restores the shortest length field, and the parent length
		// returns to 5.
		assertEquals(5, parent.getLength());
		// A minimum length field of 6 bytes is rejected.
		assertThrows(IllegalArgumentException.class, () -> a.setMinLengthSize(6));
		items.set(1, BERTLV.create(0x50));
		// Replacing a child with set releases the old child's owner.
		assertNull(a.getOwner());
		items.remove(0);
		assertNull(b.getOwner());
		assertEquals(0x50, items.get(0).getTag());
		assertThrows(IndexOutOfBoundsException.class, () -> items.get(1));
		items.clear();
		assertTrue(items.isEmpty());
		ConstructedBERTLV inner = (ConstructedBERTLV) BERTLV.create(0x61);
		items.add(inner);
		// Adding parent inside its own child would make a cycle, so the add throws.
		assertThrows(IllegalStateException.class, () -> inner.getDataObjects().add(parent));
		// 0x1F alone is an incomplete tag, so create refuses it.
		assertThrows(IllegalArgumentException.class, () -> BERTLV.create(0x1F));
	}
}
