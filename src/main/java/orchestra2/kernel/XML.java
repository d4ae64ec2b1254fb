/*
 * Creates DOM documents and writes them as indented XML.
 */
package orchestra2.kernel;

import java.io.IOException;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class XML {

	/**
	 * Wraps the checked ParserConfigurationException in an IllegalStateException, so callers get
	 * an empty document without handling a checked exception.
	 */
	public static Document createDomDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes the document and closes the writer.
	 */
	public static void writeXMLDocumentToWriter(final Document document, final Writer writer) throws IOException {
		// The try-with-resources closes the caller's writer whether the transform succeeds or
		// fails, so the writer must not be used afterwards.
		try (Writer w = writer) {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(w));
		} catch (TransformerException e) {
			// Transformer errors come out as IOException, so callers deal with one exception type
			// for every write failure.
			throw new IOException(e);
		}
	}
}
