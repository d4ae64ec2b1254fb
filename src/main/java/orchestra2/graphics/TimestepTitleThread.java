/*
 * Sets the parent frame's title to the timestep and runtime, e.g. "Timestep: 5    (Runtime: 12
 * seconds.)"; does nothing when the panel has no parent frame.
 */
package orchestra2.graphics;

class TimestepTitleThread extends Thread {
	final int			timeStep;
	final long			runtime;
	final GraphPanel	graphPanel;

	TimestepTitleThread(final GraphPanel graphPanel, final int timeStep, final long runtime) {
		this.graphPanel = graphPanel;
		this.timeStep = timeStep;
		this.runtime = runtime;
	}

	@Override
	public void run() {
		if (graphPanel.parentFrame != null) {
			graphPanel.parentFrame.setTitle("Timestep: " + timeStep + "    (Runtime: "
					+ runtime + " seconds.)");
		}
	}
}
