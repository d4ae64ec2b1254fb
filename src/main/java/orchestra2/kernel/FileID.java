/*
 * Names one file: its basket and its name in that basket.
 */
package orchestra2.kernel;

public class FileID {

	final FileBasket basket;
	final String name;

	public FileID(final FileBasket basket, final String name) {
		this.basket = basket;
		this.name = name;
	}
}
