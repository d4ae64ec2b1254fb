/* Compile-only until issue 3 completes it. */
package orchestra2;

class SurfSpecies extends Entity
{
    String factor;

    SurfSpecies(AdsModel model, String name, Phase phase, String factor) { super(model.nname + "_" + name, phase); }
}
