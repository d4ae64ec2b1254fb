/*
 * Refreshes the data of every diagram on the panel in turn, then requests a single repaint so all
 * updates appear together.
 */
package orchestra2.graphics;

import java.util.Enumeration;

class DiagramRefreshThread extends Thread {

	final GraphPanel graphPanel;

	DiagramRefreshThread(final GraphPanel graphPanel) {
		this.graphPanel = graphPanel;
	}

	@Override
	public void run() {
		Enumeration<OneDGraph> eg = graphPanel.diagrams.elements();
		while (eg.hasMoreElements()) {
			eg.nextElement().refreshData();
		}
		graphPanel.repaint();
	}
}
