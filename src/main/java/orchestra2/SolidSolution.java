/* Compile-only until issue 3 completes it. */
package orchestra2;

class SolidSolution extends Entity
{
    SolidSolution(String name, String endPhaseName, PhaseEditor phases) { super(name, name, "0", phases); }
}
