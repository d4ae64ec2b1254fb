/*
 * Handles Enter in the minimum field: parses the trimmed text as a double into axis.min and
 * repaints the Predom frame. Non-numeric text throws NumberFormatException and leaves min
 * unchanged.
 */
package orchestra2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

class Axis$2 implements ActionListener {

    final JTextField minText;
    final Predom frame;
    final Axis axis;

    Axis$2(Axis axis, JTextField minText, Predom frame)
    {
        super();
        this.axis = axis;
        this.minText = minText;
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        axis.min = Double.parseDouble(minText.getText().trim());
        frame.repaint();
    }

}
