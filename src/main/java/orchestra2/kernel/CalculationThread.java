/* Compile-only until issue 5 completes it. */
package orchestra2.kernel;

import java.util.concurrent.BlockingQueue;

class CalculationThread implements Runnable {
	CalculationThread(final CalculationThreadManager manager, final Calculator calculator,
			final BlockingQueue<Node[]> toDo, final BlockingQueue<Node[]> finished, final StopFlag stopFlag) { }
	@Override
	public void run() { }
}
