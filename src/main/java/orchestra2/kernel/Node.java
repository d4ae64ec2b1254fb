/* Compile-only until issue 5 completes it. */
package orchestra2.kernel;

public class Node {
	public Node(final NodeType type) { }
	@Override
	public Node clone() { return null; }
	public void clone(final Node from) { }
	public void setValue(final int i, final double value) { }
}
