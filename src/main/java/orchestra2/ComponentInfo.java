/*
 * The settings of a primary entity in the chemistry file: a fixed activity (activityFixed, with the
 * value unknownValue), or a balance of its total over a phase (equationValue). With logact the
 * activity goes through the variable getpname(), as pH does for H+.
 */
package orchestra2;

class ComponentInfo
{
    Entity entity;
    String synonym;
    boolean activityFixed = false;
    boolean logact = false;
    double unknownValue = 1e-7;
    String unknown;
    String type = "log";
    double step = 0;
    String phase = "tot";
    double equationValue = 1e-3;

    ComponentInfo(Entity entity)
    {
        this.entity = entity;
        synonym = entity.name;
        unknown = entity.name;
    }

    String getpname()
    {
        if (entity.name.equals("H+"))
            return "pH";
        if (entity.name.equals("e-"))
            return "pe";
        return "p" + entity.name;
    }
}
