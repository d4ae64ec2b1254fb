/* Compile-only until issue 5 completes it. */
package orchestra2.kernel;

public class StopFlag {
	public volatile boolean cancelled = false;
	public void pleaseStop(final String reason) { cancelled = true; }
	public void addChild(final StopFlag child) { }
}
