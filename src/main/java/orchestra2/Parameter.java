/* Compile-only until issue 6 completes it. */
package orchestra2;

import javax.swing.JPanel;
import javax.swing.JTextField;

class Parameter extends JPanel
{
    JTextField name = new JTextField();
    double value;
}
