/*
 * Saves the panel's layout to its file on a separate thread: a header line, the parent frame's
 * size and screen position, the y-axis and flip settings, the background colour as one RGB int,
 * then one toString line per diagram. I/O errors are printed, not thrown.
 */
package orchestra2.graphics;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;

import orchestra2.kernel.FileBasket;
import orchestra2.kernel.IO;

class DiagramSaveEnumerationThread extends Thread {

	final GraphPanel graphPanel;

	DiagramSaveEnumerationThread(final GraphPanel graphPanel) {
		this.graphPanel = graphPanel;
	}

	@Override
	public void run() {
		try (Writer bw = FileBasket.getFileWriter(graphPanel.fileBasket, graphPanel.filename)) {
			bw.write("---- The Diagrams ----" + "\n");
			bw.write("HSize: " + graphPanel.parentFrame.getSize().width + "\n");
			bw.write("VSize: " + graphPanel.parentFrame.getSize().height + "\n");
			bw.write("HPos:  " + graphPanel.parentFrame.getLocation().x + "\n");
			bw.write("VPos:  " + graphPanel.parentFrame.getLocation().y + "\n");
			bw.write("Y_Axis: " + graphPanel.yAxis + "\n");
			bw.write("Flipped: " + graphPanel.flip + "\n");
			bw.write("Colour: " + graphPanel.getBackground().getRGB() + "\n");
			// Diagrams are written in the order their enumeration yields them, one per line.
			Enumeration<OneDGraph> eg = graphPanel.diagrams.elements();
			while (eg.hasMoreElements()) {
				bw.write((eg.nextElement()).toString() + "\n");
			}
		} catch (IOException ex) {
			IO.println(ex.getMessage());
		}
	}
}
