/*
 * The editor of a tree node (ConcertTreeAble.edit); no node of this program has one yet.
 */
package orchestra2.kernel;

public interface ConcertTaskEditor {
}
