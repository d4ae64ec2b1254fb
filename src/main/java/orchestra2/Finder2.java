/*
 * Builds a Swing editor for a chemistry input file and converts between that file's text and the
 * editor's state. The constructor scans the input file for @database: entries, loads those
 * databases into a shared ReactionDatabase and stores default bodies for the user-defined classes;
 * createGuiLater must then build the widgets, because readSelection, refresh and writeResults all
 * use them. readSelection parses an input string on the Swing event thread, resetting settings,
 * re-selecting entities and variables and rebuilding the reaction table and views. writeResults
 * turns the current state back into input text in a fixed section order, and can also write
 * outputformat.txt, a components file and an external mineral file. While a read is still queued,
 * readyReadingSelection stops writeResults from writing, and writeResultsToString returns the last
 * input read instead.
 */
package orchestra2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import orchestra2.exception.ReadException;
import orchestra2.kernel.FileBasket;
import orchestra2.kernel.FileID;
import orchestra2.kernel.IO;
import orchestra2.kernel.OObject;
import orchestra2.kernel.OrchestraReader;
import orchestra2.kernel.ParameterList;

public class Finder2   {    
 
    static boolean writejpg = true;
    boolean slaveFile = false;
    String motherFile = "";
 

    /**
     * Shared model for everything shown and written: entities, phases, UI variables and
     * expressions, and adsorption models. The editor widgets, the parser and the writer all read
     * and change it.
     */
    ReactionDatabase rdb = new ReactionDatabase(this);
    /**
     * Holds AReactionTable objects and is cast to that type in refreshInvokeLater. Every
     * readSelectionLater clears it and adds one table named "all".
     */
    ArrayList reactionTables = new ArrayList(); 
    JTabbedPane finderIntroPanel;
    /**
     * Set true by every call to writeResults, including calls that return false without writing.
     */
    Boolean newResultsWritten=false;
    JPanel reactionPanel;
    JTable componentTable;
    ComponentTableModel ctm;
    final JPanel finderPanel;
    final JPanel hostPanel;
    EntityTabPane2 entityPane;
    Font font1 = new Font("Roman", Font.BOLD , 15);
    Font font = new Font("Courier", Font.PLAIN, 11);
    
    String lastString = "H+";
    String lastType = "aqueous";
    JTextArea iValue;
    JCheckBox ionicStrength;
    JCheckBox calcCB;
    JComboBox cbStrings;
    JRadioButton r1 = new JRadioButton("davies", true);
    JRadioButton r2 = new JRadioButton("samson", false);
    JRadioButton r3 = new JRadioButton("SIT", false);
    JRadioButton r4 = new JRadioButton("no correction", false);
    ButtonGroup rgroup = new ButtonGroup();
    JPanel adsModelPane;
    FileBasket fileBasket;
    String iofileName;
    JPanel databasePanel;
    ArrayList<String> databaseNames;
    Vector outputSelection = new Vector();
    /**
     * Empty means minerals are written inline. Otherwise minerals go to this file, and the main
     * file only names and includes it.
     */
    String externalMineralFile = ""; 
    JPanel componentPanel;
    JPanel importPanel;
    PDPanel predomPanel;
    OutputSelectionPanel outputSelectionPanel;
    HashMap<String, String> extraClasses;
    boolean logactivities = false;
    boolean allowLogKreactions = false;
    boolean userFriendlyFormat = false;
    /**
     * False from the call to readSelection until its deferred read has finished. While it is
     * false, writeResults returns false.
     */
    boolean readyReadingSelection = true;
    boolean balanceCharge = false;
    String balanceChargeCation, balanceChargeAnion; 
    /**
     * Last string given to readSelectionLater. writeResultsToString returns it when a write is
     * refused; it is null before the first read.
     */
    String originalInput;
    
    /**
     * Sets up the non-GUI state: the file name, the database names, the databases loaded into rdb
     * and the default class bodies. Widgets that depend on rdb are built later by createGuiLater.
     */
    Finder2(JPanel hostPanel, FileBasket fileBasket, String fileName) throws IOException, ReadException   {
        
        rgroup.add(r1);

        finderIntroPanel = new JTabbedPane();
        finderPanel = new JPanel();
        finderPanel.setLayout(new BorderLayout());
 
        // create entity tab pane
        entityPane = new EntityTabPane2(this);
        entityPane.setSize(300, 200);
              
        this.hostPanel = hostPanel;
        this.fileBasket = fileBasket;
        String name = fileName;
        // Strips the extension, so "run.inp" gives "run". Any other name leaves iofileName null,
        // and writeResults then looks for a components file named "null_components.inp".
        if(name.endsWith(".inp"))
            this.iofileName = name.substring(0, name.length()-4);
        hostPanel.add(finderPanel);
        databaseNames = new ArrayList<String>();
// get name of the databases
        getDatabaseNames(fileBasket, fileName); 
        // Used only when the input file lists no database.
        if(databaseNames.isEmpty())
            databaseNames.add("www.chemdb.example/orchestra/minteqv4.dat");
// Read the reactiondatabase  
        try {readDatabase(fileBasket);
        } catch(ReadException e){IO.showMessage(e);}
// Predefine parts from future panels      
        extraClasses = new HashMap<String, String>();
        // Defaults used until readSelection3 finds @class: blocks with matching names.
        extraClasses.put("extraExpressionText", "\n // Here you can write ORCHESTRA extra expressions new style. \n");
        extraClasses.put("uiobjectstext", "\n   @include: uiobjects.txt\n");
        extraClasses.put("extraEntityText", "\n // Here you can write ORCHESTRA code that will be used in the calculations, but will not be interpreted by the GUI.  \n");
        extraClasses.put("extraEntityText2", "\n // Here you can write ORCHESTRA code that will be used in the calculations, but will not be interpreted by the GUI.  \n");
        extraClasses.put("extraEntityText3", "\n // Here you can write ORCHESTRA code that will be used in the calculations, but will not be interpreted by the GUI.  \n");       
    }
    
    /**
     * Reads the file character by character. After each '@' it reads a word and, only for
     * "database:" (any case), reads a parameter list and adds its first parameter unless that
     * parameter is empty. Other keywords and their parameters are passed over as plain characters.
     * The parameter shadows the iofileName field, and try-with-resources closes the reader.
     */
    void getDatabaseNames(FileBasket fileBasket, String  iofileName) throws IOException, ReadException {
        FileID fileID = new FileID(fileBasket, iofileName);
        try(OrchestraReader orchestraReader = OrchestraReader.getExpandingFileReader(fileID)) {
            int c;  String word;
            while((c = orchestraReader.read())!=-1) {  
                if(c=='@') {
                    word =  orchestraReader.readWord();
                    if(word.equalsIgnoreCase("database:")) { 
                        ParameterList pl = new ParameterList(orchestraReader);
                        if(!pl.get(0).isEmpty()) { 
                            IO.println(pl.get(0));
                            databaseNames.add(pl.get(0)); 
                        }
                    }
                }                  
            }
        }
    }
        
    /**
     * Loads each listed database in order into the same rdb. A ReadException aborts the remaining
     * names.
     */
    void readDatabase(FileBasket  fileBasket) throws ReadException {
        for(String databaseName:databaseNames){       
            rdb.readDatabase(databaseName, fileBasket);   
        }
    }
    
    /**
     * The structure-changed event makes the component table build its columns from ctm. This must
     * run before readSelection or refresh, because those use ctm, reactionPanel, calcCB and the
     * other widgets created here.
     */
    void createGuiLater(){
        createGui();
        ctm.fireTableStructureChanged(); 
    }
    
    /**
     * Builds the tabbed pane in this tab order: primary entities, phases, reactions, adsorption
     * models, activity correction, predominance diagram, output selector. It is added to
     * finderPanel, which the constructor already placed in hostPanel.
     */
    private void createGui(){
// Create the tabbedpane
// import panel
        JTabbedPane finderPane = new JTabbedPane();
        finderPane.setTabPlacement(JTabbedPane.TOP);
        importPanel = new JPanel();
        JComboBox  box = new JComboBox();
        box.setEditable(true);
        importPanel.add(box);
// component panel         
        componentPanel= new JPanel(); 
        componentPanel.setLayout(new BorderLayout());
        JLabel label = new JLabel("Selected Primary Entities");
        label.setFont(font1);
        componentPanel.add("North", label);
        ionicStrength = new JCheckBox("Calculate Ionic Strength");
        JPanel panel = new JPanel();
        calcCB = new JCheckBox("Balance Charge");
        panel.add(calcCB);
        cbStrings =new  JComboBox();
        cbStrings.setEditable(true);
        // Preset choices for the charge-balancing entity. writePrimaryEntities maps "pH" to H+ and
        // "pe" to e- when it checks the choice.
        cbStrings.removeAllItems();
        cbStrings.addItem("pH");
        cbStrings.addItem("pe");
        cbStrings.addItem("Na+");
        cbStrings.addItem("Cl-");
        panel.add(cbStrings);
        componentPanel.add("South", panel);
// reaction panel
        reactionPanel= new JPanel(); 
        reactionPanel.setLayout(new BorderLayout());
// Component table 
        ctm = new ComponentTableModel(rdb.getPrimaryEntities(), this);
        componentTable = new JTable(ctm); 
        componentTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Double columns use the JTable renderer for Number, so the values are shown right-aligned
        // like other numbers.
        componentTable.setDefaultRenderer(Double.class, componentTable.getDefaultRenderer(Number.class));
        componentTable.setMinimumSize(new Dimension(1000, 100));
        componentTable.setFont(font);
        componentTable.setBackground(new Color(255, 255, 204));
        componentTable.setBackground(new Color(255, 255, 255));
        componentPanel.add(new JScrollPane(componentTable)); 
// Activity model panel 
        JPanel centerPanel2 = new JPanel(); 
        centerPanel2.setLayout(new BorderLayout());
        JPanel southPanel = new JPanel();
        centerPanel2.add(southPanel, BorderLayout.WEST); 
        ionicStrength = new JCheckBox("Calculate Ionic Strength");
        iValue = new JTextArea(".1") ;
        Container box2 =  Box.createVerticalBox();
        southPanel.add(box2);
        southPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Activity correction model"));
        JPanel otherp = new JPanel();
        otherp.add(ionicStrength);
        otherp.add(iValue);
        otherp.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Settings")); 
        box2.add(otherp);   
// database panel       
        databasePanel = new JPanel();
        databasePanel.add(new FileNameSet(databaseNames));

// The primary panel with one tab: component panel
// First tab.
        JPanel panel2 = new JPanel();
        panel2.setLayout(new BorderLayout());
        panel2.add(entityPane, "Center");
        label = new JLabel("Selectable Primary Entities in database");
        label.setFont(font1);
        panel2.add("North", label);
        panel2.add("East", databasePanel);
        // The top pane holds the selectable entities and the database list; the bottom pane holds
        // the selected primary entities table. The divider starts 300 pixels down.
        JSplitPane jp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panel2, componentPanel);
        jp.setContinuousLayout(true);
        jp.setDividerLocation(300);
        JPanel p1 = new JPanel();
        p1.setLayout(new BorderLayout());
        p1.add(jp,  BorderLayout.CENTER );
        finderPane.add("Primary entities ", p1);
// Second tab: Phase panel 
        finderPane.add("Phases", rdb.phases.getPanel());
// Third tab:  reaction panel   
        finderPane.add("Reactions", reactionPanel);
// Fourth tab:  adsorption model panel
        JPanel aPanel = new JPanel();
// Adsorption tab        
        adsModelPane = new JPanel();
        // Temporary two-row layout. refreshInvokeLater changes it to one row of 100 pixels per
        // adsorption model.
        adsModelPane.setLayout(new GridLayout(2, 1));
        adsModelPane.setPreferredSize(new Dimension(800, 400));
        aPanel.add(adsModelPane);  
        finderPane.add("Adsorption models", new JScrollPane(aPanel));  
 // Fitfth tab:  activityPanel
        finderPane.add("Activity correction", centerPanel2);   
// Sixth Predominance diagram
        predomPanel = new PDPanel(rdb, fileBasket);
        finderPane.add("Predominance Diagram",  predomPanel); 
        predomPanel.setEnabled(false);
        finderPanel.add(finderPane, BorderLayout.CENTER);
// add the output selector
        outputSelectionPanel= new OutputSelectionPanel(rdb, outputSelection);
        finderPane.add("Output selector", outputSelectionPanel);
    }


    /**
     * Sets the flag at once and runs the read later on the event thread. The flag is set back to
     * true after refresh has posted its own task, so it can be true before that refresh has run.
     */
    void readSelection(String s) { 
        readyReadingSelection = false; 
        SwingUtilities.invokeLater(()->{
                readSelectionLater(s);    
                refresh();
                readyReadingSelection= true;});
    }
     
    /**
     * Parses the string twice, each time with a fresh reader: first only for phases, then fully in
     * readSelection3. Expressions are cleared first so that reading again does not add duplicate
     * stage expressions. Any IOException or ReadException is shown as a message and skips the
     * remaining steps, including the table rebuild.
     */
    void readSelectionLater(String s){
        originalInput = s;
        try{
 // Read phases from string
            rdb.phases.readPhasesFromFile( new OrchestraReader( new StringReader( s)));
            rdb.UIExpressions =  new ArrayList<>();
            rdb.unselectAll();      
            rdb.reSelect();
            readSelection3( new OrchestraReader( new StringReader( s)));
            rdb.reSelect();
            reactionPanel.removeAll();
            reactionTables.clear();
            // One reaction table named "all" replaces every earlier one. getEntities fills it
            // before refresh draws it.
            AReactionTable rt = new AReactionTable( "all", this, reactionPanel, rdb); 
            reactionTables.add(rt);
            rt.getEntities();
            rt.refresh();
            
            ctm.RDBChanged();
            outputSelectionPanel.refreshAll();
         } catch(IOException|ReadException e){IO.showMessage(e.getMessage());}
    }

    /**
     * Resets the per-file settings first, so settings missing from this input fall back to their
     * defaults. H2O is always selected as a primary entity. slaveFile, logactivities and
     * Reaction.decimalDigits are not reset, so they keep any value set by an earlier read.
     */
    private void readSelection3( OrchestraReader  orchestraReader) throws IOException, ReadException{
        int c;  String word;
        rdb.selectPrimaryEntity("H2O");
        outputSelection.removeAllElements();
        Reaction.forceLogKreactions = false;
        Reaction.forceLinKreactions = false; 
        userFriendlyFormat = false;
        balanceCharge = false;
        calcCB.setSelected(false);
        balanceChargeCation = null;
        balanceChargeAnion = null;
        externalMineralFile = "";
        rdb.removeSynonyms();
        // After each '@' the following word is lowercased and dispatched. Unknown words go to the
        // default branch, where rdb tries them as an entity, an adsorption model and a reaction.
        while((c = orchestraReader.read())!=-1) {
            if(c=='@')  {
                word =   orchestraReader.readWord(); 
                ParameterList pl;
                switch(word.toLowerCase())
                {
// Use this part in selection
                    case "slavefile:" :    slaveFile = true;
                                             pl = new ParameterList(orchestraReader);
                                             motherFile = pl.get(0);  break;
                    case "logactivities:" : logactivities = true; break;
                    case "forcelogkreactions:" :  Reaction.forceLogKreactions = true; break;
                    case "forcelinkreactions:" :  Reaction.forceLinKreactions = true;  break;
                    // The total width is always the decimal places plus 8, so "@NrDigits: 4" gives
                    // 12.
                    case "nrdigits:":   Reaction.decimalDigits = orchestraReader.readInt(); Reaction.totalDigits= Reaction.decimalDigits+ 8;break;   
                    case "userfriendlyformat:" : userFriendlyFormat = true; break;
                    // Only five class names are handled. For each, the parameter list is read and
                    // skipped and the body is stored under its key. Any other class name reads
                    // nothing further, so its text is scanned as ordinary characters. The break
                    // after the inner switch ends the outer case.
                    case "class:"  : switch(orchestraReader.readWord().toLowerCase()) 
                    {
                        case "extra_expressions": OObject.readParameterList(orchestraReader);                           
                                                  extraClasses.put("extraExpressionText", OObject.readBodytext( orchestraReader));
                                                  break;
                        case "uiobjects1" :       OObject.readParameterList(orchestraReader);                           
                                                  extraClasses.put("uiobjectstext", OObject.readBodytext( orchestraReader));
                                                  break;
                        case "extra_entities" :   OObject.readParameterList(orchestraReader);                           
                                                  extraClasses.put("extraEntityText", OObject.readBodytext( orchestraReader));
                                                  break;
                        case "extra_entities2" :  OObject.readParameterList(orchestraReader);                           
                                                  extraClasses.put("extraEntityText2", OObject.readBodytext( orchestraReader));
                                                  break;
                        case "extra_entities3" :  OObject.readParameterList(orchestraReader);                           
                                                  extraClasses.put("extraEntityText3", OObject.readBodytext( orchestraReader));
                    }    
                                                  break;
                    // The first parameter is the synonym and the second the entity name. The
                    // entity has to be defined already, else the synonym is reported and skipped.
                    case "primary_entity_synonym:":  pl = new ParameterList(orchestraReader); 
                                                     Entity synonymEntity = rdb.getEntity(pl.get(1));
                                                     if(synonymEntity==null){IO.showMessage("Warning: Define entity "+pl.get(1)+ " before giving it the synonym "+pl.get(0)+"!"); break;}
                                                     synonymEntity.ci.synonym = pl.get(0);
                                                     rdb.addEntitySynonym((synonymEntity.ci.synonym), (pl.get(1)));
                                                     break;  
                    // This keyword has no colon. The first parameter becomes the cation and is
                    // added to and selected in the combo box; a second parameter, when present,
                    // becomes the anion.
                    case "balance_charge" :
                        balanceCharge = true;
                        calcCB.setSelected(true);
                        pl = new ParameterList(orchestraReader);
                        balanceChargeCation = pl.get(0); 
                        cbStrings.addItem(pl.get(0));
                        cbStrings.setSelectedItem(pl.get(0));
                        cbStrings.validate();
                        if(pl.size()>1) balanceChargeAnion = pl.get(1);
                        break;
                    // An existing entity with this name is reused. Otherwise a new SolidSolution
                    // is built from the first two parameters and added. Either way it is included.
                    case "solid_solution":
                        pl = new ParameterList(orchestraReader); 
                        // && binds tighter than ||, so the line is accepted with two or more
                        // parameters, or with one parameter naming an existing entity. For
                        // example, ("ss1") with no entity ss1 gives the message. An existing
                        // entity is cast to SolidSolution.
                        if(pl.size()>=2 || pl.size()==1 && rdb.getEntity(pl.get(0))!=null){
                            SolidSolution ss = (SolidSolution) rdb.getEntity(pl.get(0));
                            if(ss==null){
                                 ss = new SolidSolution(pl.get(0),pl.get(1), rdb.phases);
                                 rdb.addEntity(ss);
                            }
                            ss.select();
                        }
                        else IO.showMessage("solid solution object should have 2 parameters!"); 
                        break;
                    // The entity must already exist. It is selected before its ComponentInfo is
                    // made, and the parameter count chooses the layout, matching the four forms
                    // that writePrimaryEntities writes.
                    case "primary_entity": // read the primary entities
                        pl = new ParameterList(orchestraReader); 
                        Entity e= rdb.getEntity(pl.get(0));
                        if(e!=null)rdb.selectPrimaryEntity(e.name);	 
                        else {
                            IO.showMessage(pl.get(0)+ "  Warning: Define entity "+pl.get(0)+ " before selecting it as primary entity!"); 
                            break;
                        }
                        if(e.ci==null)e.ci= new ComponentInfo(e);   
                        switch(pl.size())
                        {
                            // (name, value): a fixed activity, not in log form.
                            case 2:  e.ci.unknownValue = pl.getDouble(1);     
                                     e.ci.activityFixed = true; 
                                     break;
                            // (name, parameter name, value): a fixed log activity. The second
                            // parameter is not stored here; getpname supplies it when writing.
                            case 3:   e.ci.unknownValue = pl.getDouble(2); 
                                      e.ci.activityFixed = true; 
                                      e.ci.logact = true;
                                      break;
                            // (name, parameter name, value, type, step, phase, equation value): a
                            // free unknown in log form. unknown is set to the entity name.
                            case 7:  e.ci.activityFixed = false;
                                     e.ci.logact = true; 
                                     e.ci.unknown = pl.get(0);
                                     e.ci.unknownValue = pl.getDouble(2);
                                     e.ci.type = pl.get(3);
                                     e.ci.step = pl.getDouble(4);
                                     e.ci.phase = pl.get(5);
                                     e.ci.equationValue = pl.getDouble(6);
                                     break;
                            // Any other count is read as (name, value, phase, equation value): a
                            // free unknown with a phase equation.
                            default: e.ci.unknownValue = pl.getDouble(1);
                                     e.ci.activityFixed = false;
                                     e.ci.phase = pl.get(2); 
                                     e.ci.equationValue = pl.getDouble(3);
                        }
                        break;
 
                // UI variables, global variables and stage expressions are parsed and stored by
                // rdb. writeResults writes them back in its variables and extra expressions
                // sections.
                case "var:":   rdb.readUIVariable(orchestraReader); break;
                case "globalvar:":    rdb.readGlobalUIVariable(orchestraReader);break;
                case "stage:": 
                       rdb.readUIExpression(orchestraReader); break;
                    // No parameter means the ionic strength is calculated, starting from the
                    // variable I that writeResults writes before it. A parameter is a fixed
                    // ionic strength. Either goes into iValue.
                    case "davies": r1.setSelected(true);
                               pl = new ParameterList(orchestraReader);
                               if(pl.size()==0){ionicStrength.setSelected(true);
                                      UIVariable ionic = rdb.UIVariables.remove("I");
                                      if(ionic!=null)iValue.setText(""+ionic.value);
                                     }
                               else  {ionicStrength.setSelected(false);
                                      iValue.setText(pl.get(0));
                                     }
                                     break; 
// Special cases (only in selection)
                case "output":   pl = new ParameterList(orchestraReader);  // e.g., "Biomass" "CH4(aq)"
                                 outputSelection.add(pl);
                                 break;                
                // Reads the file name, opens it through fileBasket and treats each '@' word in it
                // as an entity and then a reaction. The reader is closed by try-with-resources.
                case "external_mineral_file:":
                                 externalMineralFile = orchestraReader.readWord();
                                 try(OrchestraReader orchestraReader2 = new OrchestraReader(FileBasket.getFileReader(fileBasket,externalMineralFile))){
                                 int c2;                
                                 while((c2 = orchestraReader2.read())!=-1) {
                                   if(c2=='@'){ String entityName =   orchestraReader2.readWord().toLowerCase();
                                                rdb.readEntity(entityName, orchestraReader2, true);                 
                                                rdb.readReaction(entityName, orchestraReader2); 
                                              }     }
                                 }
                                 break; 
                default:   rdb.readEntity(word.toLowerCase(), orchestraReader, true);
                           rdb.readAdsorptionModels(word.toLowerCase(), orchestraReader, true);  
                           rdb.readReaction(word.toLowerCase(), orchestraReader);  
            }
        }
    }  
}
    /**
     * Posts refreshInvokeLater to the event thread. A call from within readSelection's task
     * therefore runs after that task ends.
     */
    void refresh(){
      SwingUtilities.invokeLater(() -> { refreshInvokeLater(); });
    }
    
    /**
     * Redraws every view from rdb. The column names used here must match those of
     * ComponentTableModel, because JTable.getColumn throws IllegalArgumentException for an unknown
     * name.
     */
    void refreshInvokeLater(){
        entityPane.refresh();
        for(AReactionTable r: (ArrayList<AReactionTable>)reactionTables){
            r.refresh();
        }
// update the componenttable
        ctm.fireTableStructureChanged();
        componentTable.getColumn("Include").setMaxWidth(25);
        componentTable.getColumn("Primary entity").setMinWidth(190);
        componentTable.getColumn("Concentration").setMinWidth(120);
        componentTable.sizeColumnsToFit(0);
        componentTable.sizeColumnsToFit(1);
        componentTable.sizeColumnsToFit(2);
        componentTable.sizeColumnsToFit(3);
        componentTable.sizeColumnsToFit(4);
        componentTable.sizeColumnsToFit(5);
// combo box with the available phases as editor of the phase column
        Vector v1 =  new Vector(rdb.phases.phases.keySet());
        JComboBox jcb = new JComboBox(v1);
        jcb.setFont(font);
        componentTable.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(jcb));
// adsorption models panel
        adsModelPane.removeAll();
        // Three models, for example, give a 3 by 1 grid 300 pixels high. With adsModels null the
        // pane stays empty.
        if(rdb.adsModels!=null){
            int nrmodels = rdb.adsModels.values().size();
            adsModelPane.setLayout(new GridLayout(nrmodels, 1));
            adsModelPane.setPreferredSize(new Dimension(800, nrmodels*100));
            for(AdsModel  am:rdb.adsModels.values())
                adsModelPane.add(am.getEditor());
        }
        hostPanel.validate();
        componentPanel.setVisible(false);
        componentPanel.setVisible(true);
        componentPanel.validate();
    }

    /**
     * Writes the primary entities section to out. It also writes a component list to writer2 and,
     * after the synonyms, a list of time-stepping components, both only when writer2 is not null.
     */
    void writePrimaryEntities(Writer out, boolean slave, Writer writer2) throws IOException {
        out.write("\n//********* The primary entities *******\n");
// Check the entity that is used for charge balancing
        if(calcCB.isSelected()) {
            String s1 = balanceChargeCation;
            String s2 = cbStrings.getSelectedItem()+"";
            if(s2.equalsIgnoreCase("pH"))s2= "H+";
            if(s2.equalsIgnoreCase("pe"))s2= "e-";    
            Entity  e = rdb.getEntity(s2);
            if(e==null)IO.showMessage("Entity " + s2 + " does not exist!");
            else if(e.ci==null) IO.showMessage("Entity " + s2 + " is not a primary entity!"); 
            else if (e.ci.activityFixed==false) IO.showMessage("Entity " + s2 + " should have fixed log activity for charge balancing!"); 
             
            // With no anion, the raw combo text is written, for example "pH", not its mapped
            // entity. With an anion, the stored cation is written and the combo box is ignored.
            if(balanceChargeAnion==null) out.write("@balance_charge(" + cbStrings.getSelectedItem() +")\n");
            else out.write("@balance_charge(" + balanceChargeCation +", " +  balanceChargeAnion  +" )\n");
        }
        for(Entity entity: rdb.getPrimaryEntities()) {
            if(entity.ci==null)IO.showMessage("Component info does not exist for: " +entity.name);
            else {
                // For log entities, a UI variable holding minus log10 of the value is created
                // unless one exists; a value of 1e-7 gives 7.0. A Calc stage then sets name.logact
                // to minus that variable.
                if(entity.ci.logact) {
                    if(!rdb.UIVariables.containsKey(entity.ci.getpname())) {
                        out.write("@Var: " + entity.ci.getpname() +"  "
                              + (-Math.log10(entity.ci.unknownValue)) + " **\n");
                        out.write("@Global: "+ entity.ci.getpname() + "\n");  
                     }
                    out.write("@Global: "+ entity.ci.getpname() + "\n");
                    if(!rdb.UIVariables.containsKey(entity.name+".logact")){
                        out.write("@Var: "+ (entity.name)+".logact  1 **\n"); }
                    out.write("@Calc:(1, \""+entity.name+".logact = -" + entity.ci.getpname() + "\")\n");
                }
                entity.write(out); 
// Write  primary_entity(name, value)
                if(entity.ci.activityFixed) { 
                        if(entity.ci.logact)
                         out.write("@primary_entity("+entity.name+", "+entity.ci.getpname() 
                                  +", " + entity.ci.unknownValue + ")\n");
                        else
                        out.write("@primary_entity("+entity.name+", "
                                  + entity.ci.unknownValue +")\n");}
                else if(entity.ci.logact)
                     out.write("@primary_entity("+entity.name+", "+entity.ci.getpname()
                              + ", " + entity.ci.unknownValue +", "
                              + entity.ci.type + ", " + entity.ci.step + ", " + entity.ci.phase + 
                              ", " + entity.ci.equationValue + ")\n");
                else
                    out.write("@primary_entity("+entity.name+", "
                              + entity.ci.unknownValue + ", " 
                              + entity.ci.phase + ", " + entity.ci.equationValue + ")\n");
                      
                if(writer2!=null) writer2.write("@component("+entity.name +")\n");
            } 
        }    
        out.write("\n//********* The list of synonyms *******\n"); 
        // A synonym is written only when it is non-empty and differs from the name. The keyword
        // with a colon is the one readSelection3 recognises.
        for(Entity entity: rdb.getPrimaryEntities()) { 
            if(entity.ci!=null)
            if((entity.name.equals(entity.ci.synonym)==false)&&(!entity.ci.synonym.equals("")))  
                out.write("@primary_entity_synonym:("+entity.ci.synonym + "," + entity.name +")\n");
        } 
        out.write("//****************************************\n");
         
        if(writer2!=null) {  writer2.write("\n");
            writer2.write("//*****************************************************************\n");
            writer2.write("//The list of components that is used for automatic timestepping.\n");
            writer2.write("//*****************************************************************\n"); 
            for(Entity entity: rdb.getPrimaryEntities()) {
         
                // Only primary entities in the "diss" or "gas" phase are listed, and never e-, H+
                // or H2O.
                if(entity.phase().equalsIgnoreCase("diss") || entity.phase().equalsIgnoreCase("gas")  )   {   
                    if(  !entity.name.equalsIgnoreCase("e-") 
                      && !entity.name.equalsIgnoreCase("H+")
                      && !entity.name.equalsIgnoreCase("H2O")) {
                                writer2.write("@dtcomponent("+entity.name +")\n");
                    }
                }
            }
            writer2.write("//*****************************************************************\n\n");
    }
        out.write("//******************************\n\n");      
        
    }
    
    /**
     * Writes the whole input file to out and closes it. It returns false without writing while a
     * read is pending. In slave mode it writes only the header lines and the primary entities, and
     * leaves out open.
     */
    boolean writeResults(Writer  out)  throws IOException {
        newResultsWritten = true;
        if (readyReadingSelection==false) return false;
        if(slaveFile) {          
            out.write("@slaveFile:(\""+motherFile+"\")\n");
            out.write("@include: " + motherFile +"\n");
            writePrimaryEntities(out, true, null);
            return true;
        }
        out.write("//*********  Version: "+ orchestra2.kernel.ConcertBase.version+"  *******\n");
        out.write("@logactivities:  // Indicates that this version uses log activities for entities.  (name.logact) \n\n");   
        out.write("// Adding   @forceLogKreactions:   here will force the graphical editor to rewrite all reactions in log K format.  \n");
        out.write("// Adding   @forceLinKreactions:   here will force the graphical editor to rewrite all reactions in linear K format. \n");
        out.write("// The grapical editor will not change the original format of reactions in inputfile otherwise. \n");
        // When both flags are set, only forceLogKreactions is written.
        if(Reaction.forceLogKreactions) out.write("@forceLogKreactions:  // Indicates that this version writes reactions in LogK format. (name.logK) \n");
        else if(Reaction.forceLinKreactions) out.write("@forceLinKreactions:  // Indicates that this version writes reactions using linear K rather than log K format. (name.K) \n");
        out.write("@NrDigits: " + Reaction.decimalDigits + "  // number of decimal places in reaction coefficients. \n");
        out.write("\n//********* The database file(s) *******\n");
        out.write("// This section list the database files that are used by the interactive chemistry editor\n");
        out.write("// The database file statement has NO effect on the calculations\n");
        out.write("// Syntax for local files:                   @database: minteq.txt\n");
        out.write("// Syntax for files on the internet:         @database: www.chemdb.example/orchestra/minteqv4.txt\n\n" );
        // Blank database names are skipped.
        for(String name:databaseNames) if(!name.trim().equalsIgnoreCase(""))
            out.write("@database: "+ name +"\n");
        out.write("//********* End of the database file(s) *******\n\n\n");
// prepare the outputformat.txt
        out.write("//********* Generate output variables  *******\n");
        // sb collects the output variable names for outputformat.txt. A single name is added as
        // is; lists of 3 or 4 add the second string from getDependentEntitiesPerPhaseString. Lists
        // of any other size are neither written nor added.
        StringBuilder sb = new StringBuilder("Var: ");
        boolean oFile = false;
        for(ParameterList pl: (Vector<ParameterList>)outputSelection)
            switch(pl.size())
            {
                case 1:  out.write("@output("+pl.get(0) +")\n");		
                         sb.append(pl.get(0) +" "); 	
                         oFile=true;
                         break;
                case 3:  out.write("@output("+pl.get(0) +", " + pl.get(1) + ", " + pl.get(2) +")\n");
                         sb.append(""+ rdb.getDependentEntitiesPerPhaseString(pl.get(0), pl.get(1),pl.get(2))[1]);
                         oFile=true;
                         break;
                case 4: out.write("@output("+pl.get(0) +", " + pl.get(1) + ", " + pl.get(2) + ", " + pl.get(3) +")\n");	 
                         sb.append(""+ (rdb.getDependentEntitiesPerPhaseString(pl.get(0), pl.get(1),pl.get(2),pl.get(3))[1])); 
                         oFile=true;
           }
        // outputformat.txt is written only when at least one output list of size 1, 3 or 4 was
        // found.
        if(oFile){ Writer  outputformatwriter= FileBasket.getFileWriter(fileBasket, "outputformat.txt");    
                   outputformatwriter.write(sb.toString() +"\n");
                   outputformatwriter.close();
                } 
        out.write("//********* End of output variables  *******\n\n\n");  
        

// The variables
        out.write("\n//********* The variables *******\n");
        // Gives H2O.logact a default of 0 unless the user defined it.
        if(!rdb.UIVariables.containsKey("H2O.logact"))
          out.write("@GlobalVar: H2O.logact 0\n");
        for(UIVariable v: rdb.UIVariables.values())
          v.write(out); 
        
        out.write("//********* End of the variables *******\n\n\n");
        out.write("//********* The extra expressions *******\n");
        out.write("//*  The format of extra expressions is: \n");
        out.write("//*  Stage:(1,\"expression\") \n");
        out.write("//* (Stage: is used instead of Calc: here to prevent interpretation by the GUI.)\n");
        out.write("//*  For the calculations Stage: and Calc: are equivalent.\n");
// a stagebuff is used for the extra expressions (for previously Stage:() statements        
        StringWriter stagebuff = new StringWriter();
        for(UIExpression expr: rdb.UIExpressions) 
              expr.write(stagebuff);
        out.write(stagebuff.toString()); 
// extra expressions are written as a class!!
        out.write("\n@class: extra_expressions()"+"{");
        out.write(extraClasses.get("extraExpressionText"));
        out.write("}\n\n");
        out.write("@extra_expressions()\n\n");  

        out.write("//********* End of the extra expressions *******\n\n");
// In Uiobjects1 comes userdefined stuff
        out.write("//********* The phases *******\n");
        rdb.phases.write(out);
        out.write("//********* End of the phases *******\n\n");
        out.write("// The uiobjects1 class can be used to add user defined content. \n");
        out.write("// It is literally read and written by the GUI.\n");
        out.write("@class: uiobjects1()"+"{");
        out.write(extraClasses.get("uiobjectstext"));
        out.write("}\n");
        out.write("@uiobjects1()\n\n");
        
        if(ionicStrength.isSelected()) { 
            out.write("@globalvar: I " + iValue.getText() +"\n");
            out.write("@"+getSelectedButton().getText()+"()\n");
        }
        else  out.write("@"+getSelectedButton().getText()+"("+ iValue.getText() +")\n");
// Write componentlist       
        Writer  writer2= null;
// Check if a file with component information will be written         
        if(FileBasket.fileExists(fileBasket, iofileName + "_components.inp"))
            writer2= FileBasket.getFileWriter(fileBasket,  iofileName + "_components.inp");  
        writePrimaryEntities(out, false, writer2);
// Write secondary entities 
        out.write("//********* The entities *******\n\n");     
        // Non-mineral entities go to the main file here. Minerals are written below, possibly to a
        // separate file.
        for(Entity entityO: rdb.getSelectedEntities()) if(entityO.excluded==false) if((entityO instanceof Mineral)==false)
              entityO.write(out);
       out.write("\n@class: extra_entities()"+"{"); 
       out.write(extraClasses.get("extraEntityText"));
       out.write("}\n");
       out.write("@extra_entities()\n\n");
      
       out.write("\n\n\n");
// write minerals       
        out.write("//********* The minerals *******\n");
        Writer mineralfilewriter = out;
        // Minerals then go to the external file, and the main file gets the @external_mineral_file
        // line that readSelection3 uses to read them back.
        if(this.externalMineralFile!="") {
            mineralfilewriter = FileBasket.getFileWriter(fileBasket,externalMineralFile);
            out.write("@external_mineral_file: " + externalMineralFile+"\n");
            out.write("@include: " + externalMineralFile+"\n"); 
        }
        else{
            out.write("// This version can use external mineral files.\n\n");
            out.write("// Syntax: @xternal_mineral_file: name.txt\n");
        } 
        for(Entity entityO: rdb.getSelectedEntities())  if((entityO.excluded==false)&&(entityO instanceof Mineral))  
                entityO.write(mineralfilewriter); 
         
        out.write("//********* End of the minerals *******\n\n");
        // Only the separate mineral writer is closed here; out stays open until later.
        if(externalMineralFile!="")mineralfilewriter.close();
 // put custom code here
       out.write("\n@class: extra_entities2()"+"{%"); 
       out.write(extraClasses.get("extraEntityText2"));
       out.write("%}\n");
       out.write("@extra_entities2()\n\n");
        out.write("\n\n\n");
// Add adsorptionmodels
        out.write("\n//********* Adsorption Models *******\n\n");
            for(AdsModel adsModel:rdb.adsModels.values())
                if(adsModel.isSelected()){ 
                    out.write("//********* Adsorption Model " + adsModel.nname +" *******************\n");
                    adsModel.write(out, writer2);
                    out.write("//********* End of Adsorption Model " +  adsModel.nname  +" *************\n\n");
                }               
        out.write("//********* End of Adsorption Models *******\n");
        out.write("\n@class: extra_entities3()"+"{"); 
        out.write(extraClasses.get("extraEntityText3"));
        out.write("}\n");
        out.write("@extra_entities3()\n\n");
       out.write("\n\n\n");
// write reactions in user friendly format if requested.          
        if(!userFriendlyFormat){
           out.write("//********* add @userfriendlyformat: to get output of reactions in user friendly format *******\n");
        }
        else
            {
             out.write("//********* remove @userfriendlyformat: to remove output of reactions in user friendly format *******\n");
             out.write("@userfriendlyformat:\n");
             out.write("//********* The reactions in user friendly format *******\n\n");
             out.write("Name\t \tReaction \t\tlog K\n");
   // write out the entities that are not excluded
             for(Entity entityO: rdb.getSelectedEntities()) if(entityO.excluded==false) 
                if((entityO instanceof Mineral)==false)
                   out.write( entityO.getHTMLText()  +"\n");    
             for(Entity entityO: rdb.getSelectedEntities()) if(entityO.excluded==false)  
                if(entityO instanceof Mineral)
                   out.write( entityO.getHTMLText()  +"\n");  
// Adssorption models
            for(AdsModel  adsModel:rdb.adsModels.values())
                if(adsModel.isSelected()){ 
                    out.write("//********* Adsorption Model "+  adsModel.nname +" *******************\n");
                    out.write(adsModel.getHTMLText());
                    out.write("//********* End of Adsorption Model " +  adsModel.nname  +" *************\n\n");
                }                 
        } 
        // Closes the caller's writer. writer2 then gets one @reaction line for each selected,
        // non-excluded entity that has a formation reaction, and is closed.
        out.close(); 
        if(writer2!=null){
             for(Entity entityO: rdb.getSelectedEntities())
               if((entityO.excluded==false)&&entityO.getFormationReaction()!=null) 
                 writer2.write("@reaction("+entityO.name+")\n");
                writer2.close();
        } 
        return true;
    }

    /**
     * Returns the freshly written text. While a read is pending it returns originalInput, which is
     * null before any read.
     */
    String writeResultsToString() throws IOException{
           StringWriter stringWriter = new StringWriter();
           if(writeResults(stringWriter))
            return stringWriter.toString();
           else return originalInput;
   }
    
    /**
     * Returns the first selected button, checking r1 to r4 in that order, or null if none is
     * selected.
     */
    JRadioButton getSelectedButton() {
        if(r1.isSelected()) return r1;
        if(r2.isSelected()) return r2;
        if(r3.isSelected()) return r3;
        if(r4.isSelected()) return r4;
        return null;
    }
}
