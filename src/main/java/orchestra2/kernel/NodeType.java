/*
 * The variables of a node: their names, in a fixed order, and their start values.
 */
package orchestra2.kernel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NodeType {

	private final ArrayList<String> names = new ArrayList<>();
	private final HashMap<String, Integer> indices = new HashMap<>();
	public final double[] startValues;

	NodeType(final List<String> names, final List<Double> startValues) {
		this.startValues = new double[names.size()];
		for (int i = 0; i < names.size(); i++) {
			this.names.add(names.get(i));
			indices.put(names.get(i), i);
			this.startValues[i] = startValues.get(i);
		}
	}

	public int size() {
		return names.size();
	}

	public List<String> getNames() {
		return names;
	}

	/**
	 * -1 when there is no variable of that name.
	 */
	public int getIndex(final String name) {
		Integer i = indices.get(name);
		return i == null ? -1 : i;
	}
}
