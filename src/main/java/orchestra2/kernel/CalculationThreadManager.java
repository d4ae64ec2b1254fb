/*
 * Runs a calculator over a list of nodes, either one by one on the calling thread or by cutting
 * the nodes into sets that worker CalculationThreads take from a blocking queue. The first call
 * does the setup: a local stop flag registered as a child of the external one, start estimates,
 * the sets and the workers. Later calls reuse the same sets and workers and only requeue the sets.
 * waitForProcessedNodes blocks until one finished set has come back per queued set, and stop
 * requests a stop and puts empty sets on the to-do queue.
 */
package orchestra2.kernel;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import orchestra2.exception.ExitException;
import orchestra2.exception.ParserException;
import orchestra2.exception.ReadException;

class CalculationThreadManager {
	/**
	 * True until the first processNodes call has done its one-time setup.
	 */
	boolean							firstTimeCalled			= true;
	private final Calculator		calculator;

	StopFlag						localStopFlag;
	StopFlag						externalStopFlag;
	int								nrThreads				= 0;
	BlockingQueue<Node[]>			nodeSetsToDo;
	BlockingQueue<Node[]>			nodeSetsFinished;
	ArrayList<Node[]>				nodeSets;
	int								nrNodeSetsTodo			= 0;

	/**
	 * When true, nodes start from the solution of the first successful node (option 1) instead of
	 * from the previous node.
	 */
	boolean							useFirstNodeAsStartEstimation	= false;

	/**
	 * The solved clone of the first call's first (or last) node, the start of option 1.
	 */
	Node							firstNodeSuccesfulClone;

	CalculationThreadManager(final int nrThreads, final Calculator calculator,
			final StopFlag stopFlag) throws ReadException {
		this.nrThreads = nrThreads;
		this.externalStopFlag = stopFlag;
		this.calculator = calculator;
	}

	/**
	 * Calculates the nodes in order and returns false as soon as one fails or the external flag is
	 * cancelled. Option 0 starts each node from its own unknowns; option 1 copies the successful
	 * clone's unknowns and retries from the previous node; option 2 starts from the previous node
	 * and retries from the clone. Other options calculate nothing.
	 */
	boolean calculateAllNodesSingleThread(final ArrayList<Node> nodes, final int estimationOption,
			final Node firstNodeSuccesfulClone) throws ReadException, ParserException,
			ExitException {
		Node previousNode = null;
		for (final Node node : nodes) {
			boolean ok = true;
			switch (estimationOption) {
			case 1:
				if (firstNodeSuccesfulClone != null) {
					calculator.copyUnknowns(firstNodeSuccesfulClone, node);
					ok = calculator.calculate(node, externalStopFlag);
					// if not successful try start from previous
					if (!ok && previousNode != null) {
						calculator.copyUnknowns(previousNode, node);
						ok = calculator.calculate(node, externalStopFlag);
					}
					previousNode = node;
				}
				break;
			case 2:
				if (previousNode != null) {
					calculator.copyUnknowns(previousNode, node);
					ok = calculator.calculate(node, externalStopFlag);
					// if not successful try start from successfull first node
					if (!ok && firstNodeSuccesfulClone != null) {
						calculator.copyUnknowns(firstNodeSuccesfulClone, node);
						ok = calculator.calculate(node, externalStopFlag);
						previousNode = node;
					}
				} else {
					// The first node under option 2 starts from its own unknowns.
					ok = calculator.calculate(node, externalStopFlag);
					previousNode = node;
				}
				break;
			case 0:
				ok = calculator.calculate(node, externalStopFlag);
				break;
			default:
				break;
			}
			if (ok == false) {
				return false;
			}
			if (externalStopFlag.cancelled) {
				return false;
			}
			// Whatever the option, the node just handled is the start estimate for the next one.
			previousNode = node;
		}
		return true;
	}

	void processNodes(final ArrayList<Node> nodesToCalculate) throws ReadException, ParserException,
			ExitException {
		// Never more threads than nodes, e.g. 8 threads and 3 nodes gives 3; only checked on the
		// first call, since later calls reuse the sets.
		if (firstTimeCalled && nrThreads > nodesToCalculate.size()) {
			nrThreads = nodesToCalculate.size();
		}
		// check for single thread
		if (nrThreads == 1) {
			if (firstTimeCalled) {
				localStopFlag = new StopFlag();
				externalStopFlag.addChild(localStopFlag);
				int estimationOption = 2;
				if (useFirstNodeAsStartEstimation) {
					estimationOption = 1;
				}
				// A clone of the first node is solved as a reference start; if that fails the last
				// node is tried, and the run goes on even if both fail.
				firstNodeSuccesfulClone = nodesToCalculate.get(0).clone();
				boolean succes = calculator.calculate(firstNodeSuccesfulClone, localStopFlag);
				if (!succes) {
					IO.showMessage("First node not successful, trying last node.....");
					firstNodeSuccesfulClone = nodesToCalculate.get(nodesToCalculate.size() - 1)
							.clone();
					succes = calculator.calculate(firstNodeSuccesfulClone, localStopFlag);
				}
				if (!succes) {
					IO.showMessage("First and last nodes were not successful");
				}
				succes = calculateAllNodesSingleThread(nodesToCalculate, estimationOption,
						firstNodeSuccesfulClone);
				firstTimeCalled = false;
				if (!succes) {
					// If the chosen option fails, the whole list is calculated again with option
					// 0, each node from its own unknowns.
					IO.showMessage("Other options did not work use option 0");
					calculateAllNodesSingleThread(nodesToCalculate, 0, firstNodeSuccesfulClone);
				}
			} else {
				// Later calls skip the trial runs and use option 0 unless the first-node option is
				// set, which starts from the first call's solved clone.
				int estimationOption = 0;
				if (useFirstNodeAsStartEstimation) {
					estimationOption = 1;
				}
				calculateAllNodesSingleThread(nodesToCalculate, estimationOption, firstNodeSuccesfulClone);
			}
		} // end 1 thread, start multi thread implementation
		else {
			if (firstTimeCalled) {
				localStopFlag = new StopFlag();
				externalStopFlag.addChild(localStopFlag);
				// set initial estimates
				if (useFirstNodeAsStartEstimation) {
					firstNodeSuccesfulClone = nodesToCalculate.get(0).clone();
					boolean succes = calculator.calculate(firstNodeSuccesfulClone, localStopFlag);
					if (!succes) {
						firstNodeSuccesfulClone = nodesToCalculate.get(nodesToCalculate.size() - 1)
								.clone();
						calculator.calculate(firstNodeSuccesfulClone, localStopFlag);
					}
					for (Node element : nodesToCalculate) {
						calculator.copyUnknowns(firstNodeSuccesfulClone, element);
					}
				}
				nodeSetsToDo = new LinkedBlockingQueue<>();
				nodeSetsFinished = new LinkedBlockingQueue<>();
				nodeSets = new ArrayList<>();

				// about ten sets per thread, at least one node per set
				int setSize = nodesToCalculate.size() / (nrThreads * 10);
				// E.g. 1000 nodes on 4 threads gives 1000 / 40 = 25 nodes per set, so 40 sets; 30
				// nodes gives 0, raised to 1, so 30 sets.
				setSize = Math.max(1, setSize);
				IO.println("Set size: " + setSize);

				int setCounter = 0;
				int i = 0;
				// Cuts the list into consecutive sets of setSize; the last holds the remainder,
				// e.g. 10 nodes at size 3 gives 3, 3, 3, 1.
				do {
					final ArrayList<Node> al = new ArrayList<>();
					for (int j = 0; j < setSize; j++) {
						al.add(nodesToCalculate.get(i));
						i++;
						if (i >= nodesToCalculate.size()) {
							break;
						}
					}
					// toArray fills this one-slot array only for a one-node set; larger sets get a
					// new array of their own size.
					Node[] tempField = new Node[1];
					tempField = al.toArray(tempField);
					nodeSets.add(tempField);
					setCounter++;
				} while (i < nodesToCalculate.size());

				IO.println("nr sets: " + setCounter + " " + nodeSets.size());
				nrNodeSetsTodo = nodeSets.size();
				nodeSetsToDo.addAll(nodeSets);

				// Create threads with executor
				ExecutorService executor = Executors.newCachedThreadPool();
				for (i = 0; i < nrThreads; i++) {
					// Each pool task submits a CalculationThread with its own calculator clone,
					// all sharing both queues and the local stop flag.
					executor.execute(() -> executor.execute(new CalculationThread(this,
							calculator.clone(), nodeSetsToDo, nodeSetsFinished, localStopFlag)));
				}
				firstTimeCalled = false;
				waitForProcessedNodes();
			} else {
				// Later calls requeue the same node arrays from the first call; nodesToCalculate
				// is not used in this branch.
				nrNodeSetsTodo = nodeSets.size();
				nodeSetsToDo.addAll(nodeSets);
				waitForProcessedNodes();
			}
		}
	}

	/**
	 * Takes one finished set per queued set and returns the elapsed nanoseconds. If the local flag
	 * is cancelled after a take, both queues are cleared and the wait ends early; an interrupt
	 * also ends it silently.
	 */
	long waitForProcessedNodes() {
		long startTime = System.nanoTime();
		try {
			int nrNodeSets = nrNodeSetsTodo;
			while (nrNodeSets > 0) {
				nodeSetsFinished.take();
				if (localStopFlag.cancelled) {
					nodeSetsToDo.clear();
					nodeSetsFinished.clear();
					break;
				}
				nrNodeSets--;
			}
		} catch (InterruptedException e) {
		}

		return System.nanoTime() - startTime;
	}

	synchronized void stop() {
		// Make sure that slow calculationthreads are stopped
		if (localStopFlag == null) {
			return;
		}
		if (nodeSetsToDo == null) {
			return;
		}
		externalStopFlag.pleaseStop("Final stop calculationThreadManager");
		// Puts nrThreads + 1 empty sets on the to-do queue, one more than the number of workers.
		for (int i = 0; i <= nrThreads; i++) {
			try {
				nodeSetsToDo.put(new Node[0]);
			} catch (InterruptedException e) {
			}
		}

	}
}
