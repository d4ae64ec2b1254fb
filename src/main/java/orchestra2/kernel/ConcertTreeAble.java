/*
 * An object shown as a node of a tree: its children and its editor.
 */
package orchestra2.kernel;

public interface ConcertTreeAble {

	ConcertTaskEditor edit();

	int getChildCount();

	ConcertTreeAble getChild(int i);

	boolean isLeaf();

	int getIndexOfChild(Object o);
}
