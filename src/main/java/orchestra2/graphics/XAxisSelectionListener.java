/*
 * Reacts to a choice in the x-axis combo box by adding a diagram for the selected name to the
 * panel, then calling the panel's write.
 */
package orchestra2.graphics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

class XAxisSelectionListener implements ActionListener {
	final JComboBox			xAxisVariableComboBox;
	final GraphPanel	graphPanel;

	XAxisSelectionListener(final GraphPanel graphPanel, final JComboBox xAxisVariableComboBox) {
		this.graphPanel = graphPanel;
		this.xAxisVariableComboBox = xAxisVariableComboBox;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// The combo box must hold strings, or this cast throws ClassCastException.
		graphPanel.addDiagram((String) xAxisVariableComboBox.getSelectedItem());
		graphPanel.write();
	}
}
