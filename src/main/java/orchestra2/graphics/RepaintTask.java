/*
 * Runnable that only calls repaint on the given panel when run.
 */
package orchestra2.graphics;

class RepaintTask implements Runnable {

	final GraphPanel graphPanel;

	RepaintTask(final GraphPanel graphPanel) {
		this.graphPanel = graphPanel;
	}

	@Override
	public void run() {
		graphPanel.repaint();
	}
}
