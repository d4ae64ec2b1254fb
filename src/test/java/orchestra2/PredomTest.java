/*
 * Tests the predominance diagram. The predominance tab writes its settings for Fe+3 to predom.xml
 * in a copy of the example, the test edits the step count, and Predom reads them back from that
 * folder. The tests cover reading the settings, the rule that picks a node's predominant area, and
 * a 13 by 13 grid that is calculated, saved as an image and rebuilt from a previous diagram. They
 * also cover a build that fails from the panel and a stop before calculating.
 */
package orchestra2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.Test;

import orchestra2.kernel.FileBasket;
import orchestra2.kernel.Node;

public class PredomTest
{
    /**
     * The predominance tab's settings written for Fe+3 on a copy of the example, with steps
     * instead of 200 points an axis.
     */
    static FileBasket settings(int steps) throws Exception
    {
        File dir = EditorTabsTest.example();
        PDPanel panel = ChemistryFileTest.open(dir, "chemistry.inp").finder.predomPanel;
        panel.componentName = "Fe+3";
        panel.writeXML();
        Path xml = new File(dir, "predom.xml").toPath();
        // A plain text replace on the written XML; it relies on writeXML writing exactly 200
        // steps, which the first test checks.
        Files.write(xml, new String(Files.readAllBytes(xml), "UTF-8").replace("<steps>200</steps>", "<steps>" + steps + "</steps>").getBytes("UTF-8"));
        return new FileBasket(dir.getPath());
    }

    static ArrayList<String> areaNames(Predom predom)
    {
        ArrayList<String> names = new ArrayList<>();
        for (Area area : predom.areas)
            names.add(area.name);
        return names;
    }

    @Test
    public void readsTheSettingsAndLeavesOutAreasOfUnknownVariables() throws Exception
    {
        // Null means there is no previous diagram to take settings from.
        Predom predom = new Predom(settings(200), null, false);
        assertEquals("Fe+3", predom.title);
        assertEquals("pH", predom.xAxis.variable);
        assertEquals(3, predom.xAxis.min, 0);
        assertEquals(19, predom.yAxis.max, 0);
        assertEquals(200, predom.yAxis.steps);
        ArrayList<String> names = areaNames(predom);
        // Areas for variables the example chemistry lacks, such as adsorbed and gas Fe+3, are left
        // out, while the remaining areas keep their colour and factor.
        assertFalse(names.contains("Fe+3.ads"));
        assertFalse(names.contains("Fe+3.gas"));
        assertTrue(names.contains("H2.con"));
        assertTrue(names.contains("Ferrihydrite.min"));
        assertEquals(Color.white, predom.areas.get(names.indexOf("O2.con")).color);
        assertEquals("2.000", predom.areas.get(names.indexOf("Fe2(OH)2+4.con")).factor.getText());
    }

    @Test
    public void thePredominantAreaHasTheLargestValueTimesFactor() throws Exception
    {
        Predom predom = new Predom(settings(200), null, false);
        Node node = new Node(predom.nt);
        int a = predom.nt.getIndex("Fe+2.con"), b = predom.nt.getIndex("Fe2(OH)2+4.con");
        int[] indices = {a, b};
        // With the node's start values no area is chosen. With values 3e-4 and 2e-4 and factors 1
        // and 2 the products are 3e-4 and 4e-4, so index 1 wins, while equal factors make index 0
        // win and negative factors give -1.
        assertEquals(-1, predom.predominant(node, indices, new double[] {1, 2}));
        node.setValue(a, 3e-4);
        node.setValue(b, 2e-4);
        assertEquals(1, predom.predominant(node, indices, new double[] {1, 2}));
        assertEquals(0, predom.predominant(node, indices, new double[] {1, 1}));
        assertEquals(-1, predom.predominant(node, indices, new double[] {-1, -1}));
    }

    @Test
    public void aSmallGridIsCalculatedEndToEnd() throws Exception
    {
        FileBasket basket = settings(13);
        Predom predom = new Predom(basket, null, false);
        predom.calculate();
        ArrayList<String> names = areaNames(predom), found = new ArrayList<>();
        // Every node carries the Fe+3 total of the chemistry file; a colour of -1 marks a node
        // with no predominant area, and any other colour indexes the area list.
        for (ColouredNode[] column : predom.nodes)
            for (ColouredNode node : column)
            {
                assertEquals(0.001, node.getValue("Fe+3.tot"), 1e-12);
                if (node.colour >= 0)
                    found.add(names.get(node.colour));
            }
        assertTrue(found.contains("Ferrihydrite.min"));
        assertTrue(found.contains("Fe+2.con"));
        assertTrue(found.contains("H2.con"));
        // The corners fix the grid: the first node has pe -12, and the thirteenth column has pH
        // 10.
        assertEquals(-12, predom.nodes[0][0].getValue("pe"), 1e-12);
        assertEquals(10, predom.nodes[12][0].getValue("pH"), 1e-12);
        predom.writeToJPG(basket, "Fe+3.jpg");
        assertTrue(FileBasket.fileExists(basket, "Fe+3.jpg"));

        predom.parameter.name.setText("H2O.logact");
        predom.parameter.value = -1;
        // Passing the previous diagram carries its parameter over, so the middle node gets
        // H2O.logact -1; once the name is emptied, the next diagram gives 0 there.
        Predom next = new Predom(basket, predom, false);
        next.calculate();
        assertEquals(-1, next.nodes[6][6].getValue("H2O.logact"), 0);
        next.parameter.name.setText("");
        Predom unnamed = new Predom(basket, next, false);
        unnamed.calculate();
        assertEquals(0, unnamed.nodes[6][6].getValue("H2O.logact"), 0);

        Path chemistry = FileBasket.getFile(basket, "chemistry.inp").toPath();
        // Raising the total in the chemistry file shows the third argument at work: true takes
        // 0.002 from the changed file, while false keeps 0.001 from the previous diagram.
        Files.write(chemistry, new String(Files.readAllBytes(chemistry), "UTF-8").replace("tot, 0.001)", "tot, 0.002)").getBytes("UTF-8"));
        Predom imported = new Predom(basket, next, true);
        imported.calculate();
        assertEquals(0.002, imported.nodes[3][9].getValue("Fe+3.tot"), 1e-12);
        next = new Predom(basket, next, false);
        next.calculate();
        assertEquals(0.001, next.nodes[3][9].getValue("Fe+3.tot"), 1e-12);
    }

    @Test
    public void aDiagramThatCannotBeBuiltLeavesCalculateOn() throws Exception
    {
        PDPanel panel = ChemistryFileTest.open(EditorTabsTest.example(), "chemistry.inp").finder.predomPanel;
        // The click runs on the event thread; a y variable the diagram cannot use leaves pd null,
        // with Calculate turned back on and Stop off.
        SwingUtilities.invokeAndWait(() ->
        {
            panel.yVariable.setSelectedItem("CO2[g].kg");
            panel.calculateButton.doClick();
        });
        assertNull(panel.pd);
        assertTrue(panel.calculateButton.isEnabled());
        assertFalse(panel.stopButton.isEnabled());
    }

    @Test
    public void aStoppedDiagramLeavesItsPointsUncalculated() throws Exception
    {
        Predom predom = new Predom(settings(13), null, false);
        // Stopping before calculate leaves every node at 0 for Fe+3.tot instead of the 0.001 that
        // a calculated node holds.
        predom.stopFlag.pleaseStop("test");
        predom.calculate();
        for (ColouredNode[] column : predom.nodes)
            for (ColouredNode node : column)
                assertEquals(0, node.getValue("Fe+3.tot"), 0);
    }
}
