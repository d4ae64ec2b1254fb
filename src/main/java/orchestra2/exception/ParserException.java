package orchestra2.exception;

/**
 * An expression could not be parsed or evaluated.
 */
public class ParserException extends Exception
{
    public ParserException(String message)
    {
        super(message);
    }
}
