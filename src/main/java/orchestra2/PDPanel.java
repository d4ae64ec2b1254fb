/*
 * Builds a settings panel for a predominance diagram: a phase, a primary entity, and the Y and X
 * variables with their ranges, chosen from editable combo boxes. writeXML turns these choices,
 * plus the selected dependent entities from the reaction database, into a Composer XML document.
 * It keeps that text in results and writes it to predom.xml through the file basket. The calculate
 * button first writes that XML, then builds a new Predom from the basket and the previous one,
 * shows its mainPanel in the centre, and runs its calculation on a separate thread, with calculate
 * disabled and stop enabled until it returns. phaseName, componentName and pd are the state shared
 * by the listeners and writeXML.
 */
package orchestra2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import orchestra2.kernel.FileBasket;
import orchestra2.kernel.IO;

class PDPanel extends JPanel{
  final ReactionDatabase rdb ;
  FileBasket fileBasket;
  /**
   * Set by the phase combo and resolved in writeXML through getPhaseOrCreate.
   */
  String phaseName = "tot";
  /**
   * Set by the entity combo and by the calculate fallback. It is used as the default title, as the
   * prefix of the area variables and as the JPG file name.
   */
  String componentName = "H+";
  JTextArea results = new JTextArea();
  /**
   * Null until the first successful calculate. Each calculate replaces it and passes the old
   * instance to the new constructor.
   */
  Predom pd ;
  /**
   * Lets the anonymous listeners refer to the panel, since a bare this inside them means the
   * listener.
   */
  final PDPanel thispanel = this;

  final JComboBox yVariable = new JComboBox();
  final JComboBox yMin = new JComboBox();
  final JComboBox yMax = new JComboBox();
  final JComboBox xVariable = new JComboBox();
  final JComboBox xMin = new JComboBox();
  final JComboBox xMax = new JComboBox();
  final JButton stopButton = new JButton("stop");
  final JButton calculateButton = new JButton("calculate");
  final JRadioButton importChemistryButton = new JRadioButton();

  /**
   * While it holds the text "name" in any case, writeXML uses componentName as the title.
   */
  JTextArea titleText ;

  PDPanel(ReactionDatabase rdb, FileBasket fileBasket) {
    this.rdb = rdb;
    this.fileBasket = fileBasket;
    setLayout(new BorderLayout());
    final JPanel p1 = new JPanel(); // buttons
    add("North", new JScrollPane(p1));
    // phase name ComboBox
    final JPanel p2b = new JPanel();
    p2b.add(new JLabel("Phase: "));
    // The phase names, taken from the keys of the phase map, become the combo's items.
    final Vector psselect = new Vector(rdb.phases.phases.keySet());
    final JComboBox cb = new JComboBox(psselect);
    p2b.add(cb);
    // Choosing a phase rewrites the XML at once, not only on calculate.
    cb.addActionListener(new ActionListener(){
      public void actionPerformed(final ActionEvent e){
        phaseName = cb.getSelectedItem().toString();
        writeXML();
      }
    });
    final JPanel pdcontrol = new JPanel();

    pdcontrol.add(new JLabel(", Primary entity: "));
    final ComponentComboBoxModel componentComboBoxModel
    = new ComponentComboBoxModel( rdb.getPrime() );
    rdb.addListener( componentComboBoxModel ) ;
    final JComboBox jComboBox = new JComboBox();
    jComboBox.setModel( componentComboBoxModel ) ;
    // After five seconds this selects entry 1. The calculate button treats index 0 as no usable
    // entity.
    new ComboSelectThread(this, jComboBox).start();

    jComboBox.setMinimumSize(new Dimension(80,10));
    pdcontrol.add(jComboBox);
    pdcontrol.add(new JLabel("Y variable"));
    pdcontrol.add(yVariable);
    yVariable.setEditable(true);
    yVariable.addItem("pe");
    yVariable.addItem("O2.logact");
    yVariable.addItem("CO2[g].kg");
    // buttons and combos
    pdcontrol.add(new JLabel("min:"));
    pdcontrol.add(yMin);
    yMin.setEditable(true);
    // The order of the entries matters: the Y-variable listener picks index 0 (-12 to 19) for pe
    // and index 1 (-80 to 0) for O2.logact.
    yMin.addItem("-12");
    yMin.addItem("-80");
    yMin.addItem("-5");
    pdcontrol.add(new JLabel("max:"));
    pdcontrol.add(yMax);
    yMax.setEditable(true);
    yMax.addItem("19");
    yMax.addItem("0");
    pdcontrol.add(new JLabel("X variable"));
    pdcontrol.add(xVariable);
    xVariable.setEditable(true);
    xVariable.addItem("pH");
    pdcontrol.add(new JLabel("min:"));
    pdcontrol.add(xMin);
    xMin.setEditable(true);
    xMin.addItem("3");
    xMin.addItem("4");
    xMin.addItem("5");
    pdcontrol.add(new JLabel("max:"));
    pdcontrol.add(xMax);
    xMax.setEditable(true);
    xMax.addItem("10");
    xMax.addItem("12");
    // Changing the entity only updates componentName; the XML is rewritten later, by the phase
    // combo or by calculate.
    jComboBox.addActionListener(new ActionListener(){
      public void actionPerformed(final ActionEvent e){
        componentName = jComboBox.getSelectedItem().toString();
      }
    });
    // Matches pe or O2.logact ignoring case after trimming; any other variable leaves the ranges
    // as they are.
    yVariable.addActionListener(new ActionListener(){
      public void actionPerformed(final ActionEvent e){
        final String variable = yVariable.getSelectedItem().toString().trim();
        if(variable.equalsIgnoreCase("O2.logact")){
          yMin.setSelectedIndex(1);
          yMax.setSelectedIndex(1);
          yMin.updateUI();
          yMax.updateUI();
        }else if(variable.equalsIgnoreCase("pe")){
          yMin.setSelectedIndex(0);
          yMax.setSelectedIndex(0);
          yMin.updateUI();
          yMax.updateUI();
        }

      }
    });
    stopButton.addActionListener(new ActionListener(){
      public void actionPerformed(final ActionEvent e){
        // Stop is enabled only after calculate has assigned pd, so pd is set by the time this
        // runs.
        pd.stopFlag.pleaseStop("button");
      }
    });
    calculateButton.addActionListener(new ActionListener(){
      public void actionPerformed(final ActionEvent e){
        // ensure there is a componentName
        if(jComboBox.getSelectedIndex()<1){
          componentName = jComboBox.getItemAt(1).toString();
          jComboBox.setSelectedIndex(1);
          jComboBox.updateUI();

        }
        IO.printlnTest("write xml..............");
        writeXML();
        // Takes the previous diagram out before the new one is added to the centre.
        if(pd != null){
          thispanel.remove(pd.mainPanel);
        }
        IO.printlnTest("create new predom ..............");
        try {
          // The previous Predom and the import-chemistry flag go to the new one. If construction
          // throws, pd keeps its old value and nothing is calculated.
          pd = new Predom(fileBasket,pd,importChemistryButton.isSelected());
        } catch (final IOException e1) {
          IO.showMessage(e1);
          return;
        }
        // With calculate disabled while a run is in progress, only one calculation runs at a time.
        calculateButton.setEnabled(false);
        stopButton.setEnabled(true);
        IO.printlnTest("creating thread ..............");
        // The calculation runs off the event thread, so the window stays responsive and the stop
        // button can be pressed.
        new Thread(){
          public void run(){
            // The add is only posted to the event thread, so calculate below may start before the
            // diagram is on screen.
            SwingUtilities.invokeLater(
              new Runnable(){
                public void run(){

                  thispanel.add("Center", pd.mainPanel);
                  thispanel.getParent().repaint();
                }
              }
            );
            IO.printlnTest("calculate ..............");
            pd.calculate();
            if(Finder2.writejpg ){
              // The image is named after the entity; for example, componentName H+ gives H+.jpg.
              pd.writeToJPG(fileBasket,componentName+".jpg");
            }
            // Once calculate returns, the button states are restored on the event thread.
            SwingUtilities.invokeLater(
              new Runnable(){
                public void run(){
                  calculateButton.setEnabled(true);
                  stopButton.setEnabled(false);
                }
              }
            );

          }
        }.start();

      }
    });
    p1.add(new JLabel("Import chemistry: "));
    p1.add( importChemistryButton );
    p1.add( calculateButton );
    // Stop starts out disabled and is enabled only while a calculation runs.
    stopButton.setEnabled(false);
    p1.add(stopButton);
    p1.add( p2b );
    p1.add( pdcontrol);
    titleText = new JTextArea("name");
    p1.add(titleText);



  }
  /**
   * Builds the Composer XML from the axis combos, each axis with a fixed 200 steps, and then adds
   * one area element per plotted quantity. Each area's factor weights that variable, and its
   * colour is the integer written into the colour attribute.
   */
  void writeXML(){
    final StringWriter shortname = new StringWriter();
    shortname.write("Factor:    ");
    final StringWriter longname = new StringWriter();
    longname.write("Name:       ");
    StringBuffer buffer = new StringBuffer();

    buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"+"\n");
    buffer.append("<Composer>"+"\n");
    buffer.append("<!--**** The predominance settings ******-->"+"\n");
    // The default text "name" in the title field means the entity name is used as the title.
    if(titleText.getText().equalsIgnoreCase("name")){
      buffer.append("<title>" + componentName + "</title>"+"\n");
    }else {
      buffer.append("<title>" + titleText.getText() + "</title>"+"\n");
    }
    buffer.append("<title>" + componentName + "</title>"+"\n");
    buffer.append("<X-Axis>"+"\n");
    buffer.append("<variable>" + xVariable.getSelectedItem() + "</variable>"+"\n");
    buffer.append("<min>" + xMin.getSelectedItem() + "</min>"+"\n");
    buffer.append("<max>" + xMax.getSelectedItem() + "</max>"+"\n");
    buffer.append("<steps>200</steps>"+"\n");
    buffer.append("</X-Axis>"+"\n");
    buffer.append("<Y-Axis>"+"\n");
    buffer.append("<variable>" + yVariable.getSelectedItem() + "</variable>"+"\n");
    buffer.append("<min>" + yMin.getSelectedItem() + "</min>"+"\n");
    buffer.append("<max>" + yMax.getSelectedItem() + "</max>"+"\n");
    buffer.append("<steps>200</steps>"+"\n");
    buffer.append("</Y-Axis>"+"\n");
    buffer.append("<datafile>userdata.dat</datafile>"+"\n");

    // If either lookup returns null, the method stops here, so neither results nor predom.xml is
    // updated.
    final Entity entity = rdb.getEntity(componentName) ;
    final Phase phas = rdb.phases.getPhaseOrCreate(phaseName);
    if(phas == null) return;
    if(entity == null ) return;

    final ArrayList dissolved_phases = rdb.getDependentEntitiesPerPhase(componentName,"diss");
    // These entries cover the component's dissolved, adsorbed and gas totals, plus H2 and O2
    // concentrations with factor 1.
    buffer.append("<area colour=\"-9343\"  factor=\"1\"   variable=\"" + componentName + ".con"  + "\" />"+"\n");
    buffer.append("<area colour=\"-91343\"  factor=\"1\"   variable=\"" + componentName + ".ads"  + "\" />"+"\n");
    buffer.append("<area colour=\"-91320\"  factor=\"1\"   variable=\"" + componentName + ".gas"  + "\" />"+"\n");
    buffer.append("<area colour=\"-1\"  factor=\"1\"   variable=\"H2.con"  + "\" />"+"\n");
    buffer.append("<area colour=\"-1\"  factor=\"1\"   variable=\"O2.con"  + "\" />"+"\n");
    ArrayList dependentVarList ;


    // Each selected dissolved dependent gets its .con variable, weighted by how much of the entity
    // it contains. A stoic of 2 is written as factor="2.0", because a double is concatenated.
    for (final Object element : dissolved_phases) {
      final Entity dependent = (Entity)element;
      if( ! dependent.isSelected() ) continue ; // skip entities that weren't chosen
      final double stoic = dependent.dependsOn(entity);
      buffer.append("<area colour=\"13816530\"  factor=\"" + stoic + "\"   variable=\"" + dependent.name + "." + "con" + "\" />"+"\n");
      shortname.write(stoic+"   ");
      longname.write(dependent.name + ".con   ");
    }
    // Mineral dependents follow the same rule but use the .min variable and a different colour.
    dependentVarList = rdb.getDependentEntitiesPerPhase(componentName,"min");

    for (final Object element : dependentVarList) {
      final Entity dependent = (Entity)element;
      if( ! dependent.isSelected() ) continue ; // skip entities that weren't chosen
      final double stoic = dependent.dependsOn(entity);
      buffer.append("<area colour=\"12490390\"  factor=\"" + stoic + "\"   variable=\"" + dependent.name + "." + "min" + "\" />"+"\n");
      shortname.write(stoic+"   ");
      longname.write(dependent.name + ".min   ");
    }

    buffer.append("</Composer>"+"\n");
    // The complete document is kept in results and then written out as predom.xml.
    results.setText(buffer.toString());
    try {
      if(fileBasket == null) IO.println("filebasket == null");
      final Writer fw = FileBasket.getFileWriter(fileBasket,"predom.xml");
      if(fw== null) IO.println("filewriter == null");
      fw.write(buffer.toString());
      fw.close();
    }catch(final IOException e){IO.showMessage(e);}
  }
}
