/*
 * A table of the selectable secondary entities of a phase ("all" for every phase) with their
 * reaction and log K; the Include column includes or excludes each of them.
 */
package orchestra2;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Rows come from the entities list, which starts empty and is replaced only by getEntities;
 * refresh just tells the JTable to redraw, so callers reload with getEntities first or the table
 * keeps showing the old list.
 */
class AReactionTable extends AbstractTableModel
{
    static final String[] COLUMNS = {"Include", "Entity", "Phase", "Reaction", "log K"};

    String phase;
    ReactionDatabase rdb;
    ArrayList<Entity> entities = new ArrayList<>();
    JTable table;

    AReactionTable(String phase, Finder2 finder, JPanel panel, ReactionDatabase rdb)
    {
        this.phase = phase;
        this.rdb = rdb;
        table = new JTable(this);
        table.setFont(finder.font);
        table.getColumnModel().getColumn(0).setMaxWidth(60);
        table.getColumnModel().getColumn(3).setPreferredWidth(400);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
    }

    ArrayList<Entity> getEntities()
    {
        // The phase "all" is matched ignoring case, so "ALL" also lists the selectable entities of
        // every phase; any other text lists those of that phase alone.
        entities = phase.equalsIgnoreCase("all") ? rdb.getSelectableEntities() : rdb.getSelectableEntities(phase);
        return entities;
    }

    void refresh()
    {
        fireTableDataChanged();
    }

    @Override
    public int getRowCount()
    {
        return entities.size();
    }

    @Override
    public int getColumnCount()
    {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column)
    {
        return COLUMNS[column];
    }

    @Override
    public Class<?> getColumnClass(int column)
    {
        // Reporting Boolean for column 0 makes the JTable draw and edit that column as a checkbox,
        // which is why setValueAt can cast the value to Boolean.
        return column == 0 ? Boolean.class : String.class;
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        return column == 0;
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        Entity e = entities.get(row);
        Reaction r = e.formationReaction;
        switch (column)
        {
            case 0: return e.isSelected();
            case 1: return e.name;
            case 2: return e.phase();
            // A primary entity has no formation reaction, so its Reaction and log K cells stay
            // empty instead of failing on null.
            case 3: return r == null ? "" : r.formula();
            default: return r == null ? "" : Reaction.number(r.logK);
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        // Only the Include column is editable, so a checked box clears excluded and an unchecked
        // one sets it. The row is redrawn first, then the database listeners are told, since the
        // change can alter which entities are selectable elsewhere.
        entities.get(row).excluded = !(Boolean) value;
        fireTableRowsUpdated(row, row);
        rdb.fireChanged();
    }
}
