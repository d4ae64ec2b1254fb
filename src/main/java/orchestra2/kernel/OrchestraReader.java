/*
 * Reads the program's text files character by character. "//" starts a comment that runs to the
 * end of the line and is never returned by read(). The expanding reader puts the text of every
 * "@include: NAME" file of the same basket in place of that line.
 */
package orchestra2.kernel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StringReader;

import orchestra2.exception.ReadException;

public class OrchestraReader implements AutoCloseable {

	private final PushbackReader in;

	public OrchestraReader(final Reader reader) {
		in = new PushbackReader(reader, 2);
	}

	public static OrchestraReader getExpandingFileReader(final FileID fileID) throws IOException {
		return new OrchestraReader(new StringReader(expand(fileID.basket, fileID.name)));
	}

	/**
	 * The text of the file with its includes in place; a missing include is reported and skipped,
	 * a missing file itself throws.
	 */
	static String expand(final FileBasket basket, final String name) throws IOException {
		StringBuilder sb = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(FileBasket.getFileReader(basket, name))) {
			String line;
			while ((line = reader.readLine()) != null) {
				int at = line.toLowerCase().indexOf("@include:");
				int comment = line.indexOf("//");
				if (at < 0 || (comment >= 0 && comment < at)) {
					sb.append(line).append('\n');
					continue;
				}
				sb.append(line, 0, at);
				String include = line.substring(at + "@include:".length()).trim().split("\\s+")[0];
				try {
					sb.append(expand(basket, include));
				} catch (IOException e) {
					IO.println("The include file " + include + " was not found.");
				}
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	/**
	 * The next character with comments left out: a comment gives the newline that ends it.
	 */
	public int read() throws IOException {
		int c = in.read();
		if (c == '/') {
			int d = in.read();
			if (d == '/') {
				do {
					c = in.read();
				} while (c != '\n' && c != -1);
			} else {
				unread(d);
			}
		}
		return c;
	}

	/**
	 * The next character, comments included.
	 */
	int readRaw() throws IOException {
		return in.read();
	}

	void unread(final int c) throws IOException {
		if (c != -1) {
			in.unread(c);
		}
	}

	/**
	 * Skips white space and reads up to white space or one of ( ) , { }, which stays unread.
	 */
	public String readWord() throws IOException {
		int c = read();
		while (c != -1 && Character.isWhitespace(c)) {
			c = read();
		}
		StringBuilder sb = new StringBuilder();
		while (c != -1 && !Character.isWhitespace(c) && "(),{}".indexOf(c) < 0) {
			sb.append((char) c);
			c = read();
		}
		unread(c);
		return sb.toString();
	}

	public int readInt() throws IOException, ReadException {
		String word = readWord();
		try {
			return Integer.parseInt(word);
		} catch (NumberFormatException e) {
			throw new ReadException("An integer was expected instead of: " + word);
		}
	}

	public double readDouble() throws IOException, ReadException {
		String word = readWord();
		try {
			return Double.parseDouble(word);
		} catch (NumberFormatException e) {
			throw new ReadException("A number was expected instead of: " + word);
		}
	}

	/**
	 * The rest of the line, without its end.
	 */
	public String readLine() throws IOException {
		StringBuilder sb = new StringBuilder();
		int c = read();
		while (c != -1 && c != '\n') {
			if (c != '\r') {
				sb.append((char) c);
			}
			c = read();
		}
		return sb.toString();
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
