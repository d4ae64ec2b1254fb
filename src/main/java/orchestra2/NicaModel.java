/* Compile-only until issue 3 completes it. */
package orchestra2;

import java.util.TreeMap;

import orchestra2.kernel.ParameterList;

class NicaModel extends AdsModel
{
    NicaModel(ParameterList pl, ReactionDatabase rdb) { super(pl, rdb); }
    void define(ParameterList pl, ReactionDatabase rdb) { }
    void addSite(ParameterList pl, TreeMap<String, NicaSite> allSites) { }
    void addSpecies(ParameterList pl) { }
}
