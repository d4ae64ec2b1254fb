/* Compile-only until issue 5 completes it. */
package orchestra2.kernel;

import orchestra2.exception.ExitException;
import orchestra2.exception.ParserException;
import orchestra2.exception.ReadException;

public class Calculator {
	public boolean calculate(final Node node, final StopFlag stopFlag) throws ReadException, ParserException, ExitException { return false; }
	public void copyUnknowns(final Node from, final Node to) { }
	@Override
	public Calculator clone() { return this; }
}
