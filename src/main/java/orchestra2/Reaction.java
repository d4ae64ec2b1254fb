/*
 * The formation reaction of an entity: entity = sum of coefficient times entity, with its constant
 * kept as log K. The static flags and digits set how every reaction is written.
 */
package orchestra2;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Locale;

class Reaction
{
    static boolean forceLogKreactions = false;
    static boolean forceLinKreactions = false;
    static int decimalDigits = 4;
    static int totalDigits = decimalDigits + 8;

    double logK;
    Entity entity;
    boolean uselogk = false;
    ArrayList<Coefficient> coefficients = new ArrayList<>();

    Reaction(double logK, Entity entity)
    {
        this.logK = logK;
        this.entity = entity;
    }

    /**
     * A term of an entity that is already in the reaction is added to that term; a term that
     * becomes zero is dropped.
     */
    void addCoefficient(Coefficient coefficient)
    {
        for (Coefficient c : coefficients)
            if (c.entity == coefficient.entity)
            {
                c.value += coefficient.value;
                if (Math.abs(c.value) < 1e-12)
                    coefficients.remove(c);
                return;
            }
        coefficients.add(coefficient);
    }

    double coefficientOf(Entity e)
    {
        for (Coefficient c : coefficients)
            if (c.entity == e)
                return c.value;
        return 0;
    }

    /**
     * Replaces every entity that has a formation reaction by that reaction, until only primary
     * entities remain.
     */
    void rewriteInComponents()
    {
        boolean changed = true;
        while (changed)
        {
            changed = false;
            for (Coefficient c : coefficients)
            {
                Reaction r = c.entity.formationReaction;
                if (r == null || r == this)
                    continue;
                coefficients.remove(c);
                logK += c.value * r.logK;
                for (Coefficient rc : r.coefficients)
                    addCoefficient(new Coefficient(this, c.value * rc.value, rc.entity));
                changed = true;
                break;
            }
        }
    }

    /**
     * The entity becomes primary: the first component that is not H2O, H+ or e- (else the first)
     * gets the inverted reaction, and the entity none.
     */
    void swap()
    {
        Coefficient chosen = coefficients.get(0);
        for (Coefficient c : coefficients)
            if (!c.entity.name.equals("H2O") && !c.entity.name.equals("H+") && !c.entity.name.equals("e-"))
            {
                chosen = c;
                break;
            }
        Reaction inverted = new Reaction(-logK / chosen.value, chosen.entity);
        inverted.uselogk = uselogk;
        inverted.addCoefficient(new Coefficient(inverted, 1 / chosen.value, entity));
        for (Coefficient c : coefficients)
            if (c != chosen)
                inverted.addCoefficient(new Coefficient(inverted, -c.value / chosen.value, c.entity));
        chosen.entity.formationReaction = inverted;
        entity.formationReaction = null;
    }

    /**
     * The constant is written as log K when log K reactions are forced, or when linear ones are not
     * and this reaction was read as log K.
     */
    boolean writesLogK()
    {
        return forceLogKreactions || (!forceLinKreactions && uselogk);
    }

    /**
     * At most decimalDigits decimals, without trailing zeros.
     */
    static String number(double d)
    {
        return BigDecimal.valueOf(d).setScale(decimalDigits, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * The constant, then coefficient and entity name of each term.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(writesLogK() ? number(logK)
                : String.format(Locale.US, "%." + decimalDigits + "E", Math.pow(10, logK)));
        for (Coefficient c : coefficients)
            sb.append(", ").append(number(c.value)).append(", ").append(c.entity.name);
        return sb.toString();
    }

    /**
     * The terms as c1 C1 + c2 C2 - c3 C3.
     */
    String formula()
    {
        StringBuilder sb = new StringBuilder();
        for (Coefficient c : coefficients)
        {
            if (sb.length() > 0)
                sb.append(c.value < 0 ? " - " : " + ");
            else if (c.value < 0)
                sb.append("-");
            sb.append(number(Math.abs(c.value))).append(' ').append(c.entity.name);
        }
        return sb.toString();
    }
}
