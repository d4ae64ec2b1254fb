/*
 * One axis of a predominance diagram: its variable and the labelled fields of its minimum,
 * maximum and number of steps. It holds no anonymous class, so that javac's names for those do not
 * clash with Axis$2, Axis$3 and Axis$4.
 */
package orchestra2;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class Axis extends JPanel
{
    String variable;
    int index;
    double min, max;
    int steps;

    Axis(Predom predom, String variable, double min, double max, int steps)
    {
        this.variable = variable;
        this.index = predom.nt.getIndex(variable);
        this.min = min;
        this.max = max;
        this.steps = steps;
        JTextField minText = new JTextField(String.valueOf(min), 5);
        JTextField maxText = new JTextField(String.valueOf(max), 5);
        JTextField stepText = new JTextField(String.valueOf(steps), 4);
        minText.addActionListener(new Axis$2(this, minText, predom));
        maxText.addActionListener(new Axis$3(this, maxText, predom));
        stepText.addActionListener(new Axis$4(this, stepText, predom));
        add(new JLabel(variable + "  min:"));
        add(minText);
        add(new JLabel("max:"));
        add(maxText);
        add(new JLabel("steps:"));
        add(stepText);
    }

    /**
     * The value of grid point i of steps.
     */
    double value(int i)
    {
        return min + i * (max - min) / (steps - 1);
    }
}
