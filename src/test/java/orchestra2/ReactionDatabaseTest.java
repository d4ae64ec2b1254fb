/*
 * Tests that reading a reaction database rewrites every formation reaction in terms of primary
 * entities, and that selecting or unselecting primaries reshapes those reactions and what can be
 * selected. Each test builds a fresh database from the same text through the database helper, then
 * looks entities up by name. The swap tests first make an entity primary and then check the logK
 * and stoichiometry that the other entities now carry.
 */
package orchestra2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.Writer;
import java.nio.file.Files;

import org.junit.Test;

import orchestra2.kernel.FileBasket;

public class ReactionDatabaseTest
{
    /**
     * Fe+2 is defined on Fe+3 and e-, and FeOH+ and Ferrihydrite are defined on Fe+2 or Fe+3. The
     * last five entries are ones the reader is expected to reject or leave without a reaction: a
     * linear K of 0, a reaction for an undeclared entity, a reaction naming an unknown entity, and
     * a non-numeric charge.
     */
    static final String DATABASE = "@species(H2O, 0)\n@species(H+, 1)\n@entity(e-, electron, -1)\n@species(Fe+3, 3)\n"
            + "@species(OH-, -1)\n@reaction(OH-, 1.0E-14, 1, H2O, -1, H+)\n"
            + "@species(Fe+2, 2)\n@logKreaction(Fe+2, 13.032, 1, Fe+3, 1, e-)\n"
            + "@species(FeOH+, 1)\n@logKreaction(FeOH+, -9.5, 1, Fe+2, 1, H2O, -1, H+)\n"
            + "@mineral(Ferrihydrite)\n@logKreaction(Ferrihydrite, -3.191, 1, Fe+3, 3, H2O, -3, H+)\n"
            + "@species(Zero, 0)\n@reaction(Zero, 0, 1, H+)\n@logKreaction(Missing, 1, 1, H+)\n"
            + "@species(Orphan, 0)\n@logKreaction(Orphan, 1, 1, H+, 1, Nowhere)\n@entity(Odd, diss)\n";

    /**
     * Resets the static Reaction settings before each read, because they are shared by every test,
     * and writes the text to a fresh temporary basket so runs do not see each other's files.
     */
    static ReactionDatabase database(String text) throws Exception
    {
        Reaction.forceLogKreactions = false;
        Reaction.forceLinKreactions = false;
        // Four decimal digits make the reaction text in the first test come out as 3.532 and not
        // as a longer float.
        Reaction.decimalDigits = 4;
        File dir = Files.createTempDirectory("db").toFile();
        FileBasket basket = new FileBasket(dir.getPath());
        try (Writer w = FileBasket.getFileWriter(basket, "db.dat"))
        {
            w.write(text);
        }
        ReactionDatabase rdb = new ReactionDatabase(null);
        rdb.readDatabase("db.dat", basket);
        return rdb;
    }

    @Test
    public void readingRewritesReactionsInPrimaryEntities() throws Exception
    {
        Entity feOH = database(DATABASE).getEntity("FeOH+");
        // FeOH+ is rewritten through Fe+2 = Fe+3 + e-, so the logK becomes -9.5 + 13.032 = 3.532,
        // and Fe+3 and e- take the place of Fe+2.
        assertEquals("3.532, 1, H2O, -1, H+, 1, Fe+3, 1, e-", feOH.formationReaction.toString());
    }

    @Test
    public void readerErrorsLeaveNoReaction() throws Exception
    {
        ReactionDatabase rdb = database(DATABASE);
        // Zero keeps no reaction because its K of 0 has no logarithm, and Orphan keeps none
        // because it names the unknown Nowhere, so both are expected to stay primary. The test
        // expects Missing and Odd never to become entities.
        assertTrue(rdb.getEntity("Zero").isPrimary());
        assertNull(rdb.getEntity("Missing"));
        assertTrue(rdb.getEntity("Orphan").isPrimary());
        assertNull(rdb.getEntity("Odd"));
    }

    @Test
    public void swapGivesTheComponentTheInvertedReaction() throws Exception
    {
        ReactionDatabase rdb = database(DATABASE);
        Entity fe3 = rdb.getEntity("Fe+3"), fe2 = rdb.getEntity("Fe+2"), feOH = rdb.getEntity("FeOH+");
        rdb.selectPrimaryEntity("Fe+2");
        assertTrue(fe2.isPrimary());
        // Once Fe+2 is primary, Fe+3 carries the inverted reaction Fe+3 = Fe+2 - e-, with logK
        // -13.032.
        assertEquals(-13.032, fe3.formationReaction.logK, 1e-12);
        assertEquals(1, fe3.dependsOn(fe2), 0);
        assertEquals(-1, fe3.dependsOn(rdb.getEntity("e-")), 0);
        // FeOH+ goes back to its own reaction on Fe+2, with logK -9.5, and so no longer depends on
        // Fe+3.
        assertEquals(-9.5, feOH.formationReaction.logK, 1e-12);
        assertEquals(1, feOH.dependsOn(fe2), 0);
        assertEquals(0, feOH.dependsOn(fe3), 0);
        assertEquals(1, feOH.dependsOn(feOH), 0);
        assertEquals(3, rdb.getEntity("Ferrihydrite").dependsOn(rdb.getEntity("H2O")), 0);
        assertEquals(1, rdb.getEntity("Ferrihydrite").dependsOn(fe2), 0);
    }

    @Test
    public void swapWithOnlyWaterProtonsAndElectronsTakesTheFirst() throws Exception
    {
        ReactionDatabase rdb = database(DATABASE);
        rdb.selectPrimaryEntity("OH-");
        Entity water = rdb.getEntity("H2O");
        // OH- is defined on H2O and H+ only, and the first of these, water, is the one swapped
        // out. Inverting a K of 1.0E-14 gives a logK of 14.
        assertEquals(14, water.formationReaction.logK, 1e-12);
        assertEquals(1, water.dependsOn(rdb.getEntity("OH-")), 0);
        assertEquals(1, water.dependsOn(rdb.getEntity("H+")), 0);
    }

    @Test
    public void secondaryEntitiesAreSelectableOnlyOverSelectedPrimariesAndPhases() throws Exception
    {
        ReactionDatabase rdb = database(DATABASE);
        for (String name : new String[] {"H2O", "H+", "e-", "Fe+3"})
            rdb.selectPrimaryEntity(name);
        Entity feOH = rdb.getEntity("FeOH+"), mineral = rdb.getEntity("Ferrihydrite");
        assertTrue(feOH.isSelectable());
        assertTrue(rdb.getSelectableEntities().contains(feOH));
        // The mineral only becomes selectable once its phase, min, is selected.
        assertFalse(mineral.isSelectable());
        rdb.phases.getPhase("min").select();
        assertTrue(mineral.isSelectable());
        rdb.unSelectPrimaryEntity("e-");
        // The formation reaction of FeOH+ contains e-, so unselecting e- makes FeOH+ unselectable.
        // The mineral does not need e-, so it stays selectable.
        assertFalse(feOH.isSelectable());
        assertTrue(rdb.getUnselectedEntities().contains(feOH));
        assertTrue(rdb.getSelectableEntities().contains(mineral));
        assertEquals(4, rdb.getPrime().size());
    }
}
