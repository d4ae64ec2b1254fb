/*
 * A dissolved entity (phase diss) with an integer charge.
 */
package orchestra2;

class Species extends Entity
{
    Species(String name, int charge, PhaseEditor phases)
    {
        super(name, "diss", String.valueOf(charge), phases);
    }

    @Override
    String definition()
    {
        return "@species(" + name + ", " + charge + ")\n";
    }
}
