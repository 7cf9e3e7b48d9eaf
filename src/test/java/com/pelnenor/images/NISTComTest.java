/*
 * Tests NISTCom, a list of name/value items saved as a "NIST_COM n" header plus one "name value"
 * line per item. Items are added, replaced and removed by index or by name, saved to a file, and
 * loaded back from files, byte buffers, NBuffer, streams and channels. Bad text and bad items must
 * be rejected with the exceptions shown.
 */
package com.pelnenor.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.pelnenor.io.NBuffer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.AbstractMap.SimpleEntry;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NISTComTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static byte[] text(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	@Test
	public void itemsAreSavedAndLoadedBack() throws IOException {
		NISTCom com = new NISTCom();
		com.getItems().add("PIX_WIDTH", "500");
		com.getItems().add(new SimpleEntry<>("PIX_HEIGHT", "600"));
		// Inserting at index 0 puts COLORSPACE first, ahead of the two appended items.
		com.getItems().add(0, new SimpleEntry<>("COLORSPACE", "GRAY"));
		File file = new File(folder.getRoot(), "com.txt");
		com.save(file.getPath());
		// The header count is 4 for three items, so it counts the header line too: 1 + 3.
		assertEquals("NIST_COM 4\nCOLORSPACE GRAY\nPIX_WIDTH 500\nPIX_HEIGHT 600\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));

		NISTCom back = new NISTCom(file.getPath());
		assertEquals(com.getItems(), back.getItems());
		assertEquals("600", back.getItems().get("PIX_HEIGHT"));
		// Looking up a missing name gives null rather than throwing.
		assertNull(back.getItems().get("PPI"));
		// Setting an existing name replaces it in place, so PIX_WIDTH stays at index 1; setting a
		// missing name appends PPI, raising the size from 3 to 4.
		back.getItems().set("PIX_WIDTH", "512");
		back.getItems().set("PPI", "500");
		assertEquals(new SimpleEntry<>("PIX_WIDTH", "512"), back.getItems().get(1));
		assertEquals(4, back.getItems().size());
		back.getItems().remove(0);
		back.getItems().set(0, new SimpleEntry<>("LOSSY", "1"));
		assertEquals(Arrays.asList(new SimpleEntry<>("LOSSY", "1"), new SimpleEntry<>("PIX_HEIGHT", "600"), new SimpleEntry<>("PPI", "500")), back.getItems());
		// A 5000-character value must also survive a save and a load.
		back.getItems().add("LONG", "x".repeat(5000));
		back.save(file.getPath());
		assertEquals(back.getItems(), new NISTCom(file.getPath()).getItems());
		back.getItems().clear();
		assertEquals(0, back.getItems().size());
	}

	@Test
	public void commentsAreReadFromMemoryAndStreams() throws IOException {
		// CRLF line ends are accepted; a count of 2 means one item, so reading stops after the PPI
		// line.
		byte[] data = text("NIST_COM 2\r\nPPI 500\r\nrest");
		ByteBuffer buffer = ByteBuffer.wrap(data);
		assertEquals("500", new NISTCom(buffer).getItems().get("PPI"));
		// The buffer is left at the start of the 4-byte "rest", which is not consumed.
		assertEquals(data.length - 4, buffer.position());
		// The last line may lack a line end, and the value keeps everything after the first space,
		// here "b c".
		assertEquals(1, new NISTCom(NBuffer.fromArray(text("NIST_COM 2\nA b c"))).getItems().size());
		assertEquals("b c", new NISTCom(new ByteArrayInputStream(text("NIST_COM 2\nA b c\n"))).getItems().get("A"));
		// A count of 1 is the header alone, giving no items.
		assertEquals(0, new NISTCom(Channels.newChannel(new ByteArrayInputStream(text("NIST_COM 1\n")))).getItems().size());
	}

	@Test
	public void badTextAndItemsAreRejected() {
		assertThrows(IllegalArgumentException.class, () -> new NISTCom(ByteBuffer.wrap(text("PPI 500\n"))));
		// A count of 3 needs two items but only one line follows.
		assertThrows(IllegalArgumentException.class, () -> new NISTCom(ByteBuffer.wrap(text("NIST_COM 3\nPPI 500\n"))));
		// A repeated name in loaded text is an IllegalArgumentException, while adding a repeated
		// name below is an IllegalStateException.
		assertThrows(IllegalArgumentException.class, () -> new NISTCom(ByteBuffer.wrap(text("NIST_COM 3\nPPI 500\nPPI 400\n"))));
		NISTCom com = new NISTCom();
		com.getItems().add("PPI", "500");
		assertThrows(IllegalStateException.class, () -> com.getItems().add("PPI", "400"));
		// Names may not contain spaces and values may not contain line breaks.
		assertThrows(IllegalArgumentException.class, () -> com.getItems().add("A B", "1"));
		assertThrows(IllegalArgumentException.class, () -> com.getItems().add("A", "1\n2"));
		assertThrows(IndexOutOfBoundsException.class, () -> com.getItems().get(1));
		assertThrows(java.io.FileNotFoundException.class, () -> new NISTCom(new File(folder.getRoot(), "none").getPath()));
		assertEquals("NISTCom", NISTCom.nativeTypeOf().toString());
	}
}
