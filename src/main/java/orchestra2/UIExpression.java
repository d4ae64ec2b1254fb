/* Compile-only until issue 3 completes it. */
package orchestra2;

import java.io.IOException;
import java.io.Writer;

class UIExpression
{
    UIExpression(String key, String expression) { }
    void write(Writer out) throws IOException { }
}
