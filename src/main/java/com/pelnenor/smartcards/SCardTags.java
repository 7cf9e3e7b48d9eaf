/*
 * Defines integer tag numbers for smart-card data objects as public int constants, with no methods
 * or state. One-byte tags keep their byte value, while two-byte tags pack both bytes into the low
 * 16 bits, so 0x5F20 is the byte 0x5F followed by 0x20. Code elsewhere compares these values with
 * tags it reads from or writes to card data.
 */
package com.pelnenor.smartcards;

/**
 * The class is final and holds only static constants, so nothing here needs an instance.
 */
public final class SCardTags {

	/**
	 * Single-byte tags from 0x41 to 0x5E have bit 0x20 clear, which in BER-TLV marks a primitive
	 * object whose value is raw bytes rather than nested objects.
	 */
	public static final int APPLICATION_IDENTIFIER = 0x4F;

	public static final int APPLICATION_LABEL = 0x50;

	public static final int FILE_REFERENCE = 0x51;

	public static final int COMMAND_TO_PERFORM = 0x52;

	public static final int DISCRETIONARY_DATA = 0x53;

	public static final int OFFSET_DATA_OBJECT = 0x54;

	/**
	 * Contains information regarding header list.
	 */
	public static final int HEADER_LIST = 0x5D;

	/**
	 * Contains information regarding tag list.
	 */
	public static final int TAG_LIST = 0x5C;

	/**
	 * The entries from NAME down to APPLICATION_TRACK_1 run in descending value order, and the
	 * list as a whole is not sorted by value, so look constants up by name rather than by
	 * position.
	 */
	public static final int NAME = 0x5B;

	public static final int PRIMARY_ACCOUN_TNUMBER = 0x5A;

	public static final int CARD_EXPIRATION_DATE = 0x59;

	public static final int APPLICATION_TRACK_3 = 0x58;

	public static final int APPLICATION_TRACK_2 = 0x57;

	public static final int APPLICATION_TRACK_1 = 0x56;

	/**
	 * At 0x5E this is the highest one-byte primitive tag here; 0x5F would have its low five bits
	 * all set, which in BER-TLV means a second tag byte follows.
	 */
	public static final int LOGIN_DATA_PROPRIETARY = 0x5E;

	public static final int COUNTRY_CODE_AND_NATIONAL_DATA = 0x41;

	public static final int ISSUER_IDENTIFICATION_NUMBER = 0x42;

	/**
	 * Contains information regarding card service data list.
	 */
	public static final int CARD_SERVICE_DATA = 0x43;

	public static final int INITIAL_ACCESS_DATA = 0x44;

	/**
	 * Contains information regarding card issuers data list.
	 */
	public static final int CARD_ISSUERS_DATA = 0x45;

	/**
	 * Contains information regarding pre-issuing data list.
	 */
	public static final int PRE_ISSUING_DATA = 0x46;

	/**
	 * Contains card capabilities.
	 */
	public static final int CARD_CAPABILITIES = 0x47;

	public static final int STATUS_INFORMATION = 0x48;

	public static final int APPLICATION_FAMILY_IDENTIFIER = 0x49;

	public static final int EXTENDED_HEADER_LIST = 0x4D;
	/**
	 * From 0x61 upward the one-byte tags have bit 0x20 set, the BER-TLV constructed flag, so their
	 * values hold nested TLV objects; for example 0x61 is 0x40 plus 0x20 plus 1.
	 */
	public static final int APPLICATION_TEMPLATE = 0x61;
	public static final int FCP_TEMPLATE = 0x62;
	public static final int FMD_TEMPLATE = 0x64;

	public static final int CARDHOLDER_RELATED_DATA = 0x65;

	public static final int CARD_DATA = 0x66;

	public static final int AUTHENTICATION_DATA = 0x67;

	public static final int SPECIAL_USER_REQUIREMENTS = 0x68;

	/**
	 * Contains information regarding login data template.
	 */
	public static final int LOGIN_TEMPLATE = 0x6A;

	public static final int QUALIFIED_NAME = 0x6B;
	public static final int CARDHOLDER_IMAGE_TEMPLATE = 0x6C;
	public static final int APPLICATION_IMAGE_TEMPLATE = 0x6D;
	public static final int APPLICATION_RELATED_DATA = 0x6E;

	/**
	 * Tags 0x70 through 0x77 form one consecutive run, with 0x73 under its own name and the others
	 * suffixed by their value.
	 */
	public static final int NON_INTERINDUSTRY_DATA_OBJECTS_70 = 0x70;
	public static final int NON_INTERINDUSTRY_DATA_OBJECTS_71 = 0x71;
	public static final int NON_INTERINDUSTRY_DATA_OBJECTS_72 = 0x72;
	public static final int DISCRETIONARY_DATA_OBJECTS = 0x73;
	public static final int NON_INTERINDUSTRY_DATA_OBJECTS_74 = 0x74;
	public static final int NON_INTERINDUSTRY_DATA_OBJECTS_75 = 0x75;
	public static final int NON_INTERINDUSTRY_DATA_OBJECTS_76 = 0x76;
	public static final int NON_INTERINDUSTRY_DATA_OBJECTS_77 = 0x77;

	public static final int COMPATIBLE_TAG_ALLOCATION_AUTHORITY = 0x78;
	public static final int COEXISTENT_TAG_ALLOCATION_AUTHORITY = 0x79;
	public static final int SECURITY_SUPPORT_TEMPLATE = 0x7A;
	public static final int SECURITY_ENVIRONMENT_TEMPLATE = 0x7B;
	public static final int DYNAMIC_AUTHENTICATION_TEMPLATE = 0x7C;
	public static final int SECURE_MESSAGING_TEMPLATE = 0x7D;
	public static final int INTERINDUSTRY_DATA_OBJECTS = 0x7E;

	/**
	 * These two templates are declared after the 0x7x block even though their values, 0x6F and
	 * 0x63, fall inside the 0x61 to 0x6E range declared above.
	 */
	public static final int FCI_TEMPLATE = 0x6F;
	public static final int WRAPPER = 0x63;

	/**
	 * Two-byte tags beginning with 0x5F keep the first byte in bits 8 to 15, so 0x5F20 shifted
	 * right by 8 gives 0x5F and masked with 0xFF gives 0x20; because 0x5F has bit 0x20 clear,
	 * these tags are primitive.
	 */
	public static final int CARDHOLDER_NAME = 0x5F20;
	public static final int CARD_TRACK_1 = 0x5F21;
	public static final int CARD_TRACK_2 = 0x5F22;
	public static final int CARD_TRACK_3 = 0x5F23;
	public static final int APPLICATION_EXPIRATION_DATE = 0x5F24;
	public static final int APPLICATION_EFFECTIVE_DATE = 0x5F25;
	public static final int CARD_EFFECTIVE_DATE = 0x5F26;
	public static final int INTERCHANGE_CONTROL = 0x5F27;
	public static final int COUNTRY_CODE = 0x5F28;
	public static final int INTERCHANGE_PROFILE = 0x5F29;
	public static final int CURRENCY_CODE = 0x5F2A;
	public static final int DATE_OF_BIRTH = 0x5F2B;
	public static final int CARDHOLDER_NATIONALITY = 0x5F2C;
	public static final int LANGUAGE_PREFERENCES = 0x5F2D;

	public static final int CARDHOLDER_BIOMETRICDATA = 0x5F2E;
	public static final int PIN_USAGE_POLICY = 0x5F2F;
	public static final int SERVICE_CODE = 0x5F30;
	public static final int TRANSACTION_COUNTER = 0x5F32;
	public static final int TRANSACTION_DATE = 0x5F33;
	public static final int CARD_SEQUENCE_NUMBER = 0x5F34;
	public static final int SEX = 0x5F35;
	public static final int CURRENCY_EXPONENT = 0x5F36;
	public static final int STATIC_INTERNAL_AUTHENTICATION = 0x5F37;
	public static final int STATIC_INTERNAL_AUTHENTICATION_FIRST_ASSOCIATED_DATA = 0x5F38;
	public static final int STATIC_INTERNAL_AUTHENTICATION_SECOND_ASSOCIATEDDATA = 0x5F39;
	public static final int DYNAMIC_INTERNAL_AUTHENTICATION = 0x5F3A;
	public static final int DYNAMIC_EXTERNAL_AUTHENTICATION = 0x5F3B;
	public static final int DYNAMIC_MUTUAL_AUTHENTICATION = 0x5F3C;
	public static final int CARDHOLDER_PORTRAIT_IMAGE = 0x5F40;
	public static final int ELEMENT_LIST = 0x5F41;
	public static final int ADDRESS = 0x5F42;
	public static final int CARDHOLDER_HANDWRITTEN_SIGNATURE_IMAGE = 0x5F43;
	public static final int APPLICATION_IMAGE = 0x5F44;
	public static final int DISPLAY_MESSAGE = 0x5F45;
	public static final int TIMER = 0x5F46;
	public static final int MESSAGE_REFERENCE = 0x5F47;
	public static final int DIGITAL_SIGNATURE = 0x5F3D;
	public static final int CARDHOLDER_PRIVATE_KEY = 0x5F48;
	public static final int CARDHOLDER_PUBLIC_KEY = 0x5F49;
	public static final int PUBLIC_KEY_OF_CERTIFICATION_AUTHORITY = 0x5F4A;
	public static final int DEPRECATED = 0x5F4B;

	public static final int CERTIFICATE_HOLDER_AUTHORIZATION = 0x5F4C;
	public static final int INTEGRATED_CIRCUIT_MANUFACTURER_IDENTIFIER = 0x5F4D;
	public static final int CERTIFICATE_CONTENT = 0x5F4E;

	/**
	 * Tags 0x5F50 through 0x5F57 are consecutive, one constant per value.
	 */
	public static final int UNIFORM_RESOURCE_LOCATOR = 0x5F50;
	public static final int ANSWER_TO_RESET = 0x5F51;
	public static final int HISTORICAL_BYTES = 0x5F52;
	public static final int INTERNATIONAL_BANK_ACCOUNT_NUMBER = 0x5F53;
	public static final int BANK_IDENTIFIER_CODE = 0x5F54;
	public static final int COUNTRY_CODE_ALPHA_2_FORMAT = 0x5F55;
	public static final int COUNTRY_CODE_ALPHA_3_FORMAT = 0x5F56;
	public static final int ACCOUNT_TYPE = 0x5F57;

	/**
	 * The first byte 0x7F equals 0x5F with bit 0x20 added, so these two-byte tags carry the same
	 * multi-byte marker but are constructed and contain nested TLV objects.
	 */
	public static final int DISPLAY_CONTROL = 0x7F20;

	public static final int CARDHOLDER_CERTIFICATE = 0x7F21;

	public static final int CARDHOLDER_REQUIREMENTS_INCLUDED_FEATURES = 0x7F22;
	public static final int CARDHOLDER_REQUIREMENTS_EXCLUDED_FEATURES = 0x7F23;
	public static final int BIOMETRIC_DATA_TEMPLATE = 0x7F2E;

	/**
	 * Several tags pair a primitive 0x5F form with a constructed 0x7F form that differ only by
	 * 0x2000, for example 0x5F3D and 0x7F3D, 0x5F48 and 0x7F48, 0x5F49 and 0x7F49, and 0x5F4E and
	 * 0x7F4E.
	 */
	public static final int DIGITAL_SIGNATURE_BLOCK = 0x7F3D;

	public static final int CARDHOLDER_PRIVATE_KEY_TEMPLATE = 0x7F48;

	public static final int CARDHOLDER_PUBLIC_KEY_TEMPLATE = 0x7F49;
	public static final int CERTIFICATE_CONTENT_TEMPLATE = 0x7F4E;

	/**
	 * The largest constant, 0x7F61 (32609), is below 0x8000, so every value here stays
	 * non-negative even when narrowed to a Java short.
	 */
	public static final int BIOMETRIC_INFORMATION_TEMPLATE = 0x7F60;
	public static final int BIOMETRIC_INFORMATION_GROUP_TEMPLATE = 0x7F61;
}
