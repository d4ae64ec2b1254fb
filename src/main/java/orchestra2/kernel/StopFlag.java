/*
 * Asks running calculations to stop; a stop is passed on to the flag's children.
 */
package orchestra2.kernel;

import java.util.ArrayList;

public class StopFlag {

	public volatile boolean cancelled = false;
	private final ArrayList<StopFlag> children = new ArrayList<>();

	public synchronized void pleaseStop(final String reason) {
		cancelled = true;
		for (StopFlag child : children) {
			child.pleaseStop(reason);
		}
	}

	public synchronized void addChild(final StopFlag child) {
		children.add(child);
	}
}
