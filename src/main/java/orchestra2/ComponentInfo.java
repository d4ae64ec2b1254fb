/* Compile-only until issue 3 completes it. */
package orchestra2;

class ComponentInfo
{
    String synonym = "";
    boolean activityFixed, logact;
    double unknownValue, step, equationValue;
    String unknown = "", type = "", phase = "tot";

    ComponentInfo(Entity entity) { synonym = entity.name; }
    String getpname() { return ""; }
}
