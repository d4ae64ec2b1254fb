/*
 * An electrostatic plane of an adsorption model; its name and phase are MODEL_PLANE.
 */
package orchestra2;

import java.io.IOException;
import java.io.Writer;

class SurfPlane extends Entity
{
    AdsModel model;
    boolean selected;

    SurfPlane(AdsModel model, Phase phase, boolean binwrite)
    {
        super(phase.name, phase);
        this.model = model;
        selected = binwrite;
    }

    @Override
    void select()
    {
        selected = true;
    }

    @Override
    boolean isSelected()
    {
        return selected;
    }

    @Override
    void write(Writer out) throws IOException
    {
        out.write("@surfplane(" + model.nname + ", " + model.shortName(name) + ")\n");
    }
}
