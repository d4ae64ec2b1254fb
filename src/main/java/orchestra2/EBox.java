/* Compile-only until issue 3 completes it. */
package orchestra2;

import javax.swing.JCheckBox;

class EBox extends JCheckBox
{
    EBox(String label, boolean selected, AdsModel model) { super(label, selected); }
}
