/* Compile-only until issue 7 completes it. */
package orchestra2.graphics;

import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

import orchestra2.kernel.FileBasket;

public class GraphPanel extends JPanel {
	Vector<OneDGraph> diagrams = new Vector<>();
	FileBasket fileBasket;
	String filename;
	JFrame parentFrame;
	String yAxis;
	boolean flip = false;
	void addDiagram(final String name) { }
	void write() { }
}
