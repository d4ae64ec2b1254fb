/*
 * A panel that shows the text of one file and gives it back, possibly edited.
 */
package orchestra2;

import javax.swing.JPanel;

abstract class Viewer extends JPanel
{
    String filename;

    abstract String getData();

    abstract void setData(String s);

    abstract String type();

    abstract String getButtonText();
}
