/* Compile-only until issue 3 completes it. */
package orchestra2;

import javax.swing.JPanel;

class EString extends JPanel
{
    String value;

    EString(String label, String value) { this.value = value; }
}
