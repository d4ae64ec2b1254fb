/* Compile-only until issue 3 completes it. */
package orchestra2;

class Coefficient
{
    Coefficient(Reaction reaction, double coefficient, Entity entity) { }
}
