/* Compile-only until issue 3 completes it. */
package orchestra2;

import orchestra2.kernel.ParameterList;

class SurfSite extends Entity
{
    boolean selected;
    String density, factor, charge, plane;

    SurfSite(AdsModel model, Phase phase, ParameterList pl, boolean binwrite) { super(phase.name, phase); }
}
