/*
 * A variable of the chemistry file: "@Var: NAME VALUE REST" or, when global, "@GlobalVar: ...".
 */
package orchestra2;

import java.io.IOException;
import java.io.Writer;

class UIVariable
{
    String name;
    double value;
    String rest;
    boolean global = false;

    UIVariable(String name, double value, String rest)
    {
        this.name = name;
        this.value = value;
        this.rest = rest;
    }

    void write(Writer out) throws IOException
    {
        out.write("@" + (global ? "GlobalVar: " : "Var: ") + name + " " + value + rest + "\n");
    }
}
