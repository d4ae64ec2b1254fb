/* Compile-only until issue 4 completes it. */
package orchestra2;

import javax.swing.JTabbedPane;

class EntityTabPane2 extends JTabbedPane
{
    EntityTabPane2(Finder2 finder) { }
    void refresh() { }
}
