/* Compile-only until issue 4 completes it. */
package orchestra2;

import java.util.ArrayList;

import javax.swing.JPanel;

class FileNameSet extends JPanel
{
    FileNameSet(ArrayList<String> names) { }
}
