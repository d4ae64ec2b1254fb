package orchestra2.exception;

/**
 * A file or text could not be read as the program expects.
 */
public class ReadException extends Exception
{
    public ReadException(String message)
    {
        super(message);
    }
}
