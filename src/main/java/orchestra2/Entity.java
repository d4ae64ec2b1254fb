/* Compile-only until issue 3 completes it. */
package orchestra2;

import java.io.IOException;
import java.io.Writer;

class Entity
{
    String name;
    Phase phase;
    ComponentInfo ci;
    boolean excluded = true;
    Reaction formationReaction;

    Entity(String name, String phase, String charge, PhaseEditor phases)
    {
        this.name = name;
        this.phase = phases.getPhaseOrCreate(phase);
    }

    Entity(String name, Phase phase)
    {
        this.name = name;
        this.phase = phase;
    }

    String phase() { return phase.name; }
    boolean isSelected() { return !excluded; }
    boolean isSelectable() { return false; }
    boolean isPrimary() { return formationReaction == null; }
    void select() { excluded = false; }
    void unselect() { excluded = true; }
    double dependsOn(Entity e) { return 0; }
    void rewriteInComponents() { }
    void write(Writer out) throws IOException { }
    String getHTMLText() { return name; }
    Reaction getFormationReaction() { return formationReaction; }
    @Override
    public String toString() { return name; }
}
