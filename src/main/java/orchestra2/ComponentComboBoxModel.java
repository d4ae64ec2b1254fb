/* Compile-only until issue 4 completes it. */
package orchestra2;

import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;

class ComponentComboBoxModel extends DefaultComboBoxModel implements RDBListener
{
    ComponentComboBoxModel(ArrayList<String> names) { }
    public void RDBChanged() { }
}
