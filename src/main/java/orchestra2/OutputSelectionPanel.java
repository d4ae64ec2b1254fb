/* Compile-only until issue 4 completes it. */
package orchestra2;

import java.util.Vector;

import javax.swing.JPanel;

class OutputSelectionPanel extends JPanel
{
    OutputSelectionPanel(ReactionDatabase rdb, Vector outputs) { }
    void refreshAll() { }
}
