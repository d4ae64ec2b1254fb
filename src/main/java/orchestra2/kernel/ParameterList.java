/*
 * The parameters after a keyword: "(a, b, "c d")" gives a, b and c d, trimmed, with the quotes
 * dropped and commas inside quotes or nested brackets kept. Without "(" the rest of the line is
 * one parameter.
 */
package orchestra2.kernel;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;

public class ParameterList {

	private final ArrayList<String> parameters = new ArrayList<>();

	public ParameterList(final OrchestraReader reader) {
		try {
			int c = reader.read();
			while (c == ' ' || c == '\t' || c == '\r') {
				c = reader.read();
			}
			StringBuilder sb = new StringBuilder();
			if (c != '(') {
				while (c != -1 && c != '\n') {
					sb.append((char) c);
					c = reader.read();
				}
				parameters.add(sb.toString().trim());
				return;
			}
			int depth = 0;
			boolean quoted = false;
			while ((c = reader.read()) != -1) {
				if (c == '"') {
					quoted = !quoted;
					continue;
				}
				if (!quoted) {
					if (c == '(') {
						depth++;
					} else if (c == ')') {
						if (depth == 0) {
							break;
						}
						depth--;
					} else if (c == ',' && depth == 0) {
						parameters.add(sb.toString().trim());
						sb.setLength(0);
						continue;
					}
				}
				sb.append((char) c);
			}
			String last = sb.toString().trim();
			if (!parameters.isEmpty() || !last.isEmpty()) {
				parameters.add(last);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String get(final int i) {
		return parameters.get(i);
	}

	public double getDouble(final int i) {
		return Double.parseDouble(parameters.get(i));
	}

	public int size() {
		return parameters.size();
	}

	@Override
	public String toString() {
		return String.join(", ", parameters);
	}
}
