/* Compile-only until issue 7 completes it. */
package orchestra2.graphics;

import javax.swing.JPanel;

class OneDGraph extends JPanel {
	void refreshData() { }
}
