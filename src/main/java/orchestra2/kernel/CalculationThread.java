/*
 * A worker of CalculationThreadManager: takes node sets from the to-do queue, calculates each
 * node, and puts the set on the finished queue. It ends on an empty set or a cancelled flag.
 */
package orchestra2.kernel;

import java.util.concurrent.BlockingQueue;

import orchestra2.exception.ExitException;
import orchestra2.exception.ParserException;
import orchestra2.exception.ReadException;

class CalculationThread implements Runnable {

	final CalculationThreadManager manager;
	final Calculator calculator;
	final BlockingQueue<Node[]> toDo;
	final BlockingQueue<Node[]> finished;
	final StopFlag stopFlag;

	CalculationThread(final CalculationThreadManager manager, final Calculator calculator,
			final BlockingQueue<Node[]> toDo, final BlockingQueue<Node[]> finished, final StopFlag stopFlag) {
		this.manager = manager;
		this.calculator = calculator;
		this.toDo = toDo;
		this.finished = finished;
		this.stopFlag = stopFlag;
	}

	/**
	 * A set taken after a stop is still put back as finished, so that a waiting manager wakes up.
	 */
	@Override
	public void run() {
		try {
			while (true) {
				Node[] set = toDo.take();
				if (set.length == 0) {
					return;
				}
				for (Node node : set) {
					if (stopFlag.cancelled) {
						break;
					}
					try {
						calculator.calculate(node, stopFlag);
					} catch (ReadException | ParserException | ExitException e) {
						IO.showMessage(e);
					}
				}
				finished.put(set);
				if (stopFlag.cancelled) {
					return;
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
