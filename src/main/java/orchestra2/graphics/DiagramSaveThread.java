/*
 * Writes the panel's diagram layout to its file on a separate thread: a header line, the parent
 * frame's width, height and screen position, the y-axis and flip settings, the background colour
 * as one RGB int, then one line per diagram from its toString.
 */
package orchestra2.graphics;

import java.io.IOException;
import java.io.Writer;

import orchestra2.kernel.FileBasket;
import orchestra2.kernel.IO;

class DiagramSaveThread extends Thread {

	final GraphPanel graphPanel;

	DiagramSaveThread(final GraphPanel graphPanel) {
		this.graphPanel = graphPanel;
	}

	@Override
	public void run() {
		// Try-with-resources closes the writer even when a write throws; I/O errors are only
		// printed, never passed on.
		try (Writer bw = FileBasket.getFileWriter(graphPanel.fileBasket, graphPanel.filename)) {
			bw.write("---- The Diagrams ----" + "\n");
			bw.write("HSize: " + graphPanel.parentFrame.getSize().width + "\n");
			bw.write("VSize: " + graphPanel.parentFrame.getSize().height + "\n");
			bw.write("HPos:  " + graphPanel.parentFrame.getLocation().x + "\n");
			bw.write("VPos:  " + graphPanel.parentFrame.getLocation().y + "\n");
			bw.write("Y_Axis: " + graphPanel.yAxis + "\n");
			bw.write("Flipped: " + graphPanel.flip + "\n");
			bw.write("Colour: " + graphPanel.getBackground().getRGB() + "\n");
			for (OneDGraph element : graphPanel.diagrams) {
				bw.write(element.toString() + "\n");
			}
		} catch (IOException ex) {
			IO.println(ex.getMessage());
		}
	}
}
