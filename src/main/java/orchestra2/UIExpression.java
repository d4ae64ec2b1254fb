/*
 * An extra expression of the chemistry file: "@Stage:(KEY, "EXPRESSION")".
 */
package orchestra2;

import java.io.IOException;
import java.io.Writer;

class UIExpression
{
    String key;
    String expression;

    UIExpression(String key, String expression)
    {
        this.key = key;
        this.expression = expression;
    }

    void write(Writer out) throws IOException
    {
        out.write("@Stage:(" + key + ", \"" + expression + "\")\n");
    }
}
