/*
 * Tests how OrchestraReader tokenizes input. It skips // comments, keeps colons in words, and
 * stops words at brackets. It also covers how ParameterList splits quoted and nested arguments,
 * how includes are expanded, and how OObject reads brace bodies. The keywords helper reads
 * character by character and collects the word after each @, so a keyword hidden in a comment
 * never shows up.
 */
package orchestra2.kernel;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.nio.file.Files;

import org.junit.Test;

public class OrchestraReaderTest {

	static OrchestraReader reader(final String text) {
		return new OrchestraReader(new StringReader(text));
	}

	static String keywords(final OrchestraReader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = reader.read()) != -1) {
			if (c == '@') {
				sb.append(reader.readWord()).append(' ');
			}
		}
		return sb.toString().trim();
	}

	@Test
	public void commentsHidingKeywordsAreSkipped() throws IOException {
		// Text after // up to the end of the line is skipped, so @hidden and the whole commented
		// line never reach read.
		assertEquals("a: b", keywords(reader("@a: x // @hidden(1)\n// @other:\n@b")));
	}

	@Test
	public void wordsKeepColonsAndStopBeforeBrackets() throws Exception {
		OrchestraReader r = reader("  database: primary_entity(H+, 1) {x} 12 -3.5e-2 rest of line\nnext");
		assertEquals("database:", r.readWord());
		assertEquals("primary_entity", r.readWord());
		assertEquals('(', r.read());
		assertEquals("H+", r.readWord());
		assertEquals(',', r.read());
		assertEquals("1", r.readWord());
		r.read();
		// After the closing bracket is read, the next non-space character is the brace, so
		// readWord returns an empty word without consuming it.
		assertEquals("", r.readWord());
		r.read();
		assertEquals("x", r.readWord());
		r.read();
		assertEquals(12, r.readInt());
		assertEquals(-3.5e-2, r.readDouble(), 0);
		// readLine returns the rest of the line including its leading space, and does not include
		// the line break.
		assertEquals(" rest of line", r.readLine());
		assertEquals("next", r.readWord());
	}

	@Test
	public void parameterListsWithQuotesNestedBracketsAndWithoutBrackets() {
		// Commas inside quotes or inside nested brackets do not split arguments. Quotes are
		// removed and the spaces around arguments are dropped.
		ParameterList pl = new ParameterList(reader("(a , Fe(OH)2+, \"c, d\", \"x = -pH\")"));
		assertEquals(4, pl.size());
		assertEquals("a", pl.get(0));
		assertEquals("Fe(OH)2+", pl.get(1));
		assertEquals("c, d", pl.get(2));
		assertEquals("x = -pH", pl.get(3));
		assertEquals(0, new ParameterList(reader("()")).size());
		// Without brackets the list takes the rest of the line before the comment. The blank line
		// that follows gives a list with one empty entry, and only the third list reaches the
		// bracketed number.
		OrchestraReader r = reader(" minteq.txt // a comment\n\n(1.5e-3)");
		assertEquals("minteq.txt", new ParameterList(r).get(0));
		ParameterList empty = new ParameterList(r);
		assertEquals(1, empty.size());
		assertEquals("", empty.get(0));
		assertEquals(1.5e-3, new ParameterList(r).getDouble(0), 0);
	}

	@Test
	public void includesAreExpandedAndMissingOnesSkipped() throws IOException {
		File dir = Files.createTempDirectory("basket").toFile();
		FileBasket basket = new FileBasket(dir.getPath());
		try (Writer w = FileBasket.getFileWriter(basket, "main.inp")) {
			// Only part.inp is included, and its nested part2.inp is expanded in place. The
			// missing file and the include in the comment add nothing, which gives a b c d.
			w.write("@a\n  @include: part.inp\n@include: missing.inp\n// @include: part.inp\n@d\n");
		}
		try (Writer w = FileBasket.getFileWriter(basket, "part.inp")) {
			w.write("@b\n@include: part2.inp\n");
		}
		try (Writer w = FileBasket.getFileWriter(basket, "part2.inp")) {
			w.write("@c\n");
		}
		assertEquals("a b c d", keywords(OrchestraReader.getExpandingFileReader(new FileID(basket, "main.inp"))));
	}

	@Test
	public void bodiesInBracesAndPercentBraces() throws IOException {
		OrchestraReader r = reader("() { a {b} // c\n}\n@next(){% x } { %}");
		OObject.readParameterList(r);
		// The outer braces end the body, and the nested {b} and the comment text stay in it.
		assertEquals(" a {b} // c\n", OObject.readBodytext(r));
		assertEquals("next", keywords(r).substring(0, 4));
		r = reader(" {% x } { % y %} after");
		// A {% body ends only at %}, so a single brace or % inside it is kept.
		assertEquals(" x } { % y ", OObject.readBodytext(r));
		assertEquals("after", r.readWord());
	}
}
