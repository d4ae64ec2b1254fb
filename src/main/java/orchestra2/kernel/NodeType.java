/* Compile-only until issue 5 completes it. */
package orchestra2.kernel;

public class NodeType {
}
