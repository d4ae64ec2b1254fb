/*
 * One calculation point: a value for each variable of its node type, starting at the type's start
 * values.
 */
package orchestra2.kernel;

public class Node {

	public final NodeType type;
	final double[] values;

	public Node(final NodeType type) {
		this.type = type;
		values = type.startValues.clone();
	}

	@Override
	public Node clone() {
		Node node = new Node(type);
		node.clone(this);
		return node;
	}

	/**
	 * Copies from's values into this node.
	 */
	public void clone(final Node from) {
		System.arraycopy(from.values, 0, values, 0, values.length);
	}

	public void setValue(final int i, final double value) {
		values[i] = value;
	}

	public double getValue(final int i) {
		return values[i];
	}

	public double getValue(final String name) {
		return values[type.getIndex(name)];
	}
}
