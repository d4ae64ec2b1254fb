/*
 * A site of a NICA model, read from "@nicasite(SITE, MODEL, ...)": the parameters after the model
 * name are kept as read.
 */
package orchestra2;

import orchestra2.kernel.ParameterList;

class NicaSite
{
    NicaModel nicaModel;
    ParameterList parameters;

    NicaSite(NicaModel nicaModel, ParameterList parameters)
    {
        this.nicaModel = nicaModel;
        this.parameters = parameters;
    }

    /**
     * The site's line, with the model's current name.
     */
    String line()
    {
        StringBuilder sb = new StringBuilder("@nicasite(" + parameters.get(0) + ", " + nicaModel.nname);
        for (int i = 2; i < parameters.size(); i++)
            sb.append(", ").append(parameters.get(i));
        return sb.append(")\n").toString();
    }
}
