/*
 * The outputs of the chemistry file: a variable name, or a primary entity with a phase and a
 * suffix (the entities of that phase made of it). Each output is a ParameterList in outputs.
 */
package orchestra2;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import orchestra2.kernel.OrchestraReader;
import orchestra2.kernel.ParameterList;

class OutputSelectionPanel extends JPanel
{
    ReactionDatabase rdb;
    /**
     * The caller's Vector is changed in place. The panel adds and removes ParameterList entries,
     * and listModel is rebuilt from it each time.
     */
    Vector outputs;
    DefaultListModel<ParameterList> listModel = new DefaultListModel<>();
    JList<ParameterList> list = new JList<>(listModel);
    JTextField variable = new JTextField(12);
    JComboBox<String> primary;
    JComboBox<String> phase = new JComboBox<>();
    JTextField suffix = new JTextField(".con", 6);

    OutputSelectionPanel(ReactionDatabase rdb, Vector outputs)
    {
        this.rdb = rdb;
        this.outputs = outputs;
        setLayout(new BorderLayout());
        add(new JScrollPane(list), BorderLayout.CENTER);
        // The combo model is registered with the database, so when the primary entities change, a
        // name that disappeared gives way to the first in the list.
        ComponentComboBoxModel primaries = new ComponentComboBoxModel(rdb.getPrime());
        rdb.addListener(primaries);
        primary = new JComboBox<>(primaries);
        // An editable phase box lets a phase name be typed even if it is not among the listed
        // phases.
        phase.setEditable(true);

        JPanel controls = new JPanel(new GridLayout(3, 1));
        JPanel row = new JPanel();
        row.add(new JLabel("Variable:"));
        row.add(variable);
        JButton addVariable = new JButton("Add variable");
        addVariable.addActionListener(e -> add(variable.getText()));
        row.add(addVariable);
        controls.add(row);
        row = new JPanel();
        row.add(new JLabel("Primary entity:"));
        row.add(primary);
        row.add(new JLabel("Phase:"));
        row.add(phase);
        row.add(new JLabel("Suffix:"));
        row.add(suffix);
        JButton addEntities = new JButton("Add entities");
        addEntities.addActionListener(e ->
        {
            // Index 0 is the first name of the primary list and -1 means nothing is chosen;
            // neither adds an output. Otherwise, for example "Na+, diss, .con" becomes a
            // three-parameter output.
            if (primary.getSelectedIndex() > 0)
                add(primary.getSelectedItem() + ", " + phase.getSelectedItem() + ", " + suffix.getText());
        });
        row.add(addEntities);
        controls.add(row);
        row = new JPanel();
        JButton remove = new JButton("Remove selected");
        remove.addActionListener(e ->
        {
            // removeAll drops every output equal to a selected one, then the list is rebuilt from
            // outputs.
            outputs.removeAll(list.getSelectedValuesList());
            refreshAll();
        });
        row.add(remove);
        controls.add(row);
        add(controls, BorderLayout.SOUTH);
    }

    /**
     * Adds an output of the comma-separated parameters.
     */
    void add(String parameters)
    {
        if (parameters.trim().isEmpty())
            return;
        // The text is wrapped in parentheses so OrchestraReader reads it as one parameter list;
        // e.g. the variable text "pH" is read from "(pH)". Empty or blank text adds nothing.
        outputs.add(new ParameterList(new OrchestraReader(new StringReader("(" + parameters + ")"))));
        refreshAll();
    }

    void refreshAll()
    {
        listModel.clear();
        for (Object output : outputs)
            listModel.addElement((ParameterList) output);
        // removeAllItems clears the box's selection, so the chosen or typed phase is saved first
        // and set again after the current phase names are refilled; with none chosen, "diss" is
        // selected.
        Object chosen = phase.getSelectedItem();
        phase.removeAllItems();
        for (String name : rdb.phases.phases.keySet())
            phase.addItem(name);
        phase.setSelectedItem(chosen == null ? "diss" : chosen);
    }
}
