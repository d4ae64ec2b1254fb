/*
 * One term of a formation reaction: value times entity.
 */
package orchestra2;

class Coefficient
{
    Reaction reaction;
    double value;
    Entity entity;

    Coefficient(Reaction reaction, double value, Entity entity)
    {
        this.reaction = reaction;
        this.value = value;
        this.entity = entity;
    }
}
