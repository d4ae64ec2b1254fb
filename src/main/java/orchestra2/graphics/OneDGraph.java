/*
 * A diagram of one variable (horizontal) against the series variable (vertical, reversed when the
 * panel is flipped) over the nodes of a GraphPanel.
 */
package orchestra2.graphics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class OneDGraph extends JPanel {

	static final int MARGIN = 45;

	final GraphPanel graphPanel;
	final String variable;
	/**
	 * x and y hold one value per node, in list order; refreshData builds new arrays and swaps them
	 * in, and paintComponent reads both references once at its start.
	 */
	double[] x = new double[0];
	double[] y = new double[0];

	OneDGraph(final GraphPanel graphPanel, final String variable) {
		this.graphPanel = graphPanel;
		this.variable = variable;
		setBackground(Color.white);
		setPreferredSize(new Dimension(300, 400));
		setBorder(BorderFactory.createTitledBorder(variable));
	}

	/**
	 * Takes the nodes' values of the variable and of the series variable.
	 */
	void refreshData() {
		int index = graphPanel.nodeType.getIndex(variable), yIndex = graphPanel.nodeType.getIndex(graphPanel.yAxis);
		double[] newX = new double[graphPanel.nodes.size()], newY = new double[newX.length];
		for (int i = 0; i < newX.length; i++) {
			newX[i] = graphPanel.nodes.get(i).getValue(index);
			newY[i] = graphPanel.nodes.get(i).getValue(yIndex);
		}
		x = newX;
		y = newY;
	}

	@Override
	protected void paintComponent(final Graphics g) {
		super.paintComponent(g);
		double[] xs = x, ys = y;
		// Before the first refresh, or when there are no nodes, only the background is painted.
		if (xs.length == 0) {
			return;
		}
		// Each axis runs from the data's own minimum to its maximum, so the line always fills the
		// frame.
		double xMin = min(xs), xMax = max(xs), yMin = min(ys), yMax = max(ys);
		int w = getWidth() - 2 * MARGIN, h = getHeight() - 2 * MARGIN;
		g.setColor(Color.black);
		g.drawRect(MARGIN, MARGIN, w, h);
		g.drawString(number(xMin), MARGIN, MARGIN + h + 15);
		String right = number(xMax);
		// The maximum label is right-aligned and drawn 15 pixels lower than the minimum label, so
		// the two stay apart on a narrow diagram.
		g.drawString(right, MARGIN + w - g.getFontMetrics().stringWidth(right), MARGIN + h + 30);
		g.drawString(number(graphPanel.flip ? yMax : yMin), 2, MARGIN + h);
		g.drawString(number(graphPanel.flip ? yMin : yMax), 2, MARGIN + 10);
		g.drawString(graphPanel.yAxis, 2, MARGIN - 5);
		g.setColor(Color.blue);
		// Consecutive nodes are joined by straight lines in list order, so a single node shows
		// only the frame and labels.
		for (int i = 1; i < xs.length; i++) {
			g.drawLine(px(xs[i - 1], xMin, xMax, w), py(ys[i - 1], yMin, yMax, h), px(xs[i], xMin, xMax, w),
					py(ys[i], yMin, yMax, h));
		}
	}

	private int px(final double value, final double min, final double max, final int w) {
		// When all values are equal, max > min fails and every point goes to the middle instead of
		// dividing by zero. For example, min 0, max 10, w 200 and value 2.5 give 45 + 50 = 95.
		return MARGIN + (int) Math.round(max > min ? (value - min) / (max - min) * w : w / 2.0);
	}

	private int py(final double value, final double min, final double max, final int h) {
		double f = max > min ? (value - min) / (max - min) : 0.5;
		// Screen y grows downward, so the minimum (f = 0) lands at MARGIN + h, the bottom, unless
		// the panel is flipped.
		return MARGIN + (int) Math.round((graphPanel.flip ? f : 1 - f) * h);
	}

	private static double min(final double[] values) {
		// On an empty array this gives positive infinity, but paintComponent returns before
		// calling it in that case.
		double m = Double.POSITIVE_INFINITY;
		for (double v : values) {
			m = Math.min(m, v);
		}
		return m;
	}

	private static double max(final double[] values) {
		double m = Double.NEGATIVE_INFINITY;
		for (double v : values) {
			m = Math.max(m, v);
		}
		return m;
	}

	private static String number(final double value) {
		// Three significant digits, so 0.0012345 prints as 0.00123. Locale.US keeps the decimal
		// separator a dot.
		return String.format(Locale.US, "%.3g", value);
	}

	/**
	 * The diagram's line in the saved layout.
	 */
	@Override
	public String toString() {
		return "Diagram: " + variable;
	}
}
