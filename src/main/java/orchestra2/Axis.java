/*
 * One axis of a predominance diagram: its variable and the labelled fields of its minimum,
 * maximum and number of steps, each with its listener.
 */
package orchestra2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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
        minText.addActionListener(new MinFieldListener(this, minText, predom));
        maxText.addActionListener(new MaxFieldListener(this, maxText, predom));
        stepText.addActionListener(new StepsFieldListener(this, stepText, predom));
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

    /**
     * Handles Enter in the minimum field: parses the trimmed text as a double into axis.min and
     * repaints the Predom frame. Non-numeric text throws NumberFormatException and leaves min
     * unchanged.
     */
    static class MinFieldListener implements ActionListener {

        final JTextField minText;
        final Predom frame;
        final Axis axis;

        MinFieldListener(Axis axis, JTextField minText, Predom frame)
        {
            this.axis = axis;
            this.minText = minText;
            this.frame = frame;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            axis.min = Double.parseDouble(minText.getText().trim());
            frame.repaint();
        }
    }

    /**
     * Handles Enter in the maximum field: parses the trimmed text as a double into axis.max and
     * repaints the Predom frame. Non-numeric text throws NumberFormatException and leaves max
     * unchanged.
     */
    static class MaxFieldListener implements ActionListener {

        final JTextField maxText;
        final Predom frame;
        final Axis axis;

        MaxFieldListener(Axis axis, JTextField maxText, Predom frame)
        {
            this.axis = axis;
            this.maxText = maxText;
            this.frame = frame;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            axis.max = Double.parseDouble(maxText.getText().trim());
            frame.repaint();
        }
    }

    /**
     * Handles Enter in the step field: parses the trimmed text as an int into axis.steps and repaints
     * the Predom frame. Non-integer text throws NumberFormatException and leaves steps unchanged.
     */
    static class StepsFieldListener implements ActionListener {

        final JTextField stepText;
        final Predom frame;
        final Axis axis;

        StepsFieldListener(Axis axis, JTextField stepText, Predom frame)
        {
            this.axis = axis;
            this.stepText = stepText;
            this.frame = frame;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            axis.steps = Integer.parseInt(stepText.getText().trim());
            frame.repaint();
        }
    }
}
