/* Compile-only until issue 3 completes it. */
package orchestra2;

import java.io.IOException;
import java.io.Writer;

class UIVariable
{
    String name;
    boolean global;

    UIVariable(String name, double value, String rest) { this.name = name; }
    void write(Writer out) throws IOException { }
}
