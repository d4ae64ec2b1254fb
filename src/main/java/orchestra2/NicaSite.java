/* Compile-only until issue 3 completes it. */
package orchestra2;

class NicaSite
{
    NicaModel nicaModel;
}
