/* Compile-only until issue 3 completes it. */
package orchestra2;

class SurfPlane extends Entity
{
    boolean selected;

    SurfPlane(AdsModel model, Phase phase, boolean binwrite) { super(phase.name, phase); }
}
