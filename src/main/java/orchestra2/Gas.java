/*
 * A gas (phase gas).
 */
package orchestra2;

class Gas extends Entity
{
    Gas(String name, PhaseEditor phases)
    {
        super(name, "gas", "0", phases);
    }

    @Override
    String definition()
    {
        return "@gas(" + name + ")\n";
    }
}
