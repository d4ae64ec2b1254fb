/*
 * A labelled text field whose text is kept in value.
 */
package orchestra2;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Other code reads value rather than the field, so value must follow every edit as it is typed,
 * with no Enter needed.
 */
class EString extends JPanel
{
    String value;
    final JTextField field;

    EString(String label, String value)
    {
        this.value = value;
        add(new JLabel(label));
        field = new JTextField(value, 8);
        add(field);
        // All three document events copy the whole current text, so insertions, deletions and
        // attribute changes leave value equal to the field's text.
        field.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void insertUpdate(DocumentEvent e)
            {
                EString.this.value = field.getText();
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                EString.this.value = field.getText();
            }

            @Override
            public void changedUpdate(DocumentEvent e)
            {
                EString.this.value = field.getText();
            }
        });
    }
}
