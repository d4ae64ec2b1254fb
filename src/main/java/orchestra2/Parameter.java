/*
 * The parameter row of a predominance diagram: a combo of the variable names, the name field the
 * combo fills, and the value that every grid point of the next diagram starts with.
 */
package orchestra2;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class Parameter extends JPanel
{
    final JTextField name = new JTextField(12);
    double value = 0;

    Parameter(Predom predom)
    {
        add(new JLabel("Parameter:"));
        JComboBox<String> combo = new JComboBox<>(predom.variables);
        combo.addActionListener(new ParameterNameListener(this, combo));
        add(combo);
        add(name);
        add(new JLabel("value:"));
        JTextField valueText = new JTextField(String.valueOf(value), 8);
        valueText.addActionListener(new ParameterValueListener(this, valueText));
        add(valueText);
    }
}
