/* Compile-only until issue 3 completes it. */
package orchestra2;

import org.w3c.dom.Element;

class Mineral extends Entity
{
    Mineral(String name, PhaseEditor phases) { super(name, "min", "0", phases); }
    void write(Element root) { }
}
