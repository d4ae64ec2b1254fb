/*
 * The include box of an adsorption model: a click includes or excludes all of the model's species.
 */
package orchestra2;

import javax.swing.JCheckBox;

class EBox extends JCheckBox
{
    EBox(String label, boolean selected, AdsModel model)
    {
        super(label, selected);
        addActionListener(e -> model.listenToclick(isSelected()));
    }
}
