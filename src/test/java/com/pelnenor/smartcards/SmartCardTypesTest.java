/*
 * Checks that the smart card enums map their numeric codes back to constants, that a flag set can
 * be built from a bit mask, and that unknown codes are rejected. It also checks that every smart
 * card class and enum reports a native type whose string is its simple class name.
 */
package com.pelnenor.smartcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.pelnenor.smartcards.biometry.NSmartCardsBiometry;
import com.pelnenor.smartcards.biometry.SCardBiometricSubtype;
import com.pelnenor.smartcards.biometry.SCardBiometricType;
import com.pelnenor.smartcards.biometry.SCardChallengeQualifier;

import java.util.EnumSet;

import org.junit.Test;

public class SmartCardTypesTest {

	@Test
	public void enumsMapTheirValuesAndEveryClassHasItsType() {
		assertSame(BERTagClass.PRIVATE, BERTagClass.get(3));
		assertSame(BERTagEncoding.CONSTRUCTED, BERTagEncoding.get(1));
		assertSame(APDUClassSecureMessaging.PROPRIETARY, APDUClassSecureMessaging.get(1));
		assertSame(SCardBiometricSubtype.LEFT_THUMB, SCardBiometricSubtype.get(6));
		assertSame(SCardChallengeQualifier.UNSPECIFIED, SCardChallengeQualifier.get(0));
		// 9 is a combination of two flag bits, and getSet turns it into a set of both types.
		assertEquals(EnumSet.of(SCardBiometricType.MULTIPLE_BIOMETRICS, SCardBiometricType.FINGERPRINT), SCardBiometricType.getSet(9));
		// get takes a single type code, and 3 matches none.
		assertThrows(IllegalArgumentException.class, () -> SCardBiometricType.get(3));
		// Bit 20 matches no defined type, so the mask is rejected.
		assertThrows(IllegalArgumentException.class, () -> SCardBiometricType.getSet(1 << 20));
		assertEquals("NSmartCardsBiometry", NSmartCardsBiometry.nativeTypeOf().toString());
		assertEquals("NSmartCardsCommands", NSmartCardsCommands.nativeTypeOf().toString());
		assertEquals("NSmartCardsDataElements", NSmartCardsDataElements.nativeTypeOf().toString());
		assertEquals("SCardBiometricType", SCardBiometricType.nativeTypeOf().toString());
		assertEquals("SCardBiometricSubtype", SCardBiometricSubtype.nativeTypeOf().toString());
		assertEquals("SCardChallengeQualifier", SCardChallengeQualifier.nativeTypeOf().toString());
		assertEquals("BERTagClass", BERTagClass.nativeTypeOf().toString());
		assertEquals("BERTagEncoding", BERTagEncoding.nativeTypeOf().toString());
		assertEquals("APDUClassSecureMessaging", APDUClassSecureMessaging.nativeTypeOf().toString());
		assertEquals("BERTag", BERTag.nativeTypeOf().toString());
		assertEquals("PrimitiveBERTLV", PrimitiveBERTLV.nativeTypeOf().toString());
		assertEquals("ConstructedBERTLV", ConstructedBERTLV.nativeTypeOf().toString());
		assertEquals("BERTLV", BERTLV.nativeTypeOf().toString());
		assertEquals("SimpleTLV", SimpleTLV.nativeTypeOf().toString());
		assertEquals("SimpleTag", SimpleTag.nativeTypeOf().toString());
		assertEquals("APDUClass", APDUClass.nativeTypeOf().toString());
		assertEquals("APDUInstruction", APDUInstruction.nativeTypeOf().toString());
	}
}
