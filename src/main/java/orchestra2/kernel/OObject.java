/*
 * Reads the parts of an object definition: its parameter list and its body.
 */
package orchestra2.kernel;

import java.io.IOException;

public class OObject {

	public static ParameterList readParameterList(final OrchestraReader reader) {
		return new ParameterList(reader);
	}

	/**
	 * The text inside "{...}" (nested braces counted) or "{%...%}", comments kept.
	 */
	public static String readBodytext(final OrchestraReader reader) throws IOException {
		int c = reader.read();
		while (c != -1 && c != '{') {
			c = reader.read();
		}
		StringBuilder sb = new StringBuilder();
		c = reader.readRaw();
		if (c == '%') {
			while ((c = reader.readRaw()) != -1) {
				if (c == '%') {
					int d = reader.readRaw();
					if (d == '}') {
						break;
					}
					reader.unread(d);
				}
				sb.append((char) c);
			}
			return sb.toString();
		}
		int depth = 0;
		while (c != -1) {
			if (c == '{') {
				depth++;
			} else if (c == '}') {
				if (depth == 0) {
					break;
				}
				depth--;
			}
			sb.append((char) c);
			c = reader.readRaw();
		}
		return sb.toString();
	}
}
