/*
 * Runs three demonstrations from the command-line arguments. It parses a hex APDU status word and
 * prints its text and classification flags. It turns hex BER-TLV bytes into an array and prints
 * each parsed object as an indented tree. It then opens the WAV file for audio only, prints its
 * format, and counts samples by reading until a result carries no sound buffer.
 */
import com.pelnenor.media.NAudioFormat;
import com.pelnenor.media.NMediaReader;
import com.pelnenor.media.NMediaType;
import com.pelnenor.smartcards.APDUStatus;
import com.pelnenor.smartcards.BERTLV;
import com.pelnenor.smartcards.BERTag;
import com.pelnenor.smartcards.ConstructedBERTLV;
import com.pelnenor.smartcards.PrimitiveBERTLV;

import java.util.EnumSet;

/**
 * The library's example: a status word, BER-TLV data and a WAV file, given on the command line.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("usage: Example <status word, hex> <BER-TLV data, hex> <WAV file>");
			System.exit(2);
		}
		// The argument is read as base 16, so "6A82" gives 27266 (0x6A82).
		int sw = Integer.parseInt(args[0], 16);
		System.out.println("Status word " + new APDUStatus().toString(sw));
		System.out.println("  interindustry: " + APDUStatus.isInterindustry(sw) + ", process complete: " + APDUStatus.isProcessComplete(sw)
				+ ", warning: " + APDUStatus.isWarningProcessing(sw) + ", execution error: " + APDUStatus.isExecutionError(sw)
				+ ", checking error: " + APDUStatus.isCheckingError(sw));

		// Whitespace is stripped first, so "9F 01 02" and "9F0102" parse the same.
		String hex = args[1].replaceAll("\\s", "");
		// Integer division drops a trailing odd digit, so "9F0" gives one byte.
		byte[] data = new byte[hex.length() / 2];
		// Each pair of digits parses to 0..255, and the cast wraps values above 127: "FF" gives
		// 255 and then -1. A non-hex pair throws NumberFormatException.
		for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		System.out.println("BER-TLV data:");
		for (BERTLV tlv : BERTLV.loadMany(java.nio.ByteBuffer.wrap(data))) print(tlv, "  ");

		NMediaReader reader = new NMediaReader(args[2], EnumSet.of(NMediaType.AUDIO), false);
		// The cast relies on the audio format of the source being an NAudioFormat.
		NAudioFormat format = (NAudioFormat) reader.getSource().getCurrentFormat(NMediaType.AUDIO);
		System.out.println("WAV " + reader.getSource().getDisplayName() + ": " + format.mediaSubtypeToString(format.getMediaSubtype()) + ", "
				+ format.getChannelCount() + " channel(s), " + format.getSampleRate() + " Hz, " + format.getBitsPerChannel() + " bits");
		reader.start();
		int samples = 0;
		// The loop stops at the first result whose sound buffer is null, and that result is not
		// counted.
		for (NMediaReader.ReadResult r = reader.readAudioSample(); r.getSoundBuffer() != null; r = reader.readAudioSample()) {
			samples += r.getSoundBuffer().getLength();
		}
		System.out.println("  " + samples + " samples, " + reader.getLength() + " ms");
	}

	private static void print(BERTLV tlv, String indent) {
		String tag = new BERTag().toString(tlv.getTag());
		// Constructed objects print their length and recurse. Every other object is treated as a
		// PrimitiveBERTLV.
		if (tlv instanceof ConstructedBERTLV) {
			System.out.println(indent + tag + ", " + tlv.getLength() + " bytes");
			// Each nesting level adds two spaces of indent, so depth shows as indentation.
			for (BERTLV child : ((ConstructedBERTLV) tlv).getDataObjects()) print(child, indent + "  ");
		} else {
			StringBuilder value = new StringBuilder();
			// Each value byte prints as two upper-case hex digits; byte -97 prints as "9F".
			for (byte b : ((PrimitiveBERTLV) tlv).getValue().toByteArray()) value.append(String.format("%02X", b));
			System.out.println(indent + tag + ": " + value);
		}
	}
}
