/*
 * Edits a list of file names in place: the databases of the chemistry file.
 */
package orchestra2;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * names is the caller's own list, changed in place, and listModel mirrors it so that the shown
 * list and the saved list stay in the same order.
 */
class FileNameSet extends JPanel
{
    ArrayList<String> names;
    DefaultListModel<String> listModel = new DefaultListModel<>();
    JList<String> list = new JList<>(listModel);
    JTextField name = new JTextField(15);

    FileNameSet(ArrayList<String> names)
    {
        this.names = names;
        setLayout(new BorderLayout());
        listModel.addAll(names);
        add(new JScrollPane(list), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new BorderLayout());
        buttons.add(name, BorderLayout.NORTH);
        JButton add = new JButton("Add database");
        add.addActionListener(e ->
        {
            // Blank or whitespace-only text is ignored. Otherwise the trimmed name is appended to
            // both lists, and a name already there is added again.
            if (!name.getText().trim().isEmpty())
            {
                names.add(name.getText().trim());
                listModel.addElement(name.getText().trim());
            }
        });
        buttons.add(add, BorderLayout.WEST);
        JButton remove = new JButton("Remove");
        remove.addActionListener(e ->
        {
            // Each selected value removes its first equal entry from both lists, so they stay
            // identical; a name listed twice and selected once loses one copy.
            for (String selected : list.getSelectedValuesList())
            {
                names.remove(selected);
                listModel.removeElement(selected);
            }
        });
        buttons.add(remove, BorderLayout.EAST);
        add(buttons, BorderLayout.SOUTH);
    }
}
