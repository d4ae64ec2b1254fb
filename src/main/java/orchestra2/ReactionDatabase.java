/*
 * Holds the reaction database: entities keyed by name, aliases for them, adsorption models with
 * their surface sites, planes and species, NICA sites, and user-defined variables and expressions.
 * readDatabase scans a file for '@' keywords and passes each one to three dispatchers. Each
 * dispatcher ignores keywords it does not know, so entities, adsorption definitions and formation
 * reactions are each parsed by the matching reader. A reaction or surface definition can only
 * refer to names read before it. The binwrite flag is false for database reads and true for
 * input-file definitions, which also mark what they define as included or selected. reSelect
 * rebuilds the primary, secondary and unselected groupings from allEntities, and fireChanged then
 * notifies the registered listeners.
 */
package orchestra2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.stream.Collectors;

import orchestra2.exception.ReadException;
import orchestra2.kernel.FileBasket;
import orchestra2.kernel.FileID;
import orchestra2.kernel.IO;
import orchestra2.kernel.OrchestraReader;
import orchestra2.kernel.ParameterList;
import orchestra2.kernel.XML;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ReactionDatabase
{ 
  private TreeMap<String,Entity> allEntities= new TreeMap<>();                       // all entities 
  private ArrayList<Entity> selectedPrimaryEntities = new ArrayList<>();  // all primary species
  private ArrayList<Entity> selectedSecundaryEntities = new ArrayList<>();  // selected secondary entities
  private ArrayList<Entity> selectableSecundaryEntities = new ArrayList<>();  // selectable secondary entities
  private ArrayList<Entity> unSelectedEntities = new ArrayList<>();  // entities that are not selectable

  /**
   * Filled by reSelect with the selectable non-primary entities of each phase. Lists here are only
   * cleared and refilled, never removed, so a list obtained through getSelectableEntities(ph)
   * stays the live list for that phase.
   */
  private TreeMap<String,ArrayList> selectableEntitiesPerPhase= new TreeMap<>(); // entities per phase
  private TreeMap<String,ArrayList<Entity>> primaryEntitiesPerPhase=new TreeMap<>(); // primaries per phase
  
  /**
   * Maps an alias to its target entity; getEntity consults this map before allEntities and
   * surfaceEntities.
   */
  private TreeMap<String,Entity> synonyms = new TreeMap<>(); // synonyms
  
  PhaseEditor phases = new PhaseEditor(this);                                 // Phases
  
  TreeMap<String,AdsModel>adsModels = new TreeMap<>();        // all adsorption models
  TreeMap<String,NicaSite> allNicaSites       = new TreeMap<>(); 
  /**
   * Surface sites, planes and species; readAdsorptionModels looks them up as model name,
   * underscore, own name, e.g. model hfo with site wOH under "hfo_wOH".
   */
  TreeMap<String,Entity> surfaceEntities = new TreeMap<>();
  
  TreeMap<String,UIVariable> UIVariables = new TreeMap<>();    // all user defined variables
  ArrayList<UIExpression> UIExpressions = new ArrayList<>();  // all user defined expressions
  
  /**
   * Names offered as primary choices; reSelect rebuilds it as "all" followed by each primary
   * entity's toString, while addEntitySynonym appends aliases that last only until that rebuild.
   */
  ArrayList<String> selectedPrimaryEntityNames = new ArrayList<>();
  
  ArrayList<RDBListener> listeners = new ArrayList<>();
  
  /**
   * Result of the current component/phase/included-only filter, refilled by getCurrentEntities.
   */
  ArrayList<Entity> currentEntities = new ArrayList<>();
  
  /**
   * The value "all" (any case) means no component filter; currentPhase below works the same way
   * for phases.
   */
  String currentComponent = "all";
  
  String currentPhase="all";
  
  /**
   * When true, getCurrentEntities drops entities whose excluded flag is set.
   */
  boolean currentIncludedOnly = false;
  
  boolean readLogReactions    = false;
  
  Finder2 finder;
  
  ReactionDatabase(Finder2 finder)
  {
    this.finder = finder;
    // First entry of the name list until reSelect replaces the list contents.
    selectedPrimaryEntityNames.add("all         ");
  }
  
  void unselectAll()
  {
    // Only allEntities is affected; surface entities keep their flags.
    allEntities.values().stream().forEach((ent)->
    {ent.excluded = true;});
  }
  
  
  void removeSynonyms()
  {
  // Each alias target must already have its ComponentInfo (ci), whose synonym is reset to the
  // target's own name before the alias is dropped from the name list.
  synonyms.keySet().stream().forEach((s)->
     {
       Entity e = synonyms.get(s);
       e.ci.synonym = e.name;
       selectedPrimaryEntityNames.remove(s);
     });
  this.synonyms.clear();
  }
  
  void addEntitySynonym(String s, String ref)
  {
    // A synonym is only added for a name that does not already resolve, so it never hides an
    // entity, and only for a target that does, so removeSynonyms finds each target.
    Entity target = getEntity(ref);
    if (getEntity(s) == null && target != null)
    {synonyms.put(s, target);
     // The alias joins the primary name list here, but reSelect clears that list and re-adds only
     // primary entities, so the alias vanishes from it at the next reSelect.
     selectedPrimaryEntityNames.add(s);}
  }
 

  /**
   * If the file cannot be opened, the expanded file name is shown and a ReadException aborts the
   * read. Otherwise the reader is scanned one character at a time; only a word following '@' is
   * treated as a keyword, lower-cased so keywords match in any case, and text between handled
   * keywords is skipped.
   */
  public void readDatabase(String name, FileBasket basket) throws ReadException
  {int c;      OrchestraReader reader=null;
   try { if (reader==null) reader = OrchestraReader.getExpandingFileReader(new FileID(basket,name));
      }
      catch(IOException s) {IO.showMessage(FileBasket.getFullFileName(name));throw new ReadException("Sorry, the database: "+name+" was not found!"); }
      // Read errors after the file is open are only reported; whatever was read until then stays
      // in the database. The file is closed either way.
      try (OrchestraReader open = reader) {
           while( (c=reader.read() ) !=-1 )
           { if (c=='@')
             {String keyword = reader.readWord().toLowerCase();
              // The three keyword sets are disjoint, so a known keyword is parsed by exactly one
              // dispatcher and an unknown one by none. Definitions from the database file pass
              // binwrite false.
              this.readEntity(keyword,reader,false);
              this.readAdsorptionModels(keyword,reader,false);
              this.readReaction(keyword,reader);}
           }
          }
    catch(IOException s) {IO.showMessage(s);}
  }

  void readEntity(OrchestraReader reader, boolean binwrite) throws IOException
  { ParameterList pl = new ParameterList(reader);
    Entity databaseEntity = getEntity(pl.get(0));  // is this entity in already in the database?
    // A line without exactly three fields is reported and skipped.
    Entity newEntity=null;
    
    // add the entity
    
    if (pl.size() == 3)
    newEntity = new Entity(pl.get(0),pl.get(1),pl.get(2),phases);
    else {IO.showMessage("The entity line ("+pl+") needs a name, a phase and a charge."); return;}
    
    addOrSelectEntity(databaseEntity,newEntity,binwrite);
  }  
 
  
  /**
   * Keeps the entity already stored under the name and discards newEntity in that case. A warning
   * appears only when the two phase objects are not the same reference. For example, an input-file
   * line redefining a stored entity in the same phase only clears that entity's excluded flag.
   */
  void addOrSelectEntity(Entity databaseEntity,Entity newEntity,boolean binwrite)
  {
    if (databaseEntity==null)
    {databaseEntity = newEntity;
     addEntity(databaseEntity);
     if (binwrite)
     {IO.println ("adding " + databaseEntity.name + " to database from input file.");
      databaseEntity.excluded = false;}
    }
    
    //-- species was already defined in the database: only warn when the phases differ.
    else if(databaseEntity.phase != newEntity.phase) 
    {IO.showMessage("Warning: The reaction database contains a duplicate definition of "+newEntity.name+" in different phases! (" + newEntity.phase() + " & " + databaseEntity.phase() + ")");}
    
    // For an entity that already existed this is the only step that includes it; for a new one it
    // repeats the step above.
    if (binwrite) databaseEntity.excluded = false; 
    
  }
  
  
  void readEntity(String keyword, OrchestraReader reader, boolean binwrite) throws IOException
  { 
    switch (keyword)
    {
      case "entity"  :  readEntity(reader,binwrite);       break;

      case "species" :  readSpecies(reader,binwrite);      break;

      case "mineral" :  readMineral(reader,binwrite);      break;

      case "gas"     :  readGas(reader,binwrite);          break;

      case "solid_solution" : readSolidSolution(reader,binwrite); break;

    default:break;
    }
  }
  
  
  
  /**
   * The first field is the name and the second must parse with Integer.parseInt, which throws
   * NumberFormatException otherwise; further fields are ignored.
   */
  void readSpecies(OrchestraReader reader, boolean binwrite) throws IOException
  { ParameterList pl        = new ParameterList(reader);
    Entity databaseEntity = getEntity(pl.get(0));  // is this entity in already in the database?
    Entity newEntity=null;
    
    // add the entity
    
    newEntity = new Species(pl.get(0),Integer.parseInt(pl.get(1)),phases);
    
    addOrSelectEntity(databaseEntity,newEntity,binwrite);  
  }  
  
  
  /**
   * Only the first field is used; readGas below follows the same pattern with a Gas.
   */
  void readMineral(OrchestraReader reader, boolean binwrite) throws IOException
  { ParameterList pl        = new ParameterList(reader);
    Entity databaseEntity = getEntity(pl.get(0));  // is this entity in already in the database?
    Entity newEntity=null;
    
    // add the entity
    
    newEntity = new Mineral(pl.get(0),phases);
    
    addOrSelectEntity(databaseEntity,newEntity,binwrite);  
  }
  
  
  void readGas(OrchestraReader reader, boolean binwrite) throws IOException
  { ParameterList pl        = new ParameterList(reader);
    Entity databaseEntity = getEntity(pl.get(0));  // is this entity in already in the database?
    Entity newEntity=null;
    
    // add the entity
    
    newEntity = new Gas(pl.get(0),phases);
    
    addOrSelectEntity(databaseEntity,newEntity,binwrite);  
  }
  
  
  /**
   * The first field names the solid solution and its phase, the second its end phase. Both phases
   * are created when missing.
   */
  void readSolidSolution(OrchestraReader reader, boolean binwrite) throws IOException
  { ParameterList pl        = new ParameterList(reader);
    
    String         ssName = pl.get(0); 
    Entity databaseEntity   = getEntity(pl.get(0));  // is this entity in already in the database?
    Phase ssPhase           = phases.getPhase(ssName);
    Phase endPhase          = phases.getPhase(pl.get(1));
    
    if (ssPhase==null) ssPhase = phases.addPhase(ssName);
    
    if (endPhase==null) 
       phases.addPhase(pl.get(1));
    
    // The "min" link to ssName + ".est_sum" is made only when the end phase was new. For example,
    // "ss1 end1" with neither phase known adds ss1 and end1 and then links ss1. ssPhase is then
    // read again from the editor.
    if (endPhase==null) 
    {phases.linkPhase(ssName, "min", ssName+".est_sum");
     ssPhase = phases.getPhase(ssName);}
    
    if (binwrite) ssPhase.selected = true;
    
    addOrSelectEntity(databaseEntity,new SolidSolution(ssName,pl.get(1),phases),binwrite);
  }
  
 
  /**
   * "sreaction" and "surfreaction" are handled identically; the logk variants take the constant as
   * log K.
   */
  void readReaction(String keyword, OrchestraReader reader)
  {
    switch(keyword)
    {
      case  "reaction"             : addReaction(reader,false,false); break; 
      case  "logkreaction"         : addReaction(reader,false,true); break; 
      case  "sreaction"            : 
      case  "surfreaction"         : addReaction(reader,true,false);  break; 
      case  "logksurfreaction"     : addReaction(reader,true,true);    break;
    default:break; 
    }
  }
  
  
  
  /**
   * Fields are the entity name, the constant, then pairs of coefficient and component name. For
   * example, "X 1000 1 A 2 B" without logK gives R = log10(1000) = 3 with coefficient 1 for A and
   * 2 for B. The reaction is stored on the entity as its formationReaction.
   */
  void addReaction(OrchestraReader reader,boolean surface, boolean logK)
  { 
    // Read the formation reaction of an entity.
    // The constant is given either as log K (logK) or as K itself.

    Reaction reaction; double R;      Entity e;
    ParameterList pl              = new ParameterList(reader);    
    // Lines without at least one coefficient pair are ignored without a message.
    if (pl.size()<4) return;
    String      name              = pl.get(0);
    
    // get the entity
    
    Entity entity                 = getEntity(name);
    
    if (entity == null) 
    {IO.showMessage("The entity: ["+name+"] was not found in the database, so it is not possible to define a formation reaction for it.");
     return;}
    
    if (logK)
    R =pl.getDouble(1);
    
    else
    {if (pl.getDouble(1) == 0)
      { IO.println("The formation reaction constant for entity: [" + name + "] is zero!");
        return;
      } 
    R =Math.log10(pl.getDouble(1));
    }
    
    reaction                      = new Reaction(R,entity);
     
     // read the reaction's components
     
     if (logK) reaction.uselogk = true;
     // The reaction is attached before its coefficients are read. If any component name does not
     // resolve, formationReaction is reset to null and reading stops, so the entity ends without a
     // formation reaction even if it had one before.
     entity.formationReaction = reaction;
     for (int i=2;i<pl.size();i+=2)
     { e = getEntity(pl.get(i+1));
       if (e==null)
       { entity.formationReaction = null;
         break;
       }
       reaction.addCoefficient(new Coefficient(reaction, pl.getDouble(i), e));
     }
     
     // Only non-surface reactions are rewritten in components at read time.
     if (!surface)
     {reaction.rewriteInComponents();}
  }
  
 

  
    /**
     * Definitions must arrive in dependency order. nicasite needs the NicaModel named by its
     * second field. nicaspecies needs the site named by its second field already in allNicaSites.
     * surfsite, surfplane and surfspecies need the adsorption model named by their first field. A
     * redefinition updates the stored object in place, so existing references to it keep pointing
     * at the current definition.
     */
    void readAdsorptionModels(String key, OrchestraReader reader, boolean binwrite)
  {AdsModel adsModel;SurfSpecies sp;SurfSite  site;SurfPlane srf; NicaModel nicaModel=null; AdsModel adm;
    
  switch(key)
  {case "nicamodel"      : 
   case "donnanmodel"    :                       ParameterList pl  = new ParameterList(reader);
                                                 // The first field names the model. An existing model
                                                 // of that name is redefined in place; otherwise a
                                                 // new one is stored under its nname.
                                                 nicaModel   = (NicaModel)adsModels.get(pl.get(0));
                                                 if (nicaModel == null)
                                                 {nicaModel   = new NicaModel(pl, this);
                                                  adsModels.put(nicaModel.nname, nicaModel);}
                                                 else nicaModel.define(pl, this);
                                                  // New and redefined models alike take their
                                                  // selection from binwrite.
                                                  nicaModel.setSelected(binwrite);                                                                             break;
   
   case "nicasite"        :                       pl = new ParameterList(reader);
                                                 ((NicaModel)adsModels.get(pl.get(1))).addSite(pl,allNicaSites);                                              break;
   
   case "nicaspecies"     :  
                                                 pl = new ParameterList(reader);
                                                 allNicaSites.get(pl.get(1)).nicaModel.addSpecies(pl);                                            break;
   
   // A fresh AdsModel is always parsed. If the name is already stored, the stored object keeps its
   // identity and only copies parentPhase, concentration and type from the parsed one, which is
   // then discarded.
   case "adsmodel"        :                       pl  = new ParameterList(reader);
                                                  adm = new AdsModel(pl, this);
                                                  adsModel   = adsModels.get(adm.nname);
                                                  if (adsModel == null)
                                                  {adsModels.put(adm.nname, adm);
                                                   adm.setSelected(binwrite);}
                                                  else
                                                  {adsModel.setSelected(binwrite);
                                                   adsModel.parentPhase = adm.parentPhase;
                                                   adsModel.concentration = adm.concentration;
                                                   adsModel.type = adm.type;}                                                                                                  break;
    
    case"surfsite"        :                        pl = new ParameterList(reader); 
                                                   String admName = pl.get(0); adm =adsModels.get(admName);
                                                   String surfSiteName = pl.get(1);
                                                   // The site and its "fraction" phase are named
                                                   // model_site, e.g. "hfo_wOH". An existing site under
                                                   // that name is updated field by field and reselected
                                                   // instead of being replaced.
                                                   site = new SurfSite(adm,new Phase(admName+"_"+surfSiteName,"fraction"),pl,binwrite);
                                                   SurfSite SSite = (SurfSite)surfaceEntities.get(admName+"_"+surfSiteName);
                                                   if (SSite == null)
                                                   {site.selected = binwrite;adm.addSite(site);}
                                                   else
                                                   {SSite.selected=binwrite;
                                                    SSite.density=site.density;
                                                    SSite.factor=site.factor;
                                                    SSite.charge=site.charge;
                                                    SSite.plane=site.plane;}                                                                                   break;
    case"surfplane"       :                        pl = new ParameterList(reader);
                                                   admName = pl.get(0); adm =adsModels.get(admName);
                                                   String surfPlaName = pl.get(1);
                                                   // A plane's phase is created with "0". An existing
                                                   // plane keeps its object; only its name is reset
                                                   // and, with binwrite, its phase is selected.
                                                   srf = new SurfPlane(adm,new Phase(admName+"_"+surfPlaName,"0"),binwrite);
                                                   SurfPlane SPla = (SurfPlane)surfaceEntities.get(admName+"_"+surfPlaName);
                                                   if (SPla == null)
                                                   {adm.addPlane(srf);}
                                                   else
                                                   {SPla.name = admName+"_"+surfPlaName;
                                                   if (binwrite) SPla.phase.selected = true;}                                                                               break;
    case"surfspecies"     :                        pl = new ParameterList(reader);
                                                   admName = pl.get(0);
                                                   adm = adsModels.get(admName);
                                                   if (adm==null)
                                                   {IO.showMessage("Could not find adsorption model: "+admName); return;}
                                                   String siteName = pl.get(1); 
                                                   String specName = pl.get(2);
                                                   String factor   = pl.get(3);
                                                   // The site is found in the model's own sites under
                                                   // model_site, and its phase becomes the species'
                                                   // phase.
                                                   site = (SurfSite)adm.sites.get(admName+"_"+siteName);
                                                   if (site == null) {IO.showMessage("Could not find site:" +admName+"_"+siteName);return;}
                                                   Phase ep = site.phase;
                                                   if (ep==null) {IO.showMessage("Could not find phase: "+admName+"_"+siteName);return;}
                                                   sp = new SurfSpecies(adm,specName,ep,factor);
                                                   // An existing species under model_species keeps its
                                                   // object and only takes the new factor and site
                                                   // phase. With binwrite, the species is also
                                                   // included.
                                                   SurfSpecies S = (SurfSpecies)surfaceEntities.get(adm.nname+"_"+specName);
                                                   if (S == null) {adm.addSpecies(sp); if (binwrite) sp.excluded=false;}
                                                   else {S.factor = factor;S.phase = ((SurfSite)adm.sites.get(admName+"_"+siteName)).phase; if(binwrite) S.excluded = false;}           break;
    
    default:break;
  }
 }
  
  
  
  
  
//==================== USER DEFINED VARIABLES ==========================
  
  UIVariable readUIVariable(OrchestraReader reader) throws ReadException, IOException
  {UIVariable uiv;
   // Reads a name, a number and the rest of the line. A later variable with the same name replaces
   // the earlier one in UIVariables.
   uiv = new UIVariable(reader.readWord(),reader.readDouble(),reader.readLine());
   UIVariables.put(uiv.name, uiv);
   return uiv;
  }
  
  
  
  UIVariable readGlobalUIVariable(OrchestraReader reader) throws ReadException, IOException
  {UIVariable uiv;
   uiv = readUIVariable(reader);
   uiv.global = true;
   return uiv;
  }
  
  void readUIExpression(String keyword, OrchestraReader reader)
  {ParameterList pl;
   // Only the "stage:" keyword (any case) is handled here; its first two fields become the key and
   // the replacement text.
   if (keyword.equalsIgnoreCase("stage:"))
   {pl = new ParameterList(reader);
    String key  =pl.get(0);
    String repl =pl.get(1);
   UIExpressions.add(new UIExpression(key,repl));}
  }
  
  /**
   * Unlike the overload above, this one adds an expression without checking a keyword.
   */
  void readUIExpression(OrchestraReader reader)
  {ParameterList pl = new ParameterList(reader);
   UIExpressions.add(new UIExpression(pl.get(0),pl.get(1)));}

//********************************************************************************

  void addEntity(Entity entity)
  { if (allEntities.containsKey(entity.name))
    {if (!(entity.phase==allEntities.get(entity.name).phase))
     IO.showMessage("Warning: You are trying to define entity "+entity.name+" in two different phases!");
     // The first entity stored under a name is kept and the new one dropped. The warning appears
     // only when the phase objects differ.
     return;
    }
    allEntities.put(entity.name,entity);
  }
  
  /**
   * The first surface entity stored under a name wins; later ones are dropped without a message.
   */
  void addSurfEntity(Entity entity)
  { if (surfaceEntities.containsKey(entity.name)) return;
    surfaceEntities.put(entity.name,entity);
  }

  /**
   * Lookup order is aliases, then entities, then surface entities. A name held as an alias
   * therefore resolves to its target even if an entity of that name is read later, and
   * addOrSelectEntity then treats that definition as a duplicate of the target.
   */
  Entity getEntity(String name)
  { Entity e;
    e = synonyms.get(name);
    if (e == null)
    e = allEntities.get(name);
    if (e == null)
    e = surfaceEntities.get(name);
    return e;
  }
  
  /**
   * The name must resolve, because the Entity overload dereferences its argument.
   */
  void selectPrimaryEntity(String name)
  {selectPrimaryEntity(getEntity(name));}

  /**
   * A non-primary entity's formation reaction is swapped, so it must have one. Every entity is
   * then rewritten in components before selection, so reSelect partitions with the updated
   * reactions. The entity's phase is selected and ComponentInfo is created only if missing.
   * Listeners are told last, after all lists are rebuilt.
   */
  synchronized void selectPrimaryEntity(Entity entity)
  {if (!entity.isPrimary())
   {entity.formationReaction.swap();
    rewriteInComponents();}
   entity.select();
   entity.phase.selected = true;
   if (entity.ci==null)
   entity.ci=new ComponentInfo(entity);
   reSelect();
   fireChanged();
  }
  
  /**
   * The name must resolve. The lists are rebuilt before listeners are notified, as in
   * selectPrimaryEntity.
   */
  void unSelectPrimaryEntity(String name)
  { Entity entity = getEntity(name);
    entity.unselect();
    reSelect();
    fireChanged();
  }
  
  /**
   * Returns the live list that reSelect clears and refills, not a copy; reSelect fills
   * getSelectableEntities() with the same entities.
   */
  ArrayList<Entity> getSelectedEntities()
  {return selectedSecundaryEntities;}

  ArrayList<Entity> getSelectableEntities()
  {return selectableSecundaryEntities;}

  /**
   * The filtered entities are copied into currentEntities before excluded ones are removed.
   * Removal therefore never alters the live lists that getDependentEntitiesPerPhase may return.
   */
  void getCurrentEntities()
  {this.currentEntities.clear();
   currentEntities.addAll(getDependentEntitiesPerPhase(currentComponent,currentPhase));
   Iterator<Entity> entityIterator = this.currentEntities.iterator();
   while (entityIterator.hasNext())
   {Entity ent = entityIterator.next();
    if (currentIncludedOnly && ent.excluded) entityIterator.remove();}
  }
  
  ArrayList getDependentEntities(Entity EM,ArrayList<Entity> ents)
  {// Keeps entities whose dependsOn for EM is nonzero.
   return new ArrayList(ents.stream().filter((ent) -> !(ent.dependsOn(EM)==0)).collect(Collectors.toList()));
  }
  
    /**
     * Keeps entities that depend on both comp and EM; the filter on comp runs first.
     */
    ArrayList getDependentEntities(Entity EM,Entity comp,ArrayList<Entity> ents)
  {return getDependentEntities(EM,getDependentEntities(comp,ents));}

  /**
   * With both filters "all", the live selected-secondary list itself is returned. A named
   * component yields a new filtered list. A named phase uses that phase's live selectable list,
   * created empty if the phase is unknown.
   */
  ArrayList getDependentEntitiesPerPhase(String comp,String ph)
  {if (ph.equalsIgnoreCase("all"))
   {if (comp.equalsIgnoreCase("all"))
    return getSelectedEntities();
    else
    return new ArrayList(getDependentEntities(getEntity(comp),getSelectedEntities()));
   }
   else
   {if (comp.equalsIgnoreCase("all"))
    return (getSelectableEntities(ph));
    else
    return new ArrayList(getDependentEntities(getEntity(comp),getSelectableEntities(ph)));
   }
  }
 
  /**
   * Returns two parallel strings in 30-character fields: coefficients first, names (with SIOutput
   * appended) second. The component leads with 1.0; then each selected entity of phase ph (any
   * case) that depends on it follows in name order with its dependsOn value. An unknown component
   * gives two empty strings.
   */
  String[] getDependentEntitiesPerPhaseString(String comp,String ph,String SIOutput)
  {StringBuilder stb=new StringBuilder();StringBuilder value=new StringBuilder();
   Entity c = getEntity(comp);
   if (c!=null)
   {stb.append(IO.format(comp+SIOutput, 30));
    value.append(IO.format(1.0, 30, 3));

    allEntities.values().stream().
                filter((ent)-> !(ent.dependsOn(c)==0)).
                filter((ent)-> ent.phase.name.equalsIgnoreCase(ph)).
                filter((ent)-> ent.isSelected()).
                forEach((ent)    ->{stb.append(IO.format(ent.name  +SIOutput, 30));
                                    value.append(IO.format(ent.dependsOn(c), 30, 3));
                                   });
   }
   return new String[]{value.toString(),stb.toString()};                                                                      
  }
  
  /**
   * Like the overload above, but without the leading component entry, and only entities that
   * depend on both comp and mineral are listed. The values are still dependsOn for comp. An
   * unknown mineral gives two empty strings.
   */
  String[] getDependentEntitiesPerPhaseString(String comp, String mineral, String ph,String SIOutput)
  {StringBuilder stb=new StringBuilder();StringBuilder value=new StringBuilder();
   Entity c = getEntity(comp);
   Entity m = getEntity(mineral);

   allEntities.values().stream().
                filter((ent)-> !(ent.dependsOn(c)==0)).
                filter((ent)-> !(m==null) && !(ent.dependsOn(m)==0)).
                filter((ent)-> ent.phase.name.equalsIgnoreCase(ph)).
                filter((ent)-> ent.isSelected()).
                forEach((ent)    ->{stb.append(IO.format(ent.name  +SIOutput, 30));
                                    value.append(IO.format(ent.dependsOn(c), 30, 3));
                                   });
   return new String[]{value.toString(),stb.toString()};  
  
  
  
  }
  
  /**
   * A phase without a list gets an empty one stored in the map. The caller and later reSelect runs
   * then share that list object.
   */
  ArrayList<Entity> getSelectableEntities(String ph)
  {ArrayList<Entity> realReturn = selectableEntitiesPerPhase.get(ph);
   if (realReturn == null)
   {realReturn = new ArrayList<>();
    selectableEntitiesPerPhase.put(ph,realReturn);
   }
  return realReturn;  
  }
  
  ArrayList<Entity> getPrimaryEntities()
  {return selectedPrimaryEntities;}
  
  ArrayList<String> getPrime()
  {return selectedPrimaryEntityNames;}
  
  /**
   * Returns null for a phase that never had a primary entity, but an empty list for one that had
   * primaries before.
   */
  ArrayList<Entity> getPrimaryEntitiesPerPhase(String ph)
  {return  primaryEntitiesPerPhase.get(ph);}
  
  
  ArrayList<Entity> getUnselectedEntities()
  {return unSelectedEntities;}
  
  /**
   * Only allEntities is rewritten; surface entities are not visited.
   */
  void rewriteInComponents()
  {allEntities.values().forEach((ent) -> {ent.rewriteInComponents();});}
  
  void reSelect()
  {selectedPrimaryEntities.clear();
   unSelectedEntities.clear();
   selectedSecundaryEntities.clear();
   selectableSecundaryEntities.clear();
   ArrayList entList;
   // Per-phase lists are cleared rather than replaced, so lists handed out earlier stay current.
   for (ArrayList list:primaryEntitiesPerPhase.values())
   list.clear();
   for (ArrayList list:selectableEntitiesPerPhase.values())
   list.clear();
   
   // Each entity goes to exactly one group. A selectable primary goes to the primary lists, any
   // other selectable entity to the secondary lists, and the rest to unSelectedEntities.
   for (Entity ent:allEntities.values())
   {if (ent.isSelectable())
    if (ent.isPrimary())
     {selectedPrimaryEntities.add(ent);
      entList=primaryEntitiesPerPhase.get(ent.phase());
      if (entList==null)
      {entList=new ArrayList();
       primaryEntitiesPerPhase.put(ent.phase(),entList);
      }
      entList.add(ent);
     }
    else
      
     { if (ent.isSelectable()) 
       selectedSecundaryEntities.add(ent);
       // Each selectable non-primary is added to both secondary lists and to its phase's list, so
       // the two secondary lists end with the same contents.
       selectableSecundaryEntities.add(ent);
       entList=selectableEntitiesPerPhase.get(ent.phase());
      if (entList==null)
      {entList=new ArrayList();
       selectableEntitiesPerPhase.put(ent.phase(),entList);
      }
     entList.add(ent);
     }
    else
    unSelectedEntities.add(ent);
   }
   // The primary name list is rebuilt in allEntities' sorted name order, which drops any alias
   // names added earlier.
   selectedPrimaryEntityNames.clear();
   selectedPrimaryEntityNames.add("all");
   for (Object prime:selectedPrimaryEntities)
   {String pn = prime.toString();
    selectedPrimaryEntityNames.add(pn);
   }
   // The current filter is rerun last so it reads the new partition.
   getCurrentEntities();
  }
  

  /**
   * Writes only selected minerals under one root element. A write failure is shown as a message,
   * not thrown.
   */
  void writeToXML(String fnm)
  {Document xmldoc = XML.createDomDocument();
   Element root = xmldoc.createElement("ArrayOfMineralReactionDefinition");
    xmldoc.appendChild(root);
    for (Entity entity : allEntities.values()) 
      if ((entity instanceof Mineral)&& entity.isSelected()) ((Mineral)entity).write(root);
    try { XML.writeXMLDocumentToWriter(xmldoc, FileBasket.getFileWriter(null, fnm));
      } catch (IOException s)   {IO.showMessage(s);}
  }
  
  void addListener(RDBListener l) {listeners.add(l);}
  void removeListener(RDBListener l) {listeners.remove(l);}
  /**
   * Calls listeners from last to first, so a listener that removes itself during RDBChanged does
   * not cause any other listener to be skipped.
   */
  public void fireChanged() 
  {int i = listeners.size()-1;
   while (i>=0)
   {listeners.get(i).RDBChanged();i--;}
  }

}//EOC
