/*
 * A mineral (phase min). write(Element) adds its reaction to an XML document of mineral reaction
 * definitions.
 */
package orchestra2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class Mineral extends Entity
{
    Mineral(String name, PhaseEditor phases)
    {
        super(name, "min", "0", phases);
    }

    @Override
    String definition()
    {
        return "@mineral(" + name + ")\n";
    }

    /**
     * Appends one MineralReactionDefinition under root. A mineral without a formation reaction
     * gets only its Name; otherwise LogK and one Component (Name, Coefficient) for each
     * coefficient follow, in reaction order and formatted by Reaction.number.
     */
    void write(Element root)
    {
        // DOM nodes can be appended only within the document that created them, so every element
        // is made by root's owner document.
        Document document = root.getOwnerDocument();
        Element mineral = document.createElement("MineralReactionDefinition");
        root.appendChild(mineral);
        addText(mineral, "Name", name);
        if (formationReaction == null)
            return;
        addText(mineral, "LogK", Reaction.number(formationReaction.logK));
        Element components = document.createElement("Components");
        mineral.appendChild(components);
        for (Coefficient c : formationReaction.coefficients)
        {
            Element component = document.createElement("Component");
            components.appendChild(component);
            addText(component, "Name", c.entity.name);
            addText(component, "Coefficient", Reaction.number(c.value));
        }
    }

    /**
     * Creates the child in the parent's own document for the same reason and sets its text, e.g.
     * tag "Name" with text "Calcite" becomes a Name element holding Calcite.
     */
    private static void addText(Element parent, String tag, String text)
    {
        Element element = parent.getOwnerDocument().createElement(tag);
        element.setTextContent(text);
        parent.appendChild(element);
    }
}
