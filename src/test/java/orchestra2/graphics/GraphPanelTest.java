/*
 * Checks that a GraphPanel takes its x values from the nodes of a Series after each timestep, and
 * that a Series refuses a variable that the example input does not define. The Series computes
 * eight nodes with pH stepping from 3 to 10. The panel reads the first diagram's x from OH-.con
 * and its y from the pH.
 */
package orchestra2.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import orchestra2.exception.ReadException;
import orchestra2.kernel.FileBasket;
import orchestra2.kernel.FileID;
import orchestra2.kernel.Node;
import orchestra2.kernel.Series;

public class GraphPanelTest {

	static final FileID EXAMPLE = new FileID(new FileBasket("example"), "chemistry.inp");

	@Test
	public void diagramsTakeTheNodesValuesOfTheirVariableAfterEachTimestep() throws Exception {
		Series series = new Series(EXAMPLE, "pH", 3, 10, 8);
		series.timestep();
		GraphPanel panel = new GraphPanel(null, null, "diagrams.txt", series.nodes, series.nodeType, "pH");
		panel.addDiagram("OH-.con");
		panel.addDiagram("Fe+2.con");
		OneDGraph graph = panel.diagrams.get(0);
		for (int i = 0; i < 8; i++) {
			Node node = series.nodes.get(i);
			assertEquals(3 + i, node.getValue("pH"), 1e-12);
			assertEquals(node.getValue("OH-.con"), graph.x[i], 0);
			assertEquals(3 + i, graph.y[i], 1e-12);
			// OH- rises with pH, so x must strictly increase along the nodes.
			assertTrue(i == 0 || graph.x[i] > graph.x[i - 1]);
		}
		ArrayList<String> lines = new ArrayList<>();
		for (OneDGraph diagram : panel.diagrams) {
			lines.add(diagram.toString());
		}
		assertEquals("[Diagram: OH-.con, Diagram: Fe+2.con]", lines.toString());

		series.nodes.get(0).setValue(series.nodeType.getIndex("OH-.con"), 42);
		// The panel refreshes after timestepDone on its own schedule, so the test polls for up to
		// five seconds until the changed value of node 0 reaches the graph.
		panel.timestepDone(2, 0);
		long end = System.currentTimeMillis() + 5000;
		while (graph.x[0] != 42 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals(42, graph.x[0], 0);
		// Stopping the series ends its calculation threads.
		series.stop();
	}

	@Test(expected = ReadException.class)
	public void aSeriesOfAnUnknownVariableIsRefused() throws Exception {
		new Series(EXAMPLE, "pHH", 3, 10, 8);
	}
}
