/*
 * Handles Enter in the maximum field: parses the trimmed text as a double into axis.max and
 * repaints the Predom frame. Non-numeric text throws NumberFormatException and leaves max
 * unchanged.
 */
package orchestra2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

class Axis$3 implements ActionListener {

    final JTextField maxText;
    final Predom frame;
    final Axis axis;

    Axis$3(Axis axis, JTextField maxText, Predom frame)
    {
        super();
        this.axis = axis;
        this.maxText = maxText;
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        axis.max = Double.parseDouble(maxText.getText().trim());
        frame.repaint();
    }

}
