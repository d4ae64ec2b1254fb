/*
 * Drives the chemistry editor's Swing parts directly on a Finder2 opened from a copy of the
 * example: table cells, list selections, text fields and buttons. The tests then check the tables,
 * the reaction lists and the saved text. Changes that go through listeners are followed by flush,
 * which drains the event queue, before anything is read. savedAndReopened writes the file and
 * opens it again, so each expected line must survive both writing and reading.
 */
package orchestra2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import orchestra2.kernel.Calculator;
import orchestra2.kernel.FileBasket;
import orchestra2.kernel.FileID;
import orchestra2.kernel.Node;
import orchestra2.kernel.StopFlag;

public class EditorTabsTest
{
    static File example() throws Exception
    {
        // The example folder is read relative to the working directory, and chemistry.inp is
        // copied together with fe.dat so tests can overwrite both freely.
        File dir = Files.createTempDirectory("example").toFile();
        for (String name : new String[] {"chemistry.inp", "fe.dat"})
            Files.copy(new File("example", name).toPath(), new File(dir, name).toPath());
        return dir;
    }

    static void flush() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * The components of a type inside a container, in depth-first order.
     */
    static <T> ArrayList<T> find(Container container, Class<T> type)
    {
        ArrayList<T> found = new ArrayList<>();
        // A matching container is added before its own children, giving depth-first pre-order, and
        // a match nested inside another match is found too.
        for (Component c : container.getComponents())
        {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(find((Container) c, type));
        }
        return found;
    }

    static AbstractButton button(Container container, String text)
    {
        for (AbstractButton b : find(container, AbstractButton.class))
            if (text.equals(b.getText()))
                return b;
        throw new AssertionError(text);
    }

    static int row(ComponentTableModel ctm, String name)
    {
        // Column 1 holds the entity name; -1 means the entity is not a row, which tests use to
        // check that it was removed.
        for (int i = 0; i < ctm.getRowCount(); i++)
            if (ctm.getValueAt(i, 1).equals(name))
                return i;
        return -1;
    }

    /**
     * Makes an entity primary by choosing it in the list of its phase's tab.
     */
    static void pick(Finder2 finder, String phase, String name) throws Exception
    {
        SwingUtilities.invokeAndWait(() ->
        {
            // Runs on the event thread because it changes Swing components; the list is found
            // through the tab titled with the phase, and the entity object itself is selected.
            JScrollPane pane = (JScrollPane) finder.entityPane.getComponentAt(finder.entityPane.indexOfTab(phase));
            ((JList<?>) pane.getViewport().getView()).setSelectedValue(finder.rdb.getEntity(name), false);
        });
        flush();
    }

    /**
     * Saves the file and checks that the saved text, and the text of the file opened again, hold
     * each line.
     */
    static String savedAndReopened(ChemViewer viewer, File dir, String name, String... lines) throws Exception
    {
        String saved = ChemistryFileTest.save(viewer, dir, name);
        // The reopened viewer reads the file just saved, so a line lost on reading fails here even
        // when writing kept it.
        String reopened = ChemistryFileTest.open(dir, name).getData();
        for (String line : lines)
        {
            assertTrue(line, saved.contains(line));
            assertTrue(line, reopened.contains(line));
        }
        return saved;
    }

    @Test
    public void choosePrimaryEntitiesAndTheirSettings() throws Exception
    {
        File dir = example();
        ChemViewer viewer = ChemistryFileTest.open(dir, "chemistry.inp");
        Finder2 finder = viewer.finder;
        pick(finder, "diss", "Fe+2");
        int row = row(finder.ctm, "Fe+2");
        // Column 2 takes the value as text and column 5 the phase; the expected primary_entity
        // line below ends with diss, 0.002 from these two cells.
        finder.ctm.setValueAt("0.002", row, 2);
        finder.ctm.setValueAt("diss", row, 5);
        // Ticking column 4 for H2O gives the pH2O variable and the Calc line that sets H2O.logact
        // in the expected saved text.
        finder.ctm.setValueAt(true, row(finder.ctm, "H2O"), 4);
        finder.calcCB.setSelected(true);
        finder.cbStrings.setSelectedItem("pH");
        // Only the combo-box models among the database listeners are checked; their names hold all
        // followed by the primary entities.
        for (RDBListener listener : finder.rdb.listeners)
            if (listener instanceof ComponentComboBoxModel)
                assertEquals("[all, Fe+2, H+, H2O, e-]", ((ComponentComboBoxModel) listener).names.toString());
        savedAndReopened(viewer, dir, "chemistry.inp", "@species(Fe+2, 2)\n@primary_entity(Fe+2, 1.0E-7, diss, 0.002)\n",
            "@logKreaction(Fe+3, -13.032, 1, Fe+2, -1, e-)\n", "@Calc:(1, \"H2O.logact = -pH2O\")\n@species(H2O, 0)\n@primary_entity(H2O, pH2O, 1.0)\n",
            "@balance_charge(pH)\n");
    }

    @Test
    public void aLogActivitySetInTheTableIsWhatTheSavedFileCalculates() throws Exception
    {
        File dir = example();
        ChemViewer viewer = ChemistryFileTest.open(dir, "chemistry.inp");
        int h = row(viewer.finder.ctm, "H+");
        // Column 4 is cleared before the value is entered and ticked again afterwards; the saved
        // Var line then holds 5.0, which is minus log10 of 1.0E-5.
        viewer.finder.ctm.setValueAt(false, h, 4);
        viewer.finder.ctm.setValueAt(1.0E-5, h, 2);
        viewer.finder.ctm.setValueAt(true, h, 4);
        savedAndReopened(viewer, dir, "chemistry.inp", "@Var: pH 5.0 **\n", "@primary_entity(H+, pH, 1.0E-5)\n");
        Calculator calculator = new Calculator(new FileID(new FileBasket(dir.getPath()), "chemistry.inp"));
        Node node = new Node(calculator.nodeType);
        // The kernel Calculator reads the saved file itself; calculate returning true and
        // H+.logact equal to -5 confirm the file computes what the table showed.
        assertTrue(calculator.calculate(node, new StopFlag()));
        assertEquals(-5, node.getValue("H+.logact"), 1e-12);
    }

    @Test
    public void aSwappedPrimaryMovesBetweenTheLists() throws Exception
    {
        Finder2 finder = ChemistryFileTest.open(example(), "chemistry.inp").finder;
        AReactionTable reactions = (AReactionTable) finder.reactionTables.get(0);
        Entity fe3 = finder.rdb.getEntity("Fe+3"), fe2 = finder.rdb.getEntity("Fe+2");
        pick(finder, "diss", "Fe+2");
        // After the swap Fe+3 is no longer a table row but a reaction entity, while Fe+2 has left
        // the reactions.
        assertEquals(-1, row(finder.ctm, "Fe+3"));
        assertTrue(reactions.entities.contains(fe3));
        assertFalse(reactions.entities.contains(fe2));
        JList<?> diss = (JList<?>) ((JScrollPane) finder.entityPane.getComponentAt(finder.entityPane.indexOfTab("diss"))).getViewport().getView();
        ArrayList<Object> listed = new ArrayList<>();
        for (int i = 0; i < diss.getModel().getSize(); i++)
            listed.add(diss.getModel().getElementAt(i));
        assertTrue(listed.contains(fe3));
        assertFalse(listed.contains(fe2));
    }

    @Test
    public void anUncheckedIncludeDropsThePrimaryAndWhatIsMadeOfIt() throws Exception
    {
        File dir = example();
        ChemViewer viewer = ChemistryFileTest.open(dir, "chemistry.inp");
        Finder2 finder = viewer.finder;
        AReactionTable reactions = (AReactionTable) finder.reactionTables.get(0);
        // Column 0 is the include box; clearing it for e- removes the row once the flush has run.
        finder.ctm.setValueAt(false, row(finder.ctm, "e-"), 0);
        flush();
        assertEquals(-1, row(finder.ctm, "e-"));
        assertFalse(reactions.entities.contains(finder.rdb.getEntity("Fe+2")));
        assertTrue(reactions.entities.contains(finder.rdb.getEntity("FeOH+2")));
        String saved = viewer.getData();
        assertFalse(saved.contains("@primary_entity(e-"));
        assertFalse(saved.contains("@species(Fe+2"));
        assertFalse(saved.contains("@species(O2"));
    }

    @Test
    public void includeAndExcludeSecondaryEntities() throws Exception
    {
        ChemViewer viewer = ChemistryFileTest.open(example(), "chemistry.inp");
        AReactionTable reactions = (AReactionTable) viewer.finder.reactionTables.get(0);
        int row = reactions.entities.indexOf(viewer.finder.rdb.getEntity("FeOH+"));
        // Column 4 of the reaction table shows the value as formatted text and column 0 includes
        // the entity; getData reflects each toggle at once, without a flush.
        assertEquals("3.532", reactions.getValueAt(row, 4));
        reactions.setValueAt(false, row, 0);
        assertFalse(viewer.getData().contains("@species(FeOH+, 1)"));
        reactions.setValueAt(true, row, 0);
        assertTrue(viewer.getData().contains("@species(FeOH+, 1)"));
    }

    @Test
    public void phasesAdsorptionModelsActivityOutputsAndDatabases() throws Exception
    {
        File dir = ChemistryFileTest.copy("every", "every.dat", "chem.inp", "minerals.txt");
        ChemViewer viewer = ChemistryFileTest.open(dir, "chem.inp");
        Finder2 finder = viewer.finder;
        // Clicking the gas phase button removes the gas phase, which the missing phase and gas
        // lines confirm below.
        button(finder.rdb.phases.getPanel(), "gas").doClick();
        flush();

        AdsModel model = finder.rdb.adsModels.get("hfo");
        JTextField name = find(model.getEditor(), JTextField.class).get(0);
        name.setText("goe");
        // postActionEvent fires the field's action listeners as pressing Enter would, which
        // renames the model from hfo to goe in the saved adsmodel and surface lines.
        name.postActionEvent();
        model.concentration.field.setText("700");

        find(model.getEditor(), JComboBox.class).get(0).setSelectedItem("ha");

        // Clearing the ionic-strength box and typing 0.05 gives the fixed value in the saved
        // Davies line.
        finder.ionicStrength.setSelected(false);
        finder.iValue.setText("0.05");

        OutputSelectionPanel outputs = finder.outputSelectionPanel;
        outputs.variable.setText("x");
        button(outputs, "Add variable").doClick();
        outputs.primary.setSelectedItem("Na+");
        outputs.phase.setSelectedItem("diss");
        button(outputs, "Add entities").doClick();
        // Index 0 is the first output, the pH output, which is then absent from the saved text.
        outputs.list.setSelectedIndex(0);
        button(outputs, "Remove selected").doClick();

        FileNameSet databases = (FileNameSet) finder.databasePanel.getComponent(0);
        databases.name.setText("more.dat");
        button(databases, "Add database").doClick();

        // An empty more.dat is created before saving, so the reopened file can find its second
        // database.
        Files.write(new File(dir, "more.dat").toPath(), new byte[0]);
        String saved = savedAndReopened(viewer, dir, "chem.inp", "@adsmodel(goe, ha ,700, cd)\n@surfplane(goe, p0)\n@surfsite(goe, s1, 0.002, 1, 0, p0)\n",
            "@surfreaction(goe_s1OH2, 1.000E+07, 1, goe_s1, 1, H+)\n", "@davies(0.05)\n", "@output(x)\n@output(Na+, diss, .con)\n",
            "@database: every.dat\n@database: more.dat\n");
        assertFalse(saved.contains("@phase(gas)"));
        assertFalse(saved.contains("@gas(CO2[g])"));
        assertFalse(saved.contains("@output(pH)"));
    }
}
