/*
 * Builds one control row for an area of a predominance diagram: an include check box, a colour
 * button, a variable combo and a factor field. It also holds two labels that show the area's
 * variable name as HTML with chemical subscripts and superscripts. The listeners write straight
 * into the shared Predom: unchecking removes this area from predom.areas, and colour changes
 * update the field and repaint. HTMLName is a static converter from dotted variable names to that
 * HTML display form.
 */
package orchestra2;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import orchestra2.kernel.IO;

class Area extends JPanel
{
    Color color = new Color(0, 0, 0);
    String name = "";
    final JButton button;
    int sumx, sumy;
    int number;
    JLabel label;
    JLabel label2;
    /**
     * Reference to this row, used by the check-box listener to remove it from predom.areas.
     */
    Area thisArea = this;
    final JTextField factor = new JTextField();
    /**
     * Names containing "|" take a short path and are returned as plain text without HTML wrapping.
     * Other names are split at the last "." and the suffix is added in brackets unless it is "con"
     * or "min". For example "Ca+2.con" becomes name "Ca+2", which renders as "Ca", then a
     * superscript "2+".
     */
    public static String HTMLName(String name)
    {
        String cleanname = "";
        if (name.contains("|"))   // concentration/component selection
        {
            return name.substring(name.lastIndexOf(".") + 1, name.length()).replace("|", "-"); // keep the part after the last "." and replace "|" by "-"
        }
        else  //variables
        {
            if (name.contains("."))
            {
                cleanname = name.substring(name.lastIndexOf(".") + 1, name.length());
                name = name.substring(0, name.lastIndexOf(".")); // cut off the extra "."
            }
            if (!(cleanname.equalsIgnoreCase("con") || cleanname.equalsIgnoreCase("min")))
            {
                name = name + "[" + cleanname + "]"; // put the components between [ ]
            }
        }
        // Per-character state machine: state 0 copies ordinary text, state 1 puts a run of digits
        // and dots in a subscript, and state 2 puts a sign and its following digits in a
        // superscript. Every character read has "[" and "]" mapped to "(" and ")".
        StringReader s = new StringReader(name);
        int k = -1;
        int state;
        StringBuilder sb = new StringBuilder();
        try
        {
            k = s.read();
            if (k == ']')
            {
                k = ')';
            }
            if (k == '[')
            {
                k = '(';
            }
            // digits become subscripts, charges become superscripts
            main_loop:
            while (k != -1)
            {
                if (k == '-' || k == '+')
                {
                    state = 2;
                }
                else if ((k >= '0' && k <= '9') || k == '.')
                {
                    state = 1;
                }
                else
                {
                    state = 0;
                }
                switch (state)
                {
                    case 0:
                        sb.append((char) k);
                        k = s.read();
                        if (k == ']')
                        {
                            k = ')';
                        }
                        if (k == '[')
                        {
                            k = '(';
                        }
                        // Plain text is copied until a digit, a sign or the end of input; a "." is
                        // copied here, so it only starts a subscript when it follows a digit run.
                        while (!((k >= '0' && k <= '9') || k == '-' || k == '+' || k == -1))
                        {
                            sb.append((char) k);
                            k = s.read();
                            if (k == ']')
                            {
                                k = ')';
                            }
                            if (k == '[')
                            {
                                k = '(';
                            }
                        }
                        break;
                    // Example "H2O": "H" is copied, "2" opens a subscript, "O" ends it and returns
                    // to state 0.
                    case 1:
                        sb.append("<sub><FONT size=\"-1\">");
                        sb.append((char) k);
                        k = s.read();
                        if (k == ']')
                        {
                            k = ')';
                        }
                        if (k == '[')
                        {
                            k = '(';
                        }
                        while (k != -1)
                        {
                            if ((k >= '0' && k <= '9') || k == '.')
                            {
                                if (k == '-' || k == '+')
                                {
                                    sb.append("</FONT></sub>");
                                    continue main_loop;
                                }
                                sb.append((char) k);
                                k = s.read();
                                if (k == ']')
                                {
                                    k = ')';
                                }
                                if (k == '[')
                                {
                                    k = '(';
                                }
                            }
                            else
                            {
                                break;
                            }
                        }
                        sb.append("</FONT></sub>");
                        break;
                    // The sign is held in c and appended after its digits, so "-2" displays as
                    // "2-". A lone sign becomes a superscript with just the sign.
                    case 2:
                        sb.append("<sup><FONT size=\"-1\">");
                        char c = (char) k;
                        k = s.read();
                        if (k == ']')
                        {
                            k = ')';
                        }
                        if (k == '[')
                        {
                            k = '(';
                        }
                        while (k != -1)
                        {
                            if ((k >= '0' && k <= '9') || k == '.')
                            {
                                sb.append((char) k);
                                k = s.read();
                                if (k == ']')
                                {
                                    k = ')';
                                }
                                if (k == '[')
                                {
                                    k = '(';
                                }
                            }
                            else
                            {
                                break;
                            }
                        }
                        sb.append(c);
                        sb.append("</FONT></sup>");
                }
            }
        }
        catch (IOException io)
        {
        }
        // An IOException from the StringReader is ignored, and whatever was built so far is
        // wrapped and returned.
        return "<HTML>" + sb.toString() + "</HTML>";
    }
    /**
     * factorText must parse as a double (see Double.valueOf below), or a NumberFormatException
     * escapes. The tooltip is set before the factor text is reformatted, so it shows the raw
     * string.
     */
    Area(Predom predom, String nname, Color col, String factorText)
    {
        name = nname;
        color = col;
        factor.setText(factorText);
        button = new JButton();
        label = new JLabel(HTMLName(name));
        label2 = new JLabel(HTMLName(name));
        label.setToolTipText(name + " * " + factor.getText());
        label.addMouseMotionListener(new MouseMotionAdapter()
        {
            @Override
            public void mouseDragged(MouseEvent e)
            {
                int x = e.getX();
                int y = e.getY();
            }
        });

        // The box starts checked; unchecking removes this area from predom.areas, checking adds it
        // back at the end, and either repaints.
        JCheckBox xCheckBox = new JCheckBox();
        xCheckBox.setSelected(true);
        xCheckBox.addActionListener((ActionEvent event) ->
        {
            predom.areas.remove(thisArea);
            if (xCheckBox.isSelected()) predom.areas.add(thisArea);
            predom.repaint();
        });
        add(xCheckBox);

        button.setBackground(color);
        button.addActionListener((ActionEvent event) ->
        {
            // Opens a modal chooser starting at the current colour, then updates the button and
            // repaints the diagram; a cancelled chooser keeps the colour.
            Color chosen = JColorChooser.showDialog(null, "Area Color", color);
            if (chosen != null) color = chosen;
            button.setBackground(color);
            predom.repaint();
        });
        add(button);

        JComboBox chooseCombo = new JComboBox(predom.variables);
        chooseCombo.setBackground(Color.white);
        chooseCombo.addActionListener((ActionEvent event) ->
        {
            // Updates the text of both existing labels, unlike refreshName, which replaces the
            // label objects.
            name = chooseCombo.getSelectedItem().toString();
            label.setText(HTMLName(name));
            label2.setText(HTMLName(name));
        });
        int i;
        // Finds name in predom.variables, ignoring case, and falls back to index 0 if it is
        // absent. Because the combo listener is already attached, this selection can replace name
        // with the list's entry.
        for (i = 0; i < predom.variables.size(); i++)
        {
            if (name.equalsIgnoreCase(predom.variables.get(i)))
            {
                break;
            }
        }
        if (i == predom.variables.size())
        {
            i = 0;
        }

        chooseCombo.setSelectedIndex(i);
        add(chooseCombo);

        factor.addActionListener((ActionEvent event) ->
        {
            factor.invalidate();
        });
        factor.setText(IO.format2(Double.valueOf(factorText), 5, 3, '.'));
        add(factor);
    }
    /**
     * Creates new label objects; any container still holding the old labels keeps showing the old
     * text.
     */
    void refreshName()
    {
        label = new JLabel(HTMLName(name));
        label2 = new JLabel(HTMLName(name));
    }
}
