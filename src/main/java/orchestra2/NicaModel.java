/*
 * A NICA(-Donnan) adsorption model, read from "@nicamodel(NAME, PARENTPHASE, SURFACE, TYPE)" with
 * its "@nicasite(SITE, MODEL, ...)" and "@nicaspecies(SPECIES, SITE, ...)" lines. It writes those
 * lines back; it is edited like an adsorption model.
 */
package orchestra2;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import orchestra2.kernel.ParameterList;

class NicaModel extends AdsModel
{
    LinkedHashMap<String, NicaSite> nicaSites = new LinkedHashMap<>();
    LinkedHashMap<String, ParameterList> nicaSpecies = new LinkedHashMap<>();

    NicaModel(ParameterList pl, ReactionDatabase rdb)
    {
        super(pl, rdb);
    }

    void define(ParameterList pl, ReactionDatabase rdb)
    {
        parentPhase = rdb.phases.getPhaseOrCreate(pl.get(1));
        concentration = new EString("Specific surface area m2/kg:", pl.get(2));
        type = new EString("Type: ", pl.get(3));
    }

    /**
     * A site of a name already in the model replaces it.
     */
    void addSite(ParameterList pl, TreeMap<String, NicaSite> allSites)
    {
        NicaSite site = new NicaSite(this, pl);
        allSites.put(pl.get(0), site);
        nicaSites.put(pl.get(0), site);
    }

    /**
     * A species on a site where it already is replaces it.
     */
    void addSpecies(ParameterList pl)
    {
        nicaSpecies.put(pl.get(0) + "\n" + pl.get(1), pl);
    }

    @Override
    void write(Writer tabwriter, Writer undoWriter) throws IOException
    {
        if (!parentPhase.selected || !isSelected())
            return;
        tabwriter.write("@nicamodel(" + nname + ", " + parentPhase.name + ", " + concentration.value + ", " + type.value + ")\n");
        for (NicaSite site : nicaSites.values())
            tabwriter.write(site.line());
        for (ParameterList species : nicaSpecies.values())
            tabwriter.write("@nicaspecies(" + species + ")\n");
    }
}
