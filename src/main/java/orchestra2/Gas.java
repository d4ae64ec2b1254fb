/* Compile-only until issue 3 completes it. */
package orchestra2;

class Gas extends Entity
{
    Gas(String name, PhaseEditor phases) { super(name, "gas", "0", phases); }
}
