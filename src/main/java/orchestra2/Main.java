/*
 * Starts the program. With one argument DIR it opens DIR/chemistry.inp in the chemistry editor, in
 * a window with a Save button that writes the edited file back. With DIR VARIABLE MIN MAX NODES
 * [TIMESTEPS] it calculates a series of DIR/chemistry.inp and shows it in diagrams.
 */
package orchestra2;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import orchestra2.exception.ReadException;
import orchestra2.graphics.GraphPanel;
import orchestra2.kernel.FileBasket;
import orchestra2.kernel.FileID;
import orchestra2.kernel.IO;
import orchestra2.kernel.Series;

public class Main
{
    static final String CHEMISTRY_FILE = "chemistry.inp";

    public static void main(String[] args) throws Exception
    {
        // The file is read on the main thread before any window exists; an IOException there
        // leaves main and no editor opens. The editor is then built on the Swing event thread.
        if (args.length == 1)
        {
            FileBasket basket = new FileBasket(args[0]);
            String text = readText(basket, CHEMISTRY_FILE);
            SwingUtilities.invokeAndWait(() -> openEditor(basket, text));
        }
        else if (args.length == 5 || args.length == 6)
            runSeries(args);
        else
        {
            // Any other argument count prints the usage line and ends with status 1.
            System.err.println("Usage: java -jar scicomp.jar DIR [VARIABLE MIN MAX NODES [TIMESTEPS]]");
            System.exit(1);
        }
    }

    /**
     * Calculates the series TIMESTEPS times (once by default) in a window of diagrams, whose
     * layout goes to DIR/diagrams.txt; the calculation threads end when the run is over.
     */
    static void runSeries(String[] args) throws Exception
    {
        FileBasket basket = new FileBasket(args[0]);
        Series series;
        int timesteps;
        try
        {
            // TIMESTEPS is optional and defaults to 1. A NumberFormatException from TIMESTEPS,
            // NODES, MIN or MAX is caught by the same handler below.
            timesteps = args.length == 6 ? Integer.parseInt(args[5]) : 1;
            int numberOfNodes = Integer.parseInt(args[4]);
            if (numberOfNodes < 1)
            {
                System.err.println("NODES must be at least 1: " + args[4]);
                // System.exit does not end the method as far as the compiler knows, so each return
                // after it is needed for series and timesteps to be definitely assigned later.
                System.exit(1);
                return;
            }
            series = new Series(new FileID(basket, CHEMISTRY_FILE), args[1], Double.parseDouble(args[2]),
                    Double.parseDouble(args[3]), numberOfNodes);
        }
        catch (ReadException e)
        {
            System.err.println(e.getMessage());
            System.exit(1);
            return;
        }
        catch (NumberFormatException e)
        {
            System.err.println("MIN and MAX must be numbers, NODES and TIMESTEPS whole numbers: " + e.getMessage());
            System.exit(1);
            return;
        }
        JFrame frame = new JFrame("Series of " + args[1]);
        // The diagrams get the series' nodes and node type; their layout file diagrams.txt is
        // looked up in the same directory basket.
        GraphPanel graphPanel = new GraphPanel(frame, basket, "diagrams.txt", series.nodes, series.nodeType, args[1]);
        // invokeAndWait shows the window on the event thread and waits, so the diagrams are
        // visible before the first step is calculated.
        SwingUtilities.invokeAndWait(() ->
        {
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(graphPanel);
            frame.setSize(900, 600);
            frame.setVisible(true);
        });
        long start = System.currentTimeMillis();
        for (int step = 1; step <= timesteps; step++)
        {
            series.timestep();
            // Elapsed time is passed in whole seconds by integer division, so 2500 ms shows as 2.
            graphPanel.timestepDone(step, (System.currentTimeMillis() - start) / 1000);
        }
        // stop is reached only after the last step, so the threads run for the whole series.
        series.stop();
    }

    /**
     * Reads the whole file in 8192-character chunks until read reports the end (-1);
     * try-with-resources closes the reader even when reading fails.
     */
    static String readText(FileBasket basket, String name) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        try (Reader reader = FileBasket.getFileReader(basket, name))
        {
            char[] buffer = new char[8192];
            int n;
            while ((n = reader.read(buffer)) > 0)
                sb.append(buffer, 0, n);
        }
        return sb.toString();
    }

    static void openEditor(FileBasket basket, String text)
    {
        JFrame frame = new JFrame(FileBasket.getFile(basket, CHEMISTRY_FILE).getPath());
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JPanel panel = new JPanel(new BorderLayout());
        ChemViewer viewer;
        try
        {
            viewer = new ChemViewer(panel, basket, CHEMISTRY_FILE);
        }
        catch (IOException | ReadException e)
        {
            IO.showMessage(e);
            return;
        }
        viewer.setData(text);
        JButton save = new JButton("Save");
        save.addActionListener(e ->
        {
            // Save writes the viewer's whole current text over chemistry.inp; if writing fails the
            // message is shown and the edits stay in the viewer.
            String data = viewer.getData();
            try (Writer writer = FileBasket.getFileWriter(basket, CHEMISTRY_FILE))
            {
                writer.write(data);
            }
            catch (IOException ex)
            {
                IO.showMessage(ex);
            }
        });
        panel.add(save, BorderLayout.NORTH);
        panel.add(viewer, BorderLayout.CENTER);
        frame.add(panel);
        frame.setSize(1100, 750);
        frame.setVisible(true);
    }
}
