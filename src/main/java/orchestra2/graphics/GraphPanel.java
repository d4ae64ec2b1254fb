/*
 * Diagrams of a series of nodes: a combo of the variable names adds a diagram of the chosen
 * variable against the series variable (yAxis), and saves the layout to the panel's file. After
 * each time step the diagrams take the nodes' new values and the frame's title shows the step.
 */
package orchestra2.graphics;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import orchestra2.kernel.FileBasket;
import orchestra2.kernel.Node;
import orchestra2.kernel.NodeType;

public class GraphPanel extends JPanel {

	Vector<OneDGraph> diagrams = new Vector<>();
	FileBasket fileBasket;
	String filename;
	JFrame parentFrame;
	String yAxis;
	boolean flip = false;
	final List<Node> nodes;
	final NodeType nodeType;
	final JPanel diagramPanel = new JPanel(new GridLayout(1, 0));

	public GraphPanel(final JFrame parentFrame, final FileBasket fileBasket, final String filename,
			final List<Node> nodes, final NodeType nodeType, final String yAxis) {
		this.parentFrame = parentFrame;
		this.fileBasket = fileBasket;
		this.filename = filename;
		this.nodes = nodes;
		this.nodeType = nodeType;
		this.yAxis = yAxis;
		setLayout(new BorderLayout());
		JComboBox<String> variables = new JComboBox<>(new Vector<>(nodeType.getNames()));
		variables.setSelectedIndex(-1);
		variables.addActionListener(new XAxisSelectionListener(this, variables));
		JPanel top = new JPanel();
		top.add(new JLabel("Add a diagram of:"));
		top.add(variables);
		add(top, BorderLayout.NORTH);
		add(diagramPanel, BorderLayout.CENTER);
	}

	void addDiagram(final String name) {
		OneDGraph graph = new OneDGraph(this, name);
		graph.refreshData();
		diagrams.add(graph);
		diagramPanel.add(graph);
		diagramPanel.revalidate();
		SwingUtilities.invokeLater(new RepaintTask(this));
	}

	void write() {
		new DiagramSaveThread(this).start();
	}

	/**
	 * After a time step: the diagrams take the nodes' values, and the title the step and run time.
	 */
	public void timestepDone(final int timeStep, final long runtime) {
		new DiagramRefreshThread(this).start();
		SwingUtilities.invokeLater(new TimestepTitleThread(this, timeStep, runtime));
	}
}
