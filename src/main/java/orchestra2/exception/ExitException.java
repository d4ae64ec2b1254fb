package orchestra2.exception;

/**
 * A calculation was ended on purpose.
 */
public class ExitException extends Exception
{
    public ExitException(String message)
    {
        super(message);
    }
}
