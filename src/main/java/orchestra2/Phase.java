/*
 * A phase that entities lie in. link says how it is linked to another phase (PhaseEditor.linkPhase)
 * and is written with it.
 */
package orchestra2;

class Phase
{
    String name;
    String link;
    boolean selected = false;

    Phase(String name, String link)
    {
        this.name = name;
        this.link = link;
    }

    void select()
    {
        selected = true;
    }
}
