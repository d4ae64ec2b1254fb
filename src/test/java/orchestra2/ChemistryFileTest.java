/*
 * Round-trip tests of the chemistry file editor. Files are copied into a fresh temporary folder
 * and opened in a ChemViewer the way Main opens them. The text from getData, or the text written
 * back, is then compared with the input or searched for expected lines. The static helpers copy,
 * text, open and save are shared with the editor-tab and predominance tests, and open must finish
 * its event-queue waits before a test reads the viewer.
 */
package orchestra2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import orchestra2.kernel.FileBasket;

public class ChemistryFileTest
{
    /**
     * The named resources of a folder, copied into a new temporary folder.
     */
    static File copy(String folder, String... names) throws Exception
    {
        // The folder name is only the prefix of a new unique directory, so each test writes its
        // own files and never sees another test's saves.
        File dir = Files.createTempDirectory(folder).toFile();
        for (String name : names)
            try (InputStream in = ChemistryFileTest.class.getResourceAsStream("/" + folder + "/" + name))
            {
                Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        return dir;
    }

    static String text(File dir, String name) throws Exception
    {
        // Decoded as UTF-8 so the result compares directly with the strings getData returns.
        return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
    }

    /**
     * Opens a file as Main does, and waits until the selection is read and the tabs refreshed.
     */
    static ChemViewer open(File dir, String name) throws Exception
    {
        FileBasket basket = new FileBasket(dir.getPath());
        ChemViewer viewer = new ChemViewer(new JPanel(), basket, name);
        viewer.setData(Main.readText(basket, name));
        // Each empty invokeAndWait returns only after every event queued before it has run; the
        // second round also covers events that those events queue in turn.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
        return viewer;
    }

    /**
     * Writes the viewer's data to the file, as Main's Save button does.
     */
    static String save(ChemViewer viewer, File dir, String name) throws Exception
    {
        String text = viewer.getData();
        // Closing the writer in the try block puts the text on disk before any test reopens the
        // file.
        try (Writer w = FileBasket.getFileWriter(new FileBasket(dir.getPath()), name))
        {
            w.write(text);
        }
        return text;
    }

    @Test
    public void theExampleSavesUnchanged() throws Exception
    {
        File dir = EditorTabsTest.example();
        String text = text(dir, "chemistry.inp");
        // An unedited example that is read and rebuilt must equal the file text exactly.
        assertEquals(text, open(dir, "chemistry.inp").getData());
    }

    /**
     * A synonym of an undefined entity is skipped, and a solid solution of the external mineral
     * file gets its new phase, so the rest of the file is still read and saved.
     */
    @Test
    public void anUnknownSynonymTargetAndANewSolidSolutionPhaseLeaveTheRestRead() throws Exception
    {
        File dir = EditorTabsTest.example();
        Files.write(new File(dir, "minerals.txt").toPath(), "@solid_solution(Rust_ss, min)\n".getBytes("UTF-8"));
        // Inserts, after the Davies line, a reference to the mineral file and a synonym whose
        // target entity does not exist.
        Files.write(new File(dir, "chemistry.inp").toPath(), text(dir, "chemistry.inp").replace("@davies(0.1)",
            "@davies(0.1)\n@external_mineral_file: minerals.txt\n@primary_entity_synonym:(Iron, Nothing)").getBytes("UTF-8"));
        String saved = open(dir, "chemistry.inp").getData();
        assertFalse(saved.contains("Nothing"));
        assertTrue(saved.contains("@solid_solution(Rust_ss, min)\n"));
        assertTrue(saved.contains("@primary_entity(e-, pe, 1.0E-4)\n"));
    }

    @Test
    public void everyKeywordSavesAndReadsBackUnchanged() throws Exception
    {
        File dir = copy("every", "every.dat", "chem.inp", "minerals.txt", "slave.inp", "chem_components.inp");
        ChemViewer viewer = open(dir, "chem.inp");
        String first = save(viewer, dir, "chem.inp");
        // Opening the saved file and saving again must give the same text, so the saved form is
        // stable after one pass.
        assertEquals(first, save(open(dir, "chem.inp"), dir, "chem.inp"));
        for (String line : new String[] {"@Var: x 1.5\n", "@Stage:(1, \"y = x * 2\")\n", "{% // text that must survive %}",
            "@phase(Calcite_ss, min, Calcite_ss.est_sum)\n", "@globalvar: I 0.05\n@davies()\n", "@balance_charge(Na+, Cl- )\n",
            "@primary_entity(CO3-2, 1.0E-5, tot, 0.002)\n", "@primary_entity(e-, pe, 1.0E-4, log, 2.0, tot, 0.0)\n",
            "@primary_entity(Cl-, pCl-, 0.001)\n", "@primary_entity(Na+, 0.001)\n", "@primary_entity_synonym:(Carbonate,CO3-2)\n",
            "@reaction(HCO3-, 2.137E+10, 1, CO3-2, 1, H+)\n", "@gas(CO2[g])\n", "@solid_solution(Calcite_ss, Calcite_em)\n",
            "@surfsite(hfo, s1, 0.002, 1, 0, p0)\n", "@surfreaction(hfo_s1OH2, 1.000E+07, 1, hfo_s1, 1, H+)\n",
            "@nicasite(ha_low, ha, 2.5, 0.6)\n", "@nicaspecies(H+, ha_low, 4.0, 0.8)\n", "@external_mineral_file: minerals.txt\n",
            "@output(Ca+2, Calcite, min, .min)\n", "@userfriendlyformat:\n"})
            assertTrue(line, first.contains(line));
        // The lower-case globalvar line checked above is present, while this mixed-case spelling
        // is not.
        assertFalse(first.contains("@GlobalVar: I "));
        // Saving the main file also writes the mineral, output-format and component files in the
        // same folder.
        assertTrue(text(dir, "minerals.txt").startsWith("@mineral(Calcite)\n@reaction(Calcite, 3.020E+08, 1, Ca+2, 1, CO3-2)\n"));
        assertTrue(text(dir, "outputformat.txt").startsWith("Var: pH Ca+2.con "));
        assertTrue(text(dir, "chem_components.inp").contains("@dtcomponent(Na+)\n"));

        File xml = new File(dir, "minerals.xml");
        viewer.finder.rdb.writeToXML(xml.getPath());
        assertTrue(text(dir, "minerals.xml").contains("<Name>Calcite</Name>"));

        String slave = save(open(dir, "slave.inp"), dir, "slave.inp");
        // A slave file is saved with its header and include line first, followed by its own Na+
        // setting.
        assertTrue(slave.startsWith("@slaveFile:(\"chem.inp\")\n@include: chem.inp\n"));
        assertTrue(slave.contains("@primary_entity(Na+, 0.002)\n"));
        assertEquals(slave, save(open(dir, "slave.inp"), dir, "slave.inp"));
    }
}
