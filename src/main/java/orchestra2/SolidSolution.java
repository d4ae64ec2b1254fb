/*
 * A solid solution: it has a phase of its own name, and its end members lie in the end-member
 * phase. It is never a component, so it is listed and written with the secondary entities.
 */
package orchestra2;

class SolidSolution extends Entity
{
    String endPhaseName;

    SolidSolution(String name, String endPhaseName, PhaseEditor phases)
    {
        super(name, name, "0", phases);
        this.endPhaseName = endPhaseName;
    }

    @Override
    boolean isPrimary()
    {
        return false;
    }

    @Override
    String definition()
    {
        return "@solid_solution(" + name + ", " + endPhaseName + ")\n";
    }
}
