/*
 * Saves the panel's layout to its file on a separate thread: a header, the parent frame's size and
 * position, the y-axis and flip settings, the background colour, then one toString line per
 * diagram in iteration order. I/O errors are printed, not thrown.
 */
package orchestra2.graphics;

import java.io.IOException;
import java.io.Writer;

import orchestra2.kernel.FileBasket;
import orchestra2.kernel.IO;

class DiagramSaveIteratorThread extends Thread {

	final GraphPanel graphPanel;

	DiagramSaveIteratorThread(final GraphPanel graphPanel) {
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
			// getRGB packs alpha, red, green and blue into one int, so an opaque background is
			// negative; opaque white is written as -1.
			bw.write("Colour: " + graphPanel.getBackground().getRGB() + "\n");
			for (OneDGraph element : graphPanel.diagrams) {
				bw.write(element.toString() + "\n");
			}
		} catch (IOException ex) {
			IO.println(ex.getMessage());
		}
	}
}
