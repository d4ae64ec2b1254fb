/* Compile-only until issue 3 completes it. */
package orchestra2;

class Species extends Entity
{
    Species(String name, int charge, PhaseEditor phases) { super(name, "diss", "" + charge, phases); }
}
