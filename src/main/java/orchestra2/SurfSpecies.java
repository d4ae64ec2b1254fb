/*
 * A species on a surface site of an adsorption model, read from
 * "@surfspecies(MODEL, SITE, SPECIES, FACTOR)"; its name is MODEL_SPECIES and its phase the
 * site's. AdsModel.write writes its surface reaction.
 */
package orchestra2;

import java.io.IOException;
import java.io.Writer;

class SurfSpecies extends Entity
{
    AdsModel model;
    String factor;

    SurfSpecies(AdsModel model, String name, Phase phase, String factor)
    {
        super(model.nname + "_" + name, phase);
        this.model = model;
        this.factor = factor;
    }

    @Override
    void write(Writer out) throws IOException
    {
        String site = "";
        for (Object o : model.sites.values())
            if (((SurfSite) o).phase == phase)
                site = model.shortName(((SurfSite) o).name);
        out.write("@surfspecies(" + model.nname + ", " + site + ", " + model.shortName(name) + ", " + factor + ")\n");
    }
}
