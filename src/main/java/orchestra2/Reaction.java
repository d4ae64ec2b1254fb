/* Compile-only until issue 3 completes it. */
package orchestra2;

class Reaction
{
    static boolean forceLogKreactions = false;
    static boolean forceLinKreactions = false;
    static int decimalDigits = 4;
    static int totalDigits = 12;
    boolean uselogk = false;

    Reaction(double logK, Entity entity) { }
    void addCoefficient(Coefficient c) { }
    void rewriteInComponents() { }
    void swap() { }
}
