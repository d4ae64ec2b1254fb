/*
 * The table of the selected primary entities and their settings: include, name, concentration (the
 * fixed activity or the total), fixed activity, log activity (through a pH-style variable) and the
 * phase of the balance.
 */
package orchestra2;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

class ComponentTableModel extends AbstractTableModel implements RDBListener
{
    static final String[] COLUMNS = {"Include", "Primary entity", "Concentration", "Fixed activity", "Log activity", "Phase"};
    static final Class<?>[] CLASSES = {Boolean.class, String.class, Double.class, Boolean.class, Boolean.class, String.class};

    ArrayList<Entity> entities;
    Finder2 finder;

    ComponentTableModel(ArrayList<Entity> entities, Finder2 finder)
    {
        this.entities = entities;
        this.finder = finder;
        finder.rdb.addListener(this);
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
        return CLASSES[column];
    }

    /**
     * An entity without component info (a primary entity that the file does not set) shows only
     * its name and Include.
     */
    @Override
    public boolean isCellEditable(int row, int column)
    {
        return column == 0 || (column > 1 && entities.get(row).ci != null);
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        Entity e = entities.get(row);
        ComponentInfo ci = e.ci;
        if (column < 2 || ci == null)
            return column == 0 ? (Object) e.isSelected() : column == 1 ? e.name : null;
        switch (column)
        {
            case 2: return ci.activityFixed ? ci.unknownValue : ci.equationValue;
            case 3: return ci.activityFixed;
            case 4: return ci.logact;
            default: return ci.phase;
        }
    }

    /**
     * An unchecked Include drops the primary entity; the other columns change its settings, and a
     * fixed log activity sets its existing p-variable to minus log10 of the value.
     */
    @Override
    public void setValueAt(Object value, int row, int column)
    {
        Entity e = entities.get(row);
        ComponentInfo ci = e.ci;
        switch (column)
        {
            case 0:
                if (!(Boolean) value)
                {
                    finder.rdb.unSelectPrimaryEntity(e.name);
                    finder.refresh();
                }
                return;
            case 2:
                if (value == null)
                    return;
                if (ci.activityFixed)
                    ci.unknownValue = Double.parseDouble(value.toString());
                else
                    ci.equationValue = Double.parseDouble(value.toString());
                break;
            case 3: ci.activityFixed = (Boolean) value; break;
            case 4: ci.logact = (Boolean) value; break;
            default: ci.phase = value.toString();
        }
        UIVariable p = finder.rdb.UIVariables.get(ci.getpname());
        if (ci.activityFixed && ci.logact && p != null)
            p.value = -Math.log10(ci.unknownValue);
        fireTableRowsUpdated(row, row);
    }

    @Override
    public void RDBChanged()
    {
        fireTableDataChanged();
    }
}
