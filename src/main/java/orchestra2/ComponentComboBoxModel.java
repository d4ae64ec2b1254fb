/*
 * A combo box model over the database's list of primary entity names ("all" first), which follows
 * every change of the selection. Some name is always selected once the list has one.
 */
package orchestra2;

import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

class ComponentComboBoxModel extends AbstractListModel<String> implements ComboBoxModel<String>, RDBListener
{
    ArrayList<String> names;
    Object selected;

    ComponentComboBoxModel(ArrayList<String> names)
    {
        this.names = names;
        selected = names.isEmpty() ? null : names.get(0);
    }

    @Override
    public int getSize()
    {
        return names.size();
    }

    @Override
    public String getElementAt(int i)
    {
        return names.get(i);
    }

    @Override
    public void setSelectedItem(Object item)
    {
        selected = item;
        fireContentsChanged(this, -1, -1);
    }

    @Override
    public Object getSelectedItem()
    {
        return selected;
    }

    /**
     * A selected name that is no longer listed gives way to the first.
     */
    @Override
    public void RDBChanged()
    {
        if (!names.contains(selected))
            selected = names.isEmpty() ? null : names.get(0);
        fireContentsChanged(this, 0, names.size() - 1);
    }
}
