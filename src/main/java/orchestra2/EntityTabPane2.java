/*
 * The entities that can be made primary, one tab a phase. Choosing one in a list makes it primary;
 * a secondary entity swaps with a component of its reaction.
 */
package orchestra2;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;

class EntityTabPane2 extends JTabbedPane
{
    Finder2 finder;

    EntityTabPane2(Finder2 finder)
    {
        this.finder = finder;
    }

    /**
     * Every tab is rebuilt from the database, so the title of the selected tab is kept first. Tab
     * indexes shift when phases come or go, so the choice is restored by title instead.
     */
    void refresh()
    {
        int selectedTab = getSelectedIndex();
        String title = selectedTab < 0 ? null : getTitleAt(selectedTab);
        removeAll();
        ArrayList<Entity> candidates = new ArrayList<>(finder.rdb.getUnselectedEntities());
        candidates.addAll(finder.rdb.getSelectableEntities());
        // The TreeMap sorts the tabs by phase name, and each phase's Vector keeps the entities in
        // the order the two database lists gave them.
        TreeMap<String, Vector<Entity>> perPhase = new TreeMap<>();
        for (Entity e : candidates)
            if (e.isPrimary() || e.formationReaction != null)
                perPhase.computeIfAbsent(e.phase(), p -> new Vector<>()).add(e);
        for (String phase : perPhase.keySet())
        {
            JList<Entity> list = new JList<>(perPhase.get(phase));
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            list.addListSelectionListener(e ->
            {
                // Events still adjusting, and a cleared selection, are ignored so one finished
                // choice makes exactly one selectPrimaryEntity call followed by finder.refresh.
                if (!e.getValueIsAdjusting() && list.getSelectedValue() != null)
                {
                    finder.rdb.selectPrimaryEntity(list.getSelectedValue());
                    finder.refresh();
                }
            });
            addTab(phase, new JScrollPane(list));
        }
        // indexOfTab gives -1 when the remembered phase has no tab any more; then the pane keeps
        // its default selection.
        if (title != null && indexOfTab(title) >= 0)
            setSelectedIndex(indexOfTab(title));
    }
}
