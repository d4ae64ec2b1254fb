/* Compile-only until issue 4 completes it. */
package orchestra2;

import javax.swing.JPanel;

class AReactionTable
{
    AReactionTable(String phase, Finder2 finder, JPanel panel, ReactionDatabase rdb) { }
    void getEntities() { }
    void refresh() { }
}
