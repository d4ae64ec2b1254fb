/*
 * Is told when the reaction database's selection changed.
 */
package orchestra2;

interface RDBListener
{
    void RDBChanged();
}
