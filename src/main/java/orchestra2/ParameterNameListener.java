/*
 * Whenever the combo fires an action, copies its selected item's text into the Parameter's name
 * field and marks that field's layout as invalid.
 */
package orchestra2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

class ParameterNameListener implements ActionListener{
  final JComboBox comboBox;
  final Parameter parameter;
  ParameterNameListener(final Parameter par,final JComboBox cb){
    this.parameter = par;
    this.comboBox = cb;
  }
  public void actionPerformed(final ActionEvent e){
    parameter.name.setText(comboBox.getSelectedItem().toString());
    parameter.name.invalidate();
  }
}
