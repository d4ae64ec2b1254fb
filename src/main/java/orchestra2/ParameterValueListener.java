/*
 * On each action, parses the text field's trimmed text as a double into the Parameter's value;
 * non-numeric text throws NumberFormatException and leaves value unchanged.
 */
package orchestra2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

class ParameterValueListener implements ActionListener{
  final JTextField valueText;
  final Parameter parameter;
  ParameterValueListener(final Parameter par, final JTextField item){
    this.parameter = par;
    this.valueText = item;
  }
  public void actionPerformed(final ActionEvent e){
    parameter.value  = Double.parseDouble(valueText.getText().trim());
  }
}
