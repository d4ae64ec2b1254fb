/* Compile-only until issue 4 completes it. */
package orchestra2;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

class ComponentTableModel extends AbstractTableModel implements RDBListener
{
    ComponentTableModel(ArrayList<Entity> entities, Finder2 finder) { }
    public int getRowCount() { return 0; }
    public int getColumnCount() { return 6; }
    public Object getValueAt(int row, int column) { return null; }
    public void RDBChanged() { }
}
