/*
 * Checks the static helpers that classify, compose and print the three header bytes of smart card
 * commands and responses: status words, class bytes and instruction bytes. Each helper takes a
 * plain int and treats it as a code of fixed width, so values outside that width throw
 * IllegalArgumentException rather than being masked. The toString methods print the value in
 * upper-case hex, a colon and a description, except when a format string is given.
 */
package com.pelnenor.smartcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class APDUTest {

	@Test
	public void statusWordsAreClassifiedWithTheirValues() {
		assertTrue(APDUStatus.isNormalProcessing(0x9000));
		assertTrue(APDUStatus.isInterindustry(0x9000));
		// The printed form is the four hex digits of the status word, a colon and its description.
		assertEquals("9000: No further qualification", new APDUStatus().toString(0x9000));
		// The two status bytes combine as SW1 * 256 + SW2: 0x6A * 256 + 0x82 = 0x6A82.
		assertEquals(0x6A82, APDUStatus.getValue(0x6A, 0x82));
		assertTrue(APDUStatus.isCheckingError(0x6A82));
		assertTrue(APDUStatus.isErrorWP1P2(0x6A82));
		assertTrue(APDUStatus.isProcessAborted(0x6A82));
		assertEquals("6A82: File or application not found", new APDUStatus().toString(0x6A82));
		// With a format string, only the hex digits are printed, and "x" makes them lower case.
		assertEquals("6a82", new APDUStatus().toString(0x6A82, "x"));
		int sw = APDUStatus.getValue(0x61, 0x10);
		assertTrue(APDUStatus.isDataStillAvailable(sw));
		// For 61XX the second byte is the count of bytes still waiting: 0x10 is 16.
		assertEquals(16, APDUStatus.getDataStillAvailableValue(sw));
		assertTrue(APDUStatus.isWarningSONVMCCounter(0x63C2));
		assertTrue(APDUStatus.isStateOfNonVolatileMemoryChanged(0x63C2));
		// For 63CX the low nibble is the counter, so 0x63C2 gives 2.
		assertEquals(2, APDUStatus.getWarningSONVMCCounterValue(0x63C2));
		assertEquals("63C2: Counter 2", new APDUStatus().toString(0x63C2));
		assertEquals("APDUStatus", APDUStatus.nativeTypeOf().toString());
	}

	@Test
	public void statusWordGroupsFollowISO7816() {
		assertFalse(APDUStatus.isValid(0x6000));
		// 0x10000 needs 17 bits, which is more than a status word holds.
		assertFalse(APDUStatus.isValid(0x10000));
		assertTrue(APDUStatus.isProprietary(0x9F10));
		assertTrue(APDUStatus.isProprietary9XXX(0x9F10));
		assertTrue(APDUStatus.isErrorProprietary6FXX(0x6F01));
		// 6F00 is left out of the proprietary 6FXX error group, while 6F01 is in it.
		assertFalse(APDUStatus.isErrorProprietary6FXX(0x6F00));
		assertTrue(APDUStatus.isWarningSONVMUTriggeringByTheCard(0x6202));
		// 6202 counts as a warning raised by the card, while 6281 does not.
		assertFalse(APDUStatus.isWarningSONVMUTriggeringByTheCard(0x6281));
		assertTrue(APDUStatus.isErrorSONVMUTriggeringByTheCard(0x6480));
		assertTrue(APDUStatus.isExecutionError(0x6581));
		assertTrue(APDUStatus.isErrorWrongLe(0x6C20));
		// For 6CXX the second byte is the right Le to use: 0x20.
		assertEquals(0x20, APDUStatus.getErrorWrongLeValue(0x6C20));
		assertTrue(APDUStatus.isWarningProcessing(0x6282));
		assertTrue(APDUStatus.isStateOfNonVolatileMemoryUnchanged(0x6282));
		assertTrue(APDUStatus.isProcessComplete(0x6282));
	}

	@Test
	public void outOfRangeValuesAreRejected() {
		// Every byte argument must fit in 0 to 255, and every status word in 16 bits.
		assertThrows(IllegalArgumentException.class, () -> APDUStatus.getValue(0x100, 0));
		assertThrows(IllegalArgumentException.class, () -> APDUStatus.isInterindustry(-1));
		// Only known format strings are accepted: "Q" fails where "x" works.
		assertThrows(IllegalArgumentException.class, () -> new APDUStatus().toString(0x9000, "Q"));
		assertThrows(IllegalArgumentException.class, () -> APDUClass.getChannelNumber(256));
		assertThrows(IllegalArgumentException.class, () -> APDUInstruction.isDataBERTLVEncoded(300));
		// Channel 20 is one past the highest channel a class byte can carry, which is 19.
		assertThrows(IllegalArgumentException.class, () -> APDUClass.getValue(true, APDUClassSecureMessaging.NONE, 20));
		// Channel 5 with PROPRIETARY secure messaging is rejected, though channel 19 is accepted
		// with HEADER_NOT_PROCESSED.
		assertThrows(IllegalArgumentException.class, () -> APDUClass.getValue(true, APDUClassSecureMessaging.PROPRIETARY, 5));
	}

	@Test
	public void classBytesAreComposedAndRead() {
		// With the first argument true the chaining bit 0x10 stays clear, which matches
		// isLastOrTheOnly on 0x00 and not on 0x10.
		assertEquals(0x0C, APDUClass.getValue(true, APDUClassSecureMessaging.HEADER_AUTHENTICATED, 0));
		assertSame(APDUClassSecureMessaging.HEADER_AUTHENTICATED, APDUClass.getSecureMessaging(0x0C));
		assertTrue(APDUClass.isInterindustryFirst(0x00));
		assertTrue(APDUClass.isLastOrTheOnly(0x00));
		assertFalse(APDUClass.isLastOrTheOnly(0x10));
		assertEquals("00: Interindustry, last or only command, no secure messaging, channel 0", new APDUClass().toString(0x00));
		assertTrue(APDUClass.isInterindustryFurther(0x4F));
		// Further interindustry classes keep the channel minus 4 in the low nibble: 0x4F has 15
		// there, and 15 + 4 = 19.
		assertEquals(19, APDUClass.getChannelNumber(0x4F));
		// Starting from 0x4F, false adds the chaining bit 0x10 and HEADER_NOT_PROCESSED adds 0x20,
		// which gives 0x7F.
		assertEquals(0x7F, APDUClass.getValue(false, APDUClassSecureMessaging.HEADER_NOT_PROCESSED, 19));
		assertTrue(APDUClass.isProprietary(0x80));
		assertFalse(APDUClass.isInterindustry(0x80));
		// A proprietary class is printed with no breakdown into chaining, secure messaging or
		// channel.
		assertEquals("80: Proprietary", new APDUClass().toString(0x80));
		assertTrue(APDUClass.isInterindustryReserved(0x20));
		assertFalse(APDUClass.isValid(0xFF));
	}

	@Test
	public void instructionBytesAreChecked() {
		assertTrue(APDUInstruction.isValid(APDUInstruction.SELECT));
		assertFalse(APDUInstruction.isDataBERTLVEncoded(APDUInstruction.SELECT));
		assertEquals("A4: SELECT", new APDUInstruction().toString(0xA4));
		assertTrue(APDUInstruction.isDataBERTLVEncoded(APDUInstruction.READ_BINARY_BER_TLV));
		assertEquals("B1: READ BINARY (BER-TLV data)", new APDUInstruction().toString(0xB1));
		assertFalse(APDUInstruction.isValid(0x60));
		// 0x60 and 0x9A are not usable instruction codes, even though they fit in a byte.
		assertFalse(APDUInstruction.isValid(0x9A));
		assertFalse(APDUInstruction.isValid(256));
		assertEquals("60: Invalid", new APDUInstruction().toString(0x60));
	}
}
