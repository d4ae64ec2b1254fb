/*
 * Starts the program. With one argument DIR it opens DIR/chemistry.inp in the chemistry editor, in
 * a window with a Save button that writes the edited file back.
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
import orchestra2.kernel.FileBasket;
import orchestra2.kernel.IO;

public class Main
{
    static final String CHEMISTRY_FILE = "chemistry.inp";

    public static void main(String[] args) throws Exception
    {
        if (args.length == 1)
        {
            FileBasket basket = new FileBasket(args[0]);
            String text = readText(basket, CHEMISTRY_FILE);
            SwingUtilities.invokeAndWait(() -> openEditor(basket, text));
        }
        else
        {
            System.err.println("Usage: java -jar scicomp.jar DIR");
            System.exit(1);
        }
    }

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
