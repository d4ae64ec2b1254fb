/* Compile-only until issue 3 completes it. */
package orchestra2;

class Phase
{
    String name;
    boolean selected;

    Phase(String name, String link) { this.name = name; }
    void select() { selected = true; }
}
