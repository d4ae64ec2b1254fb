/*
 * Models a surface adsorption model on a parent phase, with its surface planes, sites and species.
 * Each is kept in a name-keyed map and in an ordered child list that feeds the tree view. The
 * constructor reads its settings from a parameter list. The add methods register each entity both
 * here and in the shared ReactionDatabase. write emits the model header, then planes, sites, and
 * selected species with their formation reactions, but only when both the model and its parent
 * phase are selected. refresh rebuilds a Swing editor whose name field and phase combo change this
 * object's state directly.
 */
package orchestra2;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import orchestra2.kernel.ConcertTaskEditor;
import orchestra2.kernel.ConcertTreeAble;
import orchestra2.kernel.ParameterList;

class AdsModel implements ConcertTreeAble
{
    JPanel panel = new JPanel();
    /**
     * Include flag for the whole model: isSelected and setSelected read and write it, addPlane
     * copies it into each plane, and write checks it before emitting anything.
     */
    private EBox selectedBox = new EBox("Include:", false, this);
    String nname;
    EString concentration;
    Phase parentPhase;
    ReactionDatabase rdb;
    /**
     * Keyed by full entity name; TreeMap iteration is sorted, so write emits planes, sites and
     * species in name order, not in the order they were added.
     */
    TreeMap planes = new TreeMap();
    TreeMap sites = new TreeMap();
    TreeMap ads_model_species = new TreeMap();
    /**
     * Holds children in insertion order for the tree view; it can hold repeats because addPlane
     * and addSpecies append even when the map already has that name.
     */
    Vector children = new Vector();
    EString type;
    Vector getGlobals()
    {
        return null;
    }
    @Override
    public ConcertTaskEditor edit()
    {
        return null;
    }
    @Override
    public int getChildCount()
    {
        return children.size();
    }
    @Override
    public ConcertTreeAble getChild(int i)
    {
        return (ConcertTreeAble) children.get(i);
    }
    @Override
    public boolean isLeaf()
    {
        return children.size() == 0;
    }
    @Override
    public int getIndexOfChild(Object o)
    {
        return children.indexOf(o);
    }
    public void removeChild(String s)
    {
        children.removeIf(child -> ((Entity) child).name.equals(s));
    }
    AdsModel(ParameterList params, ReactionDatabase rdb)
    {
        this.rdb = rdb;
        // Parameter positions: 0 is the model name, 1 the parent phase name (the phase is created
        // if absent), 2 the specific surface area, 3 the type.
        nname = params.get(0);
        parentPhase = rdb.phases.getPhaseOrCreate(params.get(1));
        concentration = new EString("Specific surface area m2/kg:", params.get(2));
        concentration.setToolTipText("Specific surface area in m2/kg particle.\n ");
        type = new EString("Type: ", params.get(3));
    }
    /**
     * Each entity name is taken to be the model name, an underscore, then a short name; for
     * example renaming model "goe" to "hfo" turns site "goe_s1" into "hfo_s1".
     */
    void rename(String s)
    {
        for(Iterator i = ads_model_species.values().iterator(); i.hasNext();)
        {
            SurfSpecies species = (SurfSpecies) i.next();
            String suffix = shortName(species.name);
            species.name = s + "_" + suffix;
        }
        for(Iterator i = sites.values().iterator(); i.hasNext();)
        {
            SurfSite site=(SurfSite)i.next();
            String suffix = shortName(site.name);
            site.name = s + "_" + suffix;
        }
        for(Iterator i = planes.values().iterator(); i.hasNext();)
        {
            SurfPlane plane=(SurfPlane)i.next();
            String suffix = shortName(plane.name);
            plane.name = s + "_" + suffix;
        }
        // The maps here and in the database are keyed by name, so each entity goes back under its
        // new one, and this model under s.
        for(TreeMap map : new TreeMap[] {ads_model_species, sites, planes})
        {
            Vector renamed = new Vector(map.values());
            map.clear();
            rdb.surfaceEntities.values().removeAll(renamed);
            for(Object o : renamed)
            {
                Entity entity = (Entity) o;
                map.put(entity.name, entity);
                rdb.addSurfEntity(entity);
            }
        }
        rdb.adsModels.remove(nname);
        rdb.adsModels.put(s, this);
        // Updated last because shortName strips a prefix of the old nname's length.
        nname = s;
    }
    void addSite(SurfSite site)
    {
        // Unlike planes and species, a site with an existing name replaces the map entry and is
        // registered with the database again.
        sites.put(site.name, site);
        rdb.addSurfEntity(site);
        children.add(site);
    }
    void addPlane(SurfPlane plane)
    {
        // The plane takes the model's current include state at the moment it is added.
        plane.selected = selectedBox.isSelected();
        // With a repeated name, the first plane stays in the map and the database, but this one is
        // still appended to children.
        if(planes.get(plane.name) == null)
        {
            planes.put(plane.name, plane);
            rdb.addSurfEntity(plane);
        }
        children.add(plane);
    }
    void addSpecies(SurfSpecies species)
    {
        if(ads_model_species.get(species.name) == null)
        {
            ads_model_species.put(species.name, species);
            rdb.addSurfEntity(species);
        }
        children.add(species);
    }
    void write(Writer tabwriter, Writer undoWriter) throws java.io.IOException
    {
        // Nothing at all is written unless both the parent phase and this model are selected.
        if(parentPhase.selected && isSelected())
        {
            tabwriter.write("@adsmodel("+nname+", "+parentPhase.name+" ,"+concentration.value+", "+type.value+")\n");

            //write surface planes
            for(Iterator i=planes.values().iterator();i.hasNext(); )
            {
                SurfPlane plane=(SurfPlane)i.next();
                // Writing a plane or site also marks it and its phase selected, so the entities
                // the species depend on are included too.
                plane.select();
                plane.phase.select();
                plane.write(tabwriter);
            }

            //write surface sites
            for(Iterator i = sites.values().iterator(); i.hasNext();)
            {
                SurfSite site=(SurfSite)i.next();
                site.select();
                site.write(tabwriter);
                site.phase.select();
            }

            //write surface species and their formation reactions
            for(Iterator i=ads_model_species.values().iterator(); i.hasNext();)
            {
                SurfSpecies species=(SurfSpecies)i.next();
                if(species.isSelected())
                {
                    species.write(tabwriter);
                    // Precedence: a global force of logK reactions wins, then a global force of
                    // linear reactions, then the species' own uselogk flag. The first branch also
                    // sets uselogk permanently on the species.
                    if(Reaction.forceLogKreactions)
                    {
                        species.formationReaction.uselogk=true;
                        tabwriter.write("@logKsurfreaction("+species.name+", "+species.formationReaction.toString()+")\n");
                        // The undo stream gets the same directive with only the species name; a
                        // null undoWriter skips it.
                        if(undoWriter != null)
                        {
                            undoWriter.write("@logKsurfreaction("+species.name+")\n");
                        }
                    }
                    else if(Reaction.forceLinKreactions)
                    {
                        tabwriter.write("@surfreaction("+species.name+", "+species.formationReaction.toString()+")\n");
                        if(undoWriter != null)
                        {
                            undoWriter.write("@surfreaction("+species.name+")\n");
                        }
                    }
                    else if(species.formationReaction.uselogk)
                    {
                        tabwriter.write("@logKsurfreaction("+species.name+", "+species.formationReaction.toString()+")\n");
                        if(undoWriter != null)
                        {
                            undoWriter.write("@logKsurfreaction("+species.name+")\n");
                        }
                    }
                    else
                    {
                        tabwriter.write("@surfreaction("+species.name+", "+species.formationReaction.toString()+")\n");
                        if(undoWriter != null)
                        {
                            undoWriter.write("@surfreaction("+species.name+")\n");
                        }
                    }
                }
            }
        }
    }
    String getHTMLText()
    {
        return "// we will add user friendly description of adsorption model here.\n";
    }

    /**
     * Passing false marks every species excluded and true clears the flag; planes and sites are
     * left untouched.
     */
    void listenToclick(boolean tmpSelected)
    {
        if(tmpSelected)
        {
            for(Iterator i = ads_model_species.values().iterator(); i.hasNext();)
            {
                ((SurfSpecies) i.next()).excluded = false;
            }
        }
        else
        {
            for(Iterator i = ads_model_species.values().iterator(); i.hasNext();)
            {
                ((SurfSpecies) i.next()).excluded = true;
            }
        }
    }
    void setSelected(boolean bln)
    {
        selectedBox.setSelected(bln);
    }
    boolean isSelected()
    {
        return selectedBox.isSelected();
    }
    /**
     * The panel is rebuilt on every call, so it reflects the current name, phase and include
     * state.
     */
    JPanel getEditor()
    {
        refresh();
        return panel;
    }
    void refresh()
    {

        // Clearing first keeps repeated refreshes from stacking duplicate controls.
        panel.removeAll();
        JPanel tmpPanel = new JPanel();
        panel.add(tmpPanel);
        tmpPanel.add(selectedBox);
        tmpPanel.add(new JLabel("Name:"));
        final JTextField tf = new JTextField(nname);
        tmpPanel.add(tf);
        // Fires when Enter is pressed in the field, renaming the model and all its entities.
        tf.addActionListener((ActionEvent e) ->
        {
            rename(tf.getText());
        });

        {
            tmpPanel.add(new JLabel("Parent Particle:"));
            // Offers every phase name known to the database; choosing one fetches that phase or
            // creates it.
            Vector v = new Vector(rdb.phases.phases.keySet());
            final JComboBox combo = new JComboBox(v);
            combo.setSelectedItem(parentPhase.name);
            combo.addActionListener((ActionEvent e) ->
            {
                parentPhase = rdb.phases.getPhaseOrCreate((String) combo.getSelectedItem());
            });

            tmpPanel.add(combo);
        }

        tmpPanel.add(concentration);
        // The border title takes nname at this moment, so a rename shows in the title only after
        // the next refresh.
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createTitledBorder(nname)));
    }
    /**
     * Drops the model name plus one separator character: with nname "goe", "goe_s1" becomes
     * substring(4), "s1". A longname shorter than nname plus one throws
     * StringIndexOutOfBoundsException.
     */
    String shortName(String longname)
    {
        return longname.substring(nname.length() + 1, longname.length());
    }
}
