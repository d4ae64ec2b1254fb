/*
 * A predominance diagram. It reads its settings from predom.xml in the basket (the first title,
 * the X-Axis and Y-Axis, and an area for each <area colour factor variable>) and the chemistry
 * from chemistry.inp, calculates one ColouredNode per grid point with a Sheep that walks from the
 * centre, and paints each point in the colour of the area that predominates there, with the
 * area's label at the centre of its points. mainPanel holds the diagram with the area rows, the
 * two axes and the parameter row.
 */
package orchestra2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.CellRendererPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import orchestra2.exception.ReadException;
import orchestra2.kernel.Calculator;
import orchestra2.kernel.FileBasket;
import orchestra2.kernel.FileID;
import orchestra2.kernel.IO;
import orchestra2.kernel.Node;
import orchestra2.kernel.NodeType;
import orchestra2.kernel.StopFlag;

class Predom extends JPanel
{
    static final int LEFT = 70, RIGHT = 20, TOP = 30, BOTTOM = 45;

    Axis xAxis, yAxis;
    NodeType nt;
    Calculator calculator;
    StopFlag stopFlag = new StopFlag();
    Vector<Area> areas = new Vector<>();
    Vector<String> variables = new Vector<>();
    int[] aindx = new int[0];
    double[] areaFactor = new double[0];
    JPanel mainPanel = new JPanel(new BorderLayout());
    Parameter parameter;
    String title = "";
    ColouredNode[][] nodes;
    final CellRendererPane labelPainter = new CellRendererPane();

    Predom(FileBasket basket, Predom previous, boolean importChemistry) throws IOException
    {
        Document document;
        try
        {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(FileBasket.getFile(basket, "predom.xml"));
            if (importChemistry || previous == null)
            {
                calculator = new Calculator(new FileID(basket, Main.CHEMISTRY_FILE));
                nt = calculator.nodeType;
            }
            else
            {
                calculator = previous.calculator;
                nt = previous.nt;
                parameter = previous.parameter;
            }
        }
        catch (ReadException | org.xml.sax.SAXException | javax.xml.parsers.ParserConfigurationException e)
        {
            throw new IOException(e.getMessage(), e);
        }
        variables.addAll(nt.getNames());
        if (parameter == null)
            parameter = new Parameter(this);
        NodeList titles = document.getElementsByTagName("title");
        if (titles.getLength() > 0)
            title = titles.item(0).getTextContent().trim();
        xAxis = axis(document, "X-Axis");
        yAxis = axis(document, "Y-Axis");
        NodeList areaList = document.getElementsByTagName("area");
        for (int i = 0; i < areaList.getLength(); i++)
        {
            Element e = (Element) areaList.item(i);
            String variable = e.getAttribute("variable");
            if (nt.getIndex(variable) < 0)
            {
                IO.println("The area of " + variable + " is left out: there is no such variable.");
                continue;
            }
            Area area = new Area(this, variable, new Color(Integer.parseInt(e.getAttribute("colour").trim())), e.getAttribute("factor").trim());
            area.factor.addActionListener(event -> repaint());
            areas.add(area);
        }
        add(labelPainter);
        setBackground(Color.white);
        setPreferredSize(new Dimension(600, 500));
        JPanel rows = new JPanel();
        rows.setLayout(new BoxLayout(rows, BoxLayout.Y_AXIS));
        rows.add(new JLabel("Areas: include, colour, variable, factor"));
        for (Area area : areas)
            rows.add(area);
        rows.add(xAxis);
        rows.add(yAxis);
        rows.add(parameter);
        mainPanel.add(this, BorderLayout.CENTER);
        mainPanel.add(new JScrollPane(rows), BorderLayout.EAST);
    }

    private Axis axis(Document document, String tag) throws IOException
    {
        Element e = (Element) document.getElementsByTagName(tag).item(0);
        String variable = text(e, "variable");
        if (nt.getIndex(variable) < 0)
            throw new IOException("The axis variable " + variable + " is not a variable of the chemistry.");
        try
        {
            return new Axis(this, variable, Double.parseDouble(text(e, "min")), Double.parseDouble(text(e, "max")),
                    Integer.parseInt(text(e, "steps")));
        }
        catch (NumberFormatException ex)
        {
            throw new IOException("The " + tag + " of predom.xml needs numbers: " + ex.getMessage());
        }
    }

    private static String text(Element e, String tag)
    {
        return e.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    /**
     * Calculates every grid point, starting each at the named parameter's value, with one Sheep from
     * the centre. The node type's start values are given back afterwards, as the next diagram may
     * share them.
     */
    void calculate()
    {
        double[] start = nt.startValues.clone();
        int p = nt.getIndex(parameter.name.getText().trim());
        if (p >= 0)
            nt.startValues[p] = parameter.value;
        ColouredNode[][] grid = new ColouredNode[xAxis.steps][yAxis.steps];
        for (int x = 0; x < xAxis.steps; x++)
            for (int y = 0; y < yAxis.steps; y++)
                grid[x][y] = new ColouredNode(this, nt, stopFlag);
        nodes = grid;
        updateAreas();
        Sheep sheep = new Sheep(this, xAxis.steps / 2, yAxis.steps / 2, 4 * Math.max(xAxis.steps, yAxis.steps));
        sheep.start();
        try
        {
            sheep.join();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        System.arraycopy(start, 0, nt.startValues, 0, start.length);
        repaint();
    }

    Node calculatePoint(int x, int y, Node node, Calculator calculator)
    {
        return nodes[x][y].calculatePoint(node, calculator, xAxis.index, xAxis.value(x), yAxis.index, yAxis.value(y));
    }

    /**
     * The index of the area whose value times factor is largest and above zero, or -1.
     */
    int predominant(Node node, int[] aindx, double[] areaFactor)
    {
        int best = -1;
        double largest = 0;
        for (int i = 0; i < aindx.length; i++)
        {
            double value = node.getValue(aindx[i]) * areaFactor[i];
            if (value > largest)
            {
                largest = value;
                best = i;
            }
        }
        return best;
    }

    /**
     * Takes the variable index and factor of the current areas.
     */
    void updateAreas()
    {
        int[] indices = new int[areas.size()];
        double[] factors = new double[areas.size()];
        for (int i = 0; i < indices.length; i++)
        {
            Area area = areas.get(i);
            indices[i] = nt.getIndex(area.name);
            try
            {
                factors[i] = Double.parseDouble(area.factor.getText().trim());
            }
            catch (NumberFormatException e)
            {
                factors[i] = 1;
            }
        }
        areaFactor = factors;
        aindx = indices;
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        draw(g, getWidth(), getHeight());
    }

    /**
     * Draws the points in the colour of the area that predominates there (white where none does),
     * the axes, the title, and each area's label at the centre of its points.
     */
    void draw(Graphics g, int width, int height)
    {
        updateAreas();
        Vector<Area> shown = new Vector<>(areas);
        for (Area area : shown)
        {
            area.sumx = 0;
            area.sumy = 0;
            area.number = 0;
        }
        int w = Math.max(1, width - LEFT - RIGHT), h = Math.max(1, height - TOP - BOTTOM);
        ColouredNode[][] grid = nodes;
        if (grid != null)
        {
            int nx = grid.length, ny = grid[0].length;
            for (int x = 0; x < nx; x++)
                for (int y = 0; y < ny; y++)
                {
                    ColouredNode node = grid[x][y];
                    node.setColour();
                    int x0 = LEFT + x * w / nx, x1 = LEFT + (x + 1) * w / nx;
                    int y0 = TOP + h - (y + 1) * h / ny, y1 = TOP + h - y * h / ny;
                    Area area = node.colour >= 0 && node.colour < shown.size() ? shown.get(node.colour) : null;
                    g.setColor(area == null ? Color.white : area.color);
                    g.fillRect(x0, y0, x1 - x0, y1 - y0);
                    if (area != null)
                    {
                        area.sumx += (x0 + x1) / 2;
                        area.sumy += (y0 + y1) / 2;
                        area.number++;
                    }
                }
        }
        g.setColor(Color.black);
        g.drawRect(LEFT, TOP, w, h);
        g.drawString(title, LEFT, TOP - 10);
        g.drawString(IO.format2(xAxis.min, 1, 2, '.'), LEFT, TOP + h + 15);
        String xMax = IO.format2(xAxis.max, 1, 2, '.');
        g.drawString(xMax, LEFT + w - g.getFontMetrics().stringWidth(xMax), TOP + h + 15);
        g.drawString(xAxis.variable, LEFT + w / 2 - g.getFontMetrics().stringWidth(xAxis.variable) / 2, TOP + h + 35);
        g.drawString(IO.format2(yAxis.min, 1, 2, '.'), 5, TOP + h);
        g.drawString(IO.format2(yAxis.max, 1, 2, '.'), 5, TOP + 12);
        g.drawString(yAxis.variable, 5, TOP + h / 2);
        for (Area area : shown)
            if (area.number > 0)
            {
                Dimension size = area.label2.getPreferredSize();
                labelPainter.paintComponent(g, area.label2, this, area.sumx / area.number - size.width / 2,
                        area.sumy / area.number - size.height / 2, size.width, size.height);
            }
    }

    /**
     * Draws the diagram, at its size on screen or else 600 by 500, into a JPEG file of the basket.
     * The drawing runs on the event thread, as the screen's does, since both sum up the areas; so
     * this is called from another thread, as PDPanel's worker does.
     */
    void writeToJPG(FileBasket basket, String name)
    {
        int width = getWidth() > 0 ? getWidth() : 600, height = getHeight() > 0 ? getHeight() : 500;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        try
        {
            SwingUtilities.invokeAndWait(() -> draw(g, width, height));
            g.dispose();
            ImageIO.write(image, "jpg", FileBasket.getFile(basket, name));
        }
        catch (IOException | InterruptedException | InvocationTargetException e)
        {
            IO.showMessage(e);
        }
    }
}
