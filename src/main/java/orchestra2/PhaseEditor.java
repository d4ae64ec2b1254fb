/*
 * The phases of the reaction database by name. The chemistry file lists the selected phases as
 * "@phase(NAME)" lines, or "@phase(NAME, LINK)" for a linked phase.
 */
package orchestra2;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.io.Writer;
import java.util.TreeMap;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import orchestra2.kernel.OrchestraReader;
import orchestra2.kernel.ParameterList;

class PhaseEditor
{
    TreeMap<String, Phase> phases = new TreeMap<>();
    ReactionDatabase rdb;

    PhaseEditor(ReactionDatabase rdb)
    {
        this.rdb = rdb;
    }

    /**
     * Null when there is no phase of that name.
     */
    Phase getPhase(String name)
    {
        return phases.get(name);
    }

    Phase getPhaseOrCreate(String name)
    {
        Phase phase = phases.get(name);
        return phase == null ? addPhase(name) : phase;
    }

    Phase addPhase(String name)
    {
        Phase phase = new Phase(name, "");
        phases.put(name, phase);
        return phase;
    }

    /**
     * Links phase name to the parent phase with a factor, e.g. a solid solution's phase to min.
     */
    void linkPhase(String name, String parent, String factor)
    {
        getPhaseOrCreate(name).link = parent + ", " + factor;
    }

    /**
     * The phases that the text lists are selected, all others unselected.
     */
    void readPhasesFromFile(OrchestraReader reader) throws IOException
    {
        for (Phase phase : phases.values())
            phase.selected = false;
        int c;
        while ((c = reader.read()) != -1)
        {
            if (c == '@' && reader.readWord().equalsIgnoreCase("phase"))
            {
                ParameterList pl = new ParameterList(reader);
                Phase phase = getPhaseOrCreate(pl.get(0));
                StringBuilder link = new StringBuilder();
                for (int i = 1; i < pl.size(); i++)
                    link.append(i > 1 ? ", " : "").append(pl.get(i));
                phase.link = link.toString();
                phase.selected = true;
            }
        }
    }

    void write(Writer out) throws IOException
    {
        for (Phase phase : phases.values())
            if (phase.selected)
                out.write("@phase(" + phase.name + (phase.link.isEmpty() ? "" : ", " + phase.link) + ")\n");
    }

    /**
     * A check box for each phase, built again each time the panel is shown.
     */
    JPanel getPanel()
    {
        JPanel panel = new JPanel(new GridLayout(0, 4));
        JPanel top = new JPanel(new BorderLayout());
        top.add(panel, BorderLayout.NORTH);
        top.addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentShown(ComponentEvent e)
            {
                refreshPanel(panel);
            }
        });
        refreshPanel(panel);
        return top;
    }

    /**
     * Selecting or unselecting a phase changes which entities are selectable, in every tab.
     */
    void refreshPanel(JPanel panel)
    {
        panel.removeAll();
        for (Phase phase : phases.values())
        {
            JCheckBox box = new JCheckBox(phase.name, phase.selected);
            box.addActionListener(e ->
            {
                phase.selected = box.isSelected();
                rdb.reSelect();
                rdb.fireChanged();
                rdb.finder.refresh();
            });
            panel.add(box);
        }
        panel.revalidate();
    }
}
