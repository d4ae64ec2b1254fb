/*
 * Console and dialog output, and the fixed-width number and text formats of the written files.
 */
package orchestra2.kernel;

import java.awt.GraphicsEnvironment;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class IO {

	public static void println(final String s) {
		System.out.println(s);
	}

	public static void printlnTest(final String s) {
		System.out.println(s);
	}

	/**
	 * Always printed on the error stream; with a display it is also shown in a dialog that does
	 * not block the caller.
	 */
	public static void showMessage(final String s) {
		System.err.println(s);
		if (!GraphicsEnvironment.isHeadless()) {
			SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, s));
		}
	}

	public static void showMessage(final Throwable t) {
		showMessage(t.toString());
	}

	/**
	 * Left aligned and padded with spaces to width; a longer text is kept whole.
	 */
	public static String format(final String s, final int width) {
		return String.format("%-" + width + "s", s);
	}

	/**
	 * Right aligned in width, with the given number of decimals and a point.
	 */
	public static String format(final double d, final int width, final int decimals) {
		return String.format(Locale.US, "%" + width + "." + decimals + "f", d);
	}

	public static String format2(final double d, final int width, final int decimals,
			final char decimalSeparator) {
		return format(d, width, decimals).replace('.', decimalSeparator);
	}
}
