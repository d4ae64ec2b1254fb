/* Compile-only until issue 6 completes it. */
package orchestra2;

import javax.swing.JPanel;

class Axis extends JPanel
{
    double min, max;
    int steps;
}
