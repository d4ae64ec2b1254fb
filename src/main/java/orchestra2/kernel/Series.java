/*
 * A series of nodes of one chemistry, with one variable going from a minimum to a maximum,
 * calculated once a time step by a CalculationThreadManager with a thread for each processor.
 */
package orchestra2.kernel;

import java.io.IOException;
import java.util.ArrayList;

import orchestra2.exception.ExitException;
import orchestra2.exception.ParserException;
import orchestra2.exception.ReadException;

public class Series {

	public final NodeType nodeType;
	public final ArrayList<Node> nodes = new ArrayList<>();
	final CalculationThreadManager manager;

	/**
	 * Throws a ReadException when the chemistry has no such variable.
	 */
	public Series(final FileID chemistry, final String variable, final double min, final double max,
			final int numberOfNodes) throws IOException, ReadException {
		Calculator calculator = new Calculator(chemistry);
		nodeType = calculator.nodeType;
		int index = nodeType.getIndex(variable);
		if (index < 0) {
			throw new ReadException("The chemistry of " + chemistry.name + " has no variable " + variable + ".");
		}
		for (int i = 0; i < numberOfNodes; i++) {
			Node node = new Node(nodeType);
			node.setValue(index, numberOfNodes == 1 ? min : min + i * (max - min) / (numberOfNodes - 1));
			nodes.add(node);
		}
		manager = new CalculationThreadManager(Runtime.getRuntime().availableProcessors(), calculator, new StopFlag());
	}

	/**
	 * Calculates every node once.
	 */
	public void timestep() throws ReadException, ParserException, ExitException {
		manager.processNodes(nodes);
	}

	/**
	 * Ends the calculation threads.
	 */
	public void stop() {
		manager.stop();
	}
}
