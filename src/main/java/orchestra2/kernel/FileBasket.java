/*
 * A directory that the program's files are read from and written to; a null basket is the working
 * directory. A name that starts with "www." is read over HTTP, so the JVM's proxy settings apply.
 */
package orchestra2.kernel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class FileBasket {

	final File directory;

	public FileBasket(final String directory) {
		this.directory = new File(directory);
	}

	public static File getFile(final FileBasket basket, final String name) {
		return basket == null ? new File(name) : new File(basket.directory, name);
	}

	public static Writer getFileWriter(final FileBasket basket, final String name) throws IOException {
		return new OutputStreamWriter(new FileOutputStream(getFile(basket, name)), StandardCharsets.UTF_8);
	}

	public static Reader getFileReader(final FileBasket basket, final String name) throws IOException {
		if (name.startsWith("www.")) {
			return new InputStreamReader(new URL("http://" + name).openStream(), StandardCharsets.UTF_8);
		}
		return new InputStreamReader(new FileInputStream(getFile(basket, name)), StandardCharsets.UTF_8);
	}

	public static boolean fileExists(final FileBasket basket, final String name) {
		return getFile(basket, name).exists();
	}

	public static String getFullFileName(final String name) {
		return name.startsWith("www.") ? "http://" + name : new File(name).getAbsolutePath();
	}
}
