/*
 * A surface site of an adsorption model, read from
 * "@surfsite(MODEL, SITE, DENSITY, FACTOR, CHARGE, PLANE)"; its name and phase are MODEL_SITE.
 */
package orchestra2;

import java.io.IOException;
import java.io.Writer;

import orchestra2.kernel.ParameterList;

class SurfSite extends Entity
{
    AdsModel model;
    boolean selected;
    String density, factor, plane;

    SurfSite(AdsModel model, Phase phase, ParameterList pl, boolean binwrite)
    {
        super(phase.name, phase);
        this.model = model;
        density = pl.get(2);
        factor = pl.get(3);
        charge = pl.get(4);
        plane = pl.get(5);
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
        out.write("@surfsite(" + model.nname + ", " + model.shortName(name) + ", " + density + ", " + factor + ", "
                + charge + ", " + plane + ")\n");
    }
}
