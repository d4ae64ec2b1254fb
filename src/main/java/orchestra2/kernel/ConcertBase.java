/*
 * The program version that Finder2 writes at the top of every saved chemistry file.
 */
package orchestra2.kernel;

public class ConcertBase {

	public static String version = "1.0";
}
