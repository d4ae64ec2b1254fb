/*
 * Shows a chemistry file through a Finder2 GUI placed in the centre of this viewer's border
 * layout. setData keeps the incoming text and passes it to the finder's selection.
 * getData returns the finder's rendering of the results, falling back to the last text given to
 * setData.
 */
package orchestra2;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import orchestra2.exception.ReadException;
import orchestra2.kernel.FileBasket;

class ChemViewer extends Viewer
{
    Finder2 finder;
    JPanel finderPanel;
    FileBasket filebasket;
    JPanel parent;
    String originalData;
    /**
     * The panel argument only gets a raised bevel border; it is not added to this viewer.
     */
    ChemViewer(JPanel panel, FileBasket filebasket, String name) throws IOException,ReadException
    {
        super();
        setLayout(new BorderLayout());
        this.filebasket = filebasket;
        this.filename = name;
        finderPanel = new JPanel();
        finderPanel.setLayout(new BorderLayout());
        createFinder();
        panel.setBorder(BorderFactory.createRaisedBevelBorder());
    }
    void createFinder() throws IOException,ReadException
    {
        finder = new Finder2(finderPanel, filebasket, filename);
        finder.createGuiLater();
        add(finderPanel, BorderLayout.CENTER);
    }

    @Override
    String getData()
    {
        try
        {
            String s = finder.writeResultsToString();
            // A null result from the finder falls back to originalData, which is still null if
            // setData has never run.
            if (s != null)
            {
                return s;
            }
            else
            {
                return originalData;
            }
        }
        catch (IOException io)
        {
            // On IOException, the message is shown and an empty string is returned.
            JOptionPane.showMessageDialog(null, io.getMessage());
        }
        return "";
    }
    @Override
    void setData(String s)
    {
        // Before the finder exists, incoming data is ignored and originalData is left unchanged.
        if (finder == null)
        {
            return;
        }
        originalData = s;
        finder.readSelection(s);
    }

    @Override
    String type()
    {
        return "CHEMFile:";
    }

    @Override
    String getButtonText()
    {
        return "GUI View";
    }
}
