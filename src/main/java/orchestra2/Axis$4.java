/*
 * Handles Enter in the step field: parses the trimmed text as an int into axis.steps and repaints
 * the Predom frame. Non-integer text throws NumberFormatException and leaves steps unchanged.
 */
package orchestra2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

class Axis$4 implements ActionListener {

    final JTextField stepText;
    final Predom frame;
    final Axis axis;

    Axis$4(Axis axis, JTextField stepText, Predom frame)
    {
        super();
        this.axis = axis;
        this.stepText = stepText;
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        axis.steps = Integer.parseInt(stepText.getText().trim());
        frame.repaint();
    }

}
