/*
 * A chemical entity of the reaction database: its name, phase and charge, and the formation
 * reaction that makes it from the primary entities. An entity without a formation reaction is
 * primary. excluded is true until the entity is selected.
 */
package orchestra2;

import java.io.IOException;
import java.io.Writer;

class Entity
{
    String name;
    Phase phase;
    String charge = "0";
    ComponentInfo ci;
    boolean excluded = true;
    Reaction formationReaction;

    Entity(String name, String phase, String charge, PhaseEditor phases)
    {
        this(name, phases.getPhaseOrCreate(phase));
        this.charge = charge;
    }

    Entity(String name, Phase phase)
    {
        this.name = name;
        this.phase = phase;
    }

    String phase()
    {
        return phase.name;
    }

    boolean isSelected()
    {
        return !excluded;
    }

    boolean isPrimary()
    {
        return formationReaction == null;
    }

    /**
     * The phase must be selected. A primary entity must itself be selected; a secondary one needs
     * every entity of its reaction (if it has one) to be a selectable primary.
     */
    boolean isSelectable()
    {
        if (!phase.selected)
            return false;
        if (isPrimary())
            return isSelected();
        if (formationReaction != null)
            for (Coefficient c : formationReaction.coefficients)
                if (!c.entity.isPrimary() || !c.entity.isSelectable())
                    return false;
        return true;
    }

    void select()
    {
        excluded = false;
    }

    void unselect()
    {
        excluded = true;
    }

    /**
     * 1 for the entity itself, else the coefficient of e in the formation reaction.
     */
    double dependsOn(Entity e)
    {
        if (e == this)
            return 1;
        return formationReaction == null ? 0 : formationReaction.coefficientOf(e);
    }

    void rewriteInComponents()
    {
        if (formationReaction != null)
            formationReaction.rewriteInComponents();
    }

    /**
     * The line that defines the entity, as the database readers read it.
     */
    String definition()
    {
        return "@entity(" + name + ", " + phase.name + ", " + charge + ")\n";
    }

    /**
     * The definition and, for a secondary entity, its formation reaction in the form that
     * Reaction.writesLogK chooses.
     */
    void write(Writer out) throws IOException
    {
        out.write(definition());
        if (formationReaction != null)
            out.write((formationReaction.writesLogK() ? "@logKreaction(" : "@reaction(") + name + ", " + formationReaction + ")\n");
    }

    String getHTMLText()
    {
        if (formationReaction == null)
            return name;
        return name + "\t = " + formationReaction.formula() + "\t" + Reaction.number(formationReaction.logK);
    }

    Reaction getFormationReaction()
    {
        return formationReaction;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
