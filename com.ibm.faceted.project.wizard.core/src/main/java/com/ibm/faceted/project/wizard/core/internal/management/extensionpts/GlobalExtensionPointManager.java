/*
 * Loads the faceted project wizard's extension contributions once into a process-wide singleton.
 * It builds id-to-object maps for configuration delegates, core facet sets and project templates,
 * plus maps from wizard ids and template ids to the ids they may use. The constructor runs a fixed
 * pipeline: create objects from each extension point, add a built-in empty core facet set, read
 * wizard associations (including content borrowed from other wizards), link templates to core
 * facet sets and per-template default configurations, prune invalid objects from every map, build
 * per-wizard template categories, and finally wrap every map and inner collection as unmodifiable.
 * Each step reads what the earlier steps stored, so the order inside init matters. Package-visible
 * getters then answer lookups, returning null where a grouping would be empty, because empty
 * groupings are removed rather than stored.
 */
package com.ibm.faceted.project.wizard.core.internal.management.extensionpts;

import com.ibm.faceted.project.wizard.core.management.extensionpts.IConfigurationDelegate;
import com.ibm.faceted.project.wizard.core.management.extensionpts.ICoreFacetSet;
import com.ibm.faceted.project.wizard.core.management.extensionpts.IFacetRange;
import com.ibm.faceted.project.wizard.core.management.extensionpts.IProjectTemplate;
import com.ibm.faceted.project.wizard.core.management.extensionpts.ITemplateCategory;
import com.ibm.faceted.project.wizard.core.serviceability.Tracer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;

/**
 * Holds all parsed wizard extension data behind the single instance returned by getInstance; the
 * association maps and their inner collections are read-only once the constructor returns.
 */
public class GlobalExtensionPointManager implements IExtensionPointConstants
{
    // A wizard ID value used to associate a Template Categories with wizards that are not set (null) to the wizardAssociation.
    private static final String NULL_CATEGORY_WIZARD_ID = GlobalExtensionPointManager.class.getCanonicalName()+"NULL_CATEGORY_WIZARD_ID";
    
    /**
     * Created lazily by getInstance and never replaced, so the extension registry is parsed only
     * once for this class.
     */
    private static GlobalExtensionPointManager instance;

    /**
     * Global map that contains the configuration delegates referenced by ID
     */
    private Map<String, IConfigurationDelegate> idToConfigurationDelegateMap;

    /**
     * Global map that contains the core facet sets referenced by ID
     */
    private Map<String, ICoreFacetSet> idToCoreFacetSetMap;

    /**
     * Global map that contains the project templates referenced by ID
     */
    private Map<String, IProjectTemplate> idToProjectTemplateMap;

    /**
     * Map which associates a wizard identifier which a group of identifiers
     * which correspond to the identifiers of the configuration delegates which
     * may be displayed in the Faceted Project Wizard.
     */
    private Map<String, Set<String>> wizardIdToConfigurationDelegateIdsMap;

    /**
     * Map which associates a wizard identifier which a group of identifiers
     * which correspond to the identifiers of the core facet sets which may be
     * displayed in the Faceted Project Wizard.
     */
    private Map<String, Set<String>> wizardIdToCoreFacetSetIdsMap;

    /**
     * Map which associates a wizard identifier which a group of identifiers
     * which correspond to the identifiers of the project templates which may be
     * displayed in the Faceted Project Wizard.
     */
    private Map<String, Set<String>> wizardIdToProjectTemplateIdsMap;
    
    /**
     * Map which associates a wizard identifier to the categories of templates.
     */
    private Map<String, Map<String, ITemplateCategory>> wizardIdToTemplateCategoryMap;

    /**
     * Map which associates a project template identifier to the identifiers
     * of the core facet sets used by the project template.
     */
    private Map<String, Set<String>> projectTemplateIdToCoreFacetSetIdsMap;

    /**
     * Map which associates a project template identifier with a map from
     * core facet set identifiers to their default configuration.
     */
    private Map<String, Map<String, String>> projectTemplateToCoreFacetSetSpecificDefaultConfigurationDelegate;
    
    /**
     * Collection that contains the elements that contain information about the 
     * validators of the project name field.
     */
    private List<PropertyValidatorDescriptor> projectNameValidators;

    /**
     * Set in the constructor before init runs, because every loading step below writes trace lines
     * through it.
     */
    private Tracer tracer;

    private GlobalExtensionPointManager()
    {
        this.tracer = ExtensionPointUtil.getServiceabilityManager().getTracer();
        // All parsing happens inside the constructor, so getInstance never returns a manager whose
        // maps are still being filled; project template definitions created during init do receive
        // this object while it is mid-construction.
        init();
    }

    /**
     * Synchronized so two threads making the first call cannot each build a manager and parse the
     * registry twice; later calls only return the cached instance.
     */
    public static synchronized GlobalExtensionPointManager getInstance()
    {
        if(instance==null){
            instance = new GlobalExtensionPointManager();
        }
        return instance;
    }
    
    /**
     * @return A list with all project name validators registered for the wizards.
     */
    public List<PropertyValidatorDescriptor> getPropertyValidators(){
        // The list mixes the validators of every wizard: one descriptor per projectNameValidator
        // child of each wizardAssociation with a non-empty wizardId, each descriptor carrying that
        // wizard id.
        return this.projectNameValidators;
    }

    /**
     * Merges another wizard's ids for one object type into this wizard's ids; it runs in the
     * second pass of initializeWizardAssociations, after every wizard's own content is recorded.
     * It acts only when otherWizardId has a non-empty set. Example: own {a} and other {b, c} gives
     * {a, b, c}; no own set and other {b} gives {b}; no set for the other wizard leaves this
     * wizard untouched.
     */
    private void borrowWizardAssociations(String wizardId,
                                          String otherWizardId,
                                          IConfigurationElement wizardAssociationElement,
                                          ExtensionPointObjectType type)
    {
        // Repeats the caller's check, so an element without otherWizardContent children changes
        // nothing.
        IConfigurationElement[] childElements = wizardAssociationElement.getChildren("otherWizardContent");
        if(childElements!=null && childElements.length>0){

            Map<String, Set<String>> wizardObjectMap = getWizardToObjectsMap(type);
            Set<String> existingWizardObjectSet = wizardObjectMap.get(wizardId);

            Set<String> otherWizardObjects = wizardObjectMap.get(otherWizardId);

            // A fresh set replaces this wizard's entry, so the other wizard's set object is never
            // shared with or altered through this wizard.
            Set<String> mergedWizardObjects = new HashSet<String>();
            if(otherWizardObjects!=null && !otherWizardObjects.isEmpty()){
                mergedWizardObjects.addAll(otherWizardObjects);
                if(existingWizardObjectSet!=null && !existingWizardObjectSet.isEmpty()){
                    mergedWizardObjects.addAll(existingWizardObjectSet);
                }                
                if(!mergedWizardObjects.isEmpty()){
                    wizardObjectMap.put(wizardId, mergedWizardObjects);
                }                
            }

        }
    }

    /**
     * @param type     the extension point object's type
     * @param element  The configuration element that contains the information in the 
     *                 plugin.xml for the given type.
     * @return         The new extension point object created from this configuration elements.
     */
    private Object createNewExtensionPointObject(ExtensionPointObjectType type, IConfigurationElement element)
    {
        // Tracing
        tracer.trace(Tracer.TraceType.GLOBAL_EXTENSION_POINT,"Creating new extension point object. Type: " + type.toString() + " to element " + element.getName());

        // Both configuration kinds build a ConfigurationDelegateDefinition, which is why they
        // share one id map and one wizard map; project templates also receive this manager. The
        // default branch yields null, but init only passes the four listed types.
        Object result = null;
        switch(type){
            case CUSTOM_CONFIGURATION:
            case WIZARD_PAGE_CONFIGURATION:
                result = new ConfigurationDelegateDefinition(element);
                break;
            case PROJECT_TEMPLATE:
                result = new ProjectTemplateDefinition(this, element);
                break;
            case CORE_FACET_SET:
                result = new CoreFacetSetDefinition(element);
                break;
            default:
        }
        return result;
    }

    /**
     * Inner sets and maps are wrapped before their outer maps, because once an outer map is
     * unmodifiable its put throws UnsupportedOperationException. Replacing a value for an existing
     * key while iterating keySet is not a structural change, so it does not raise
     * ConcurrentModificationException. Must run last in init, after pruning and category setup,
     * since those steps remove entries.
     */
    private void freezeDataStructures()
    {
        // After reassignment the original HashMaps are reachable only through these read-only
        // wrappers.
        this.idToConfigurationDelegateMap = Collections.unmodifiableMap(this.idToConfigurationDelegateMap);
        this.idToCoreFacetSetMap = Collections.unmodifiableMap(this.idToCoreFacetSetMap);
        this.idToProjectTemplateMap = Collections.unmodifiableMap(this.idToProjectTemplateMap);

        for(String wizardId : wizardIdToConfigurationDelegateIdsMap.keySet()){
            this.wizardIdToConfigurationDelegateIdsMap.put(wizardId, Collections.unmodifiableSet(this.wizardIdToConfigurationDelegateIdsMap.get(wizardId)));
        }

        for(String wizardId : wizardIdToCoreFacetSetIdsMap.keySet()){
            this.wizardIdToCoreFacetSetIdsMap.put(wizardId, Collections.unmodifiableSet(this.wizardIdToCoreFacetSetIdsMap.get(wizardId)));
        }

        for(String wizardId : wizardIdToProjectTemplateIdsMap.keySet()){
            this.wizardIdToProjectTemplateIdsMap.put(wizardId, Collections.unmodifiableSet(this.wizardIdToProjectTemplateIdsMap.get(wizardId)));
        }
        
        for(String wizardId : wizardIdToTemplateCategoryMap.keySet()){
            this.wizardIdToTemplateCategoryMap.put(wizardId, Collections.unmodifiableMap(this.wizardIdToTemplateCategoryMap.get(wizardId)));
        }

        for(String templateId : projectTemplateIdToCoreFacetSetIdsMap.keySet()){
            this.projectTemplateIdToCoreFacetSetIdsMap.put(templateId, Collections.unmodifiableSet(this.projectTemplateIdToCoreFacetSetIdsMap.get(templateId)));
        }

        this.wizardIdToConfigurationDelegateIdsMap = Collections.unmodifiableMap(this.wizardIdToConfigurationDelegateIdsMap);
        this.wizardIdToCoreFacetSetIdsMap = Collections.unmodifiableMap(this.wizardIdToCoreFacetSetIdsMap);
        this.wizardIdToProjectTemplateIdsMap = Collections.unmodifiableMap(this.wizardIdToProjectTemplateIdsMap);
        this.wizardIdToTemplateCategoryMap = Collections.unmodifiableMap(this.wizardIdToTemplateCategoryMap);
        this.projectTemplateIdToCoreFacetSetIdsMap = Collections.unmodifiableMap(this.projectTemplateIdToCoreFacetSetIdsMap);

        // The default-configuration map follows the same inner-before-outer order on its own,
        // after the other maps are done.
        for(String projectTemplateId : this.projectTemplateToCoreFacetSetSpecificDefaultConfigurationDelegate.keySet()){
            this.projectTemplateToCoreFacetSetSpecificDefaultConfigurationDelegate.put(projectTemplateId, Collections.unmodifiableMap(this.projectTemplateToCoreFacetSetSpecificDefaultConfigurationDelegate.get(projectTemplateId)));
        }
        this.projectTemplateToCoreFacetSetSpecificDefaultConfigurationDelegate = Collections.unmodifiableMap(this.projectTemplateToCoreFacetSetSpecificDefaultConfigurationDelegate);
    }

    /**
     * Null or empty attributes read as false; otherwise Boolean.parseBoolean returns true only for
     * "true" in any letter case, so values such as "yes" or "1" also read as false.
     */
    private boolean getBoolean(String value)
    {
        if(value==null || value.isEmpty()){
            return false;
        }else{
            try{
                return Boolean.parseBoolean(value);
            }catch(Throwable t){
                return false;
            }
        }
    }

    /**
     * Ids from both customConfiguration and wizardPageConfiguration elements resolve here, since
     * both kinds share this map; an unknown or pruned id gives null.
     */
    IConfigurationDelegate getConfigurationById(String id)
    {
        return this.idToConfigurationDelegateMap.get(id);
    }

    /**
     * Gives null rather than an empty set when the wizard has no surviving configuration ids,
     * because association and pruning remove empty sets; a non-null result is unmodifiable.
     */
    Set<String> getConfigurationIdsForWizard(String wizardId)
    {
        return this.wizardIdToConfigurationDelegateIdsMap.get(wizardId);
    }

    /**
     * Also resolves the built-in empty core facet set under ICoreFacetSet.EMPTY_CORE_FACETS_ID,
     * which pruning never removes.
     */
    ICoreFacetSet getCoreFacetSetById(String id)
    {
        return this.idToCoreFacetSetMap.get(id);
    }

    /**
     * Every template starts with at least the empty core facet set, but pruning can still drop a
     * template's entry, for example when all of its contributed core facet sets prove invalid, so
     * null remains possible.
     */
    Set<String> getCoreFacetSetIdsForProjectTemplateId(String projectTemplateId)
    {
        return this.projectTemplateIdToCoreFacetSetIdsMap.get(projectTemplateId);
    }

    /**
     * Null when no core facet set survives for the wizard, including after borrowing and pruning.
     */
    Set<String> getCoreFacetSetIdsForWizard(String wizardId)
    {
        return this.wizardIdToCoreFacetSetIdsMap.get(wizardId);
    }

    /**
     * Looks up the template's map first, then the core facet set inside it. Example: a
     * templateAssociation for template "t" with defaultConfiguration "cfg" and core facet sets
     * "s1" and "s2" gives "cfg" for ("t", "s1"); ("t", "s3") or an unknown template gives null.
     * The value is the raw attribute text; whether it names a registered configuration is not
     * checked here.
     */
    String getDefaultConfiguration(String projectTemplateId, String coreFacetSetId)
    {
        Map<String,String> templateSpecificMap = this.projectTemplateToCoreFacetSetSpecificDefaultConfigurationDelegate.get(projectTemplateId);
        if(templateSpecificMap!=null){
            return templateSpecificMap.get(coreFacetSetId);
        }
        return null;
    }

    /**
     * Returns the name of the element in the XML file.
     * 
     * @param type
     *            The extension point object type for which the configuration
     *            element name needs to be obtained.
     * @return the configuration element name in the XML
     */
    private String getElementName(ExtensionPointObjectType type)
    {
        // These names are matched both against top-level elements of the extension points and
        // against children of wizardAssociation elements, so one mapping serves
        // initWizardExtension and initWizardAssociations.
        String result = null;
        switch(type){
            case CUSTOM_CONFIGURATION:
                result = "customConfiguration";
                break;
            case WIZARD_PAGE_CONFIGURATION:
                result = "wizardPageConfiguration";
                break;
            case PROJECT_TEMPLATE:
                result = "projectTemplate";
                break;
            case CORE_FACET_SET:
                result = "coreFacetSet";
                break;
            default:
        }
        return result;
    }

    /**
     * Returns the extension point identifier of the given ExtensionPointObjectType
     * 
     * @param type
     * @return The extension point identifier for a given extension point type.
     */
    private String getExtensionPointId(ExtensionPointObjectType type)
    {
        // Both configuration kinds come from the same extension point and are told apart only by
        // element name in initWizardExtension.
        String result = null;
        switch(type){
            case CUSTOM_CONFIGURATION:
            case WIZARD_PAGE_CONFIGURATION:
                result = "com.ibm.faceted.project.wizard.core.configurationDelegate";
                break;
            case PROJECT_TEMPLATE:
                result = "com.ibm.faceted.project.wizard.core.projectTemplate";
                break;
            case CORE_FACET_SET:
                result = "com.ibm.faceted.project.wizard.core.coreFacetSet";
                break;
            default:
        }
        return result;
    }

    /**
     * Raw Map because the value type differs by case; initWizardExtension stores untyped objects
     * in it and relies on createNewExtensionPointObject building the class that matches the same
     * type.
     */
    private Map getObjectIdToObjectMap(ExtensionPointObjectType type)
    {
        Map result = null;
        switch(type){
            case CUSTOM_CONFIGURATION:
            case WIZARD_PAGE_CONFIGURATION:
                result = this.idToConfigurationDelegateMap;
                break;
            case PROJECT_TEMPLATE:
                result = this.idToProjectTemplateMap;
                break;
            case CORE_FACET_SET:
                result = this.idToCoreFacetSetMap;
                break;
            default:
        }
        return result;
    }

    /**
     * Null for an unknown id or a template removed by pruneInvalidProjectTemplates.
     */
    IProjectTemplate getProjectTemplateById(String id)
    {
        return this.idToProjectTemplateMap.get(id);
    }

    /**
     * Null when the wizard has no surviving template ids; initializeTemplateCategories uses this
     * same map to decide which templates a wizard's categories may hold.
     */
    Set<String> getProjectTemplateIdsForWizard(String wizardId)
    {
        return this.wizardIdToProjectTemplateIdsMap.get(wizardId);
    }
    
    /**
     * Prefers the wizard's own category map; a wizard without one gets whatever is stored under
     * NULL_CATEGORY_WIZARD_ID, and null if that key is absent too. initializeTemplateCategories
     * stores entries only under non-empty wizardId attribute values.
     */
    Map<String, ITemplateCategory> getTemplateCategoryIdMapForWizard(String wizardId){
        return wizardIdToTemplateCategoryMap.containsKey(wizardId) ? wizardIdToTemplateCategoryMap.get(wizardId) : wizardIdToTemplateCategoryMap.get(NULL_CATEGORY_WIZARD_ID);
    }

    /**
     * Both configuration kinds return the same map, so a wizard's custom and wizard page
     * configuration ids land in one set.
     */
    private Map<String, Set<String>> getWizardToObjectsMap(ExtensionPointObjectType type)
    {
        Map<String, Set<String>> result = null;
        switch(type){
            case CUSTOM_CONFIGURATION:
            case WIZARD_PAGE_CONFIGURATION:
                result = this.wizardIdToConfigurationDelegateIdsMap;
                break;
            case PROJECT_TEMPLATE:
                result = this.wizardIdToProjectTemplateIdsMap;
                break;
            case CORE_FACET_SET:
                result = this.wizardIdToCoreFacetSetIdsMap;
                break;
            default:
        }
        return result;
    }

    private void init()
    {
        // Tracing
        tracer.trace(Tracer.TraceType.GLOBAL_EXTENSION_POINT,"Initializing Global Extension Point Manager");

        // The id maps must exist and be filled before any association step, because associations
        // keep only ids already registered here.
        this.idToConfigurationDelegateMap = new HashMap<String, IConfigurationDelegate>();
        this.idToCoreFacetSetMap = new HashMap<String, ICoreFacetSet>();
        this.idToProjectTemplateMap = new HashMap<String, IProjectTemplate>();
        this.projectNameValidators = new ArrayList<PropertyValidatorDescriptor>();

        // Initialize the configurations, core facet sets and project templates.
        initWizardExtension(ExtensionPointObjectType.CUSTOM_CONFIGURATION);
        // Custom configurations load before wizard page configurations into the shared map, and
        // the first id seen wins, so when both declare the same id the customConfiguration element
        // is the one kept.
        initWizardExtension(ExtensionPointObjectType.WIZARD_PAGE_CONFIGURATION);
        initWizardExtension(ExtensionPointObjectType.CORE_FACET_SET);
        initWizardExtension(ExtensionPointObjectType.PROJECT_TEMPLATE);

        // Add the empty core facet set
        this.idToCoreFacetSetMap.put(ICoreFacetSet.EMPTY_CORE_FACETS_ID, new ICoreFacetSet() {

                    // Registered before wizard associations are read, so wizards and templates can
                    // name EMPTY_CORE_FACETS_ID like any contributed set; it is not a
                    // CoreFacetSetDefinition, which is why pruneInvalidCoreFacetSets skips it.
                    @Override
                    public String getContributingPluginId()
                    {
                        return "com.ibm.faceted.project.wizard.core";
                    }

                    @Override
                    public String getDescription()
                    {
                        // Description and id are the same constant, and toString reuses the
                        // description.
                        return ICoreFacetSet.EMPTY_CORE_FACETS_ID;
                    }

                    @Override
                    public String getExtensionPointId()
                    {
                        return "com.ibm.faceted.project.wizard.core.coreFacetSet";
                    }

                    @Override
                    public Set<IFacetRange> getFacets()
                    {
                        // A new empty set on each call, so a caller adding to it changes nothing
                        // that other callers see.
                        return new HashSet<IFacetRange>();
                    }

                    @Override
                    public String getId()
                    {
                        return ICoreFacetSet.EMPTY_CORE_FACETS_ID;
                    }

                    @Override
                    public String toString()
                    {
                        return getDescription();
                    }

                });

        // Associate the wizards to the corresponding configurations
        IExtension[] wizardAssociationExtensions = ExtensionPointUtil.getExtensions("com.ibm.faceted.project.wizard.core.wizardAssociation");

        // Created here, right before being filled; the per-type wizard maps are selected later
        // through getWizardToObjectsMap.
        this.wizardIdToConfigurationDelegateIdsMap = new HashMap<String, Set<String>>();
        this.wizardIdToCoreFacetSetIdsMap = new HashMap<String, Set<String>>();
        this.wizardIdToProjectTemplateIdsMap = new HashMap<String, Set<String>>();
        // Reads all wizardAssociation contributions, including reuse of other wizards' content,
        // before any pruning takes place.
        initializeWizardAssociations(wizardAssociationExtensions);

        // Associate core facets with project templates
        this.projectTemplateIdToCoreFacetSetIdsMap = new HashMap<String, Set<String>>();
        this.projectTemplateToCoreFacetSetSpecificDefaultConfigurationDelegate = new HashMap<String, Map<String, String>>();
        // Runs after the id maps are complete, because template and core facet set ids are checked
        // against them.
        initializeTemplateToCoreFacetSetAssociation();

        // Templates are pruned first so their entries are already gone from
        // projectTemplateIdToCoreFacetSetIdsMap when core facet sets are pruned; all pruning runs
        // after associations and borrowing so invalid ids added by either step are also removed.
        pruneInvalidProjectTemplates();
        pruneInvalidCoreFacetSets();
        pruneInvalidConfigurations();

        this.wizardIdToTemplateCategoryMap = new HashMap<String, Map<String,ITemplateCategory>>();
        // Categories are built after pruning so that only templates still assigned to a wizard can
        // be placed in its categories.
        initializeTemplateCategories();

        // Final step; no map may be changed after this point.
        freezeDataStructures();
    }
    
    /**
     * Re-reads the wizardAssociation extensions in three passes: create each wizard's categories,
     * link the wizard's templates to them, then drop invalid categories and freeze the rest.
     */
    private void initializeTemplateCategories(){
        IExtension[] wizardAssociationExtensions = ExtensionPointUtil.getExtensions("com.ibm.faceted.project.wizard.core.wizardAssociation");
        if(wizardAssociationExtensions!=null){
            
            // Initialize the template categories.
            for(IExtension wizardAssociationExtension : wizardAssociationExtensions){
                // Tracing
                tracer.trace(Tracer.TraceType.GLOBAL_EXTENSION_POINT,"Initializing template categories. Extension: " + wizardAssociationExtension.getSimpleIdentifier());

                IConfigurationElement[] wizardAssociationElements = wizardAssociationExtension.getConfigurationElements();
                for(IConfigurationElement wizardAssociationElement : wizardAssociationElements){
                    if("wizardAssociation".equals(wizardAssociationElement.getName())){
                        String wizardId = wizardAssociationElement.getAttribute("wizardId");
                        if(wizardId!=null && !wizardId.isEmpty()){
                            IConfigurationElement[] templateCategoryElements = wizardAssociationElement.getChildren("templateCategory");
                            if(templateCategoryElements!=null && templateCategoryElements.length>0){
                                
                                // Several wizardAssociation elements may share one wizardId; their
                                // categories collect in one map, and a later category with the
                                // same id replaces the earlier one.
                                Map<String, ITemplateCategory> wizardTemplateCategoriesIdToObjectMap = this.wizardIdToTemplateCategoryMap.get(wizardId);
                                if(wizardTemplateCategoriesIdToObjectMap==null){
                                    wizardTemplateCategoriesIdToObjectMap = new HashMap<String, ITemplateCategory>();
                                    this.wizardIdToTemplateCategoryMap.put(wizardId, wizardTemplateCategoriesIdToObjectMap);
                                }
                                
                                // Create the elements accordinly to the data information..
                                for(IConfigurationElement templateCategoryElement : templateCategoryElements){
                                    TemplateCategoryDefinition templateCategory = new TemplateCategoryDefinition(templateCategoryElement);
                                    wizardTemplateCategoriesIdToObjectMap.put(templateCategory.getId(), templateCategory);
                                }
                                // The wizard has not created any categories. For that reason it is considered no eligible in the wizard.
                                if(wizardTemplateCategoriesIdToObjectMap.isEmpty()){
                                    // A wizard keeps an entry only if at least one category was
                                    // stored for it.
                                    this.wizardIdToTemplateCategoryMap.remove(wizardId);
                                }
                            }
                        }
                    }
                }
            }
            
            // Initialize the template categories association with the corresponding project templates
            for(IExtension wizardAssociationExtension : wizardAssociationExtensions){
                IConfigurationElement[] wizardAssociationElements = wizardAssociationExtension.getConfigurationElements();
                for(IConfigurationElement wizardAssociationElement : wizardAssociationElements){
                    if("wizardAssociation".equals(wizardAssociationElement.getName())){
                        String wizardId = wizardAssociationElement.getAttribute("wizardId");
                        if(wizardId!=null && !wizardId.isEmpty()){
                            
                            // Only wizards that still hold categories after the first pass take
                            // part in linking.
                            Map<String, ITemplateCategory> wizardTemplateCategoriesIdToObjectMap = this.wizardIdToTemplateCategoryMap.get(wizardId);
                            if(wizardTemplateCategoriesIdToObjectMap!=null && !wizardTemplateCategoriesIdToObjectMap.isEmpty()){

                                Set<String> wizardProjectTemplateIds = this.wizardIdToProjectTemplateIdsMap.get(wizardId);
                                if(wizardProjectTemplateIds!=null && !wizardProjectTemplateIds.isEmpty()){
                                    
                                    // Linking requires both the category and the template to
                                    // belong to the same wizard. Example: an association of
                                    // category "c" with template "t" under wizard "w" is used only
                                    // if "w" defines "c" and "t" is still in w's template set
                                    // after borrowing and pruning; otherwise it is ignored.
                                    IConfigurationElement[] templateCategoryAssociationElements = wizardAssociationElement.getChildren("templateCategoryAssociation");
                                    if(templateCategoryAssociationElements!=null){

                                        for(IConfigurationElement templateCategoryAssociationElement : templateCategoryAssociationElements){

                                            String categoryId = templateCategoryAssociationElement.getAttribute("templateCategoryId");
                                            if(categoryId!=null && !categoryId.isEmpty() && wizardTemplateCategoriesIdToObjectMap.containsKey(categoryId)){

                                                String templateId = templateCategoryAssociationElement.getAttribute("projectTemplateId");
                                                if(templateId!=null && !templateId.isEmpty() && wizardProjectTemplateIds.contains(templateId)){

                                                    ITemplateCategory templateCategory = wizardTemplateCategoriesIdToObjectMap.get(categoryId);
                                                    // Writes into the category's own template set, which
                                                    // is still writable because each category is frozen
                                                    // only in the last pass.
                                                    Set<String> existingTemplates = templateCategory.getProjectTemplates();
                                                    if(!existingTemplates.contains(templateId)){
                                                        existingTemplates.add(templateId);
                                                    }
                                                    
                                                }
                                                
                                            }
                                            
                                        }

                                    }

                                }
                                
                            }
                            
                        }            
                    }            
                }
            }
            
            // Wizards whose categories all prove invalid are collected here and removed after the
            // loop, since removing from the map while iterating its entrySet would throw
            // ConcurrentModificationException.
            Set<String> wizardIdOfEmptyCategorySets = new HashSet<String>();
            
            for(Map.Entry<String, Map<String, ITemplateCategory>> wizardIdCategoryEntry : this.wizardIdToTemplateCategoryMap.entrySet()){
                
                Map<String, ITemplateCategory> categoryIdSet = wizardIdCategoryEntry.getValue();
                
                Set<String> invalidIds = new HashSet<String>();
                
                for(Map.Entry<String, ITemplateCategory> categoryEntry : categoryIdSet.entrySet()){
                    // The cast holds because the first pass stores only TemplateCategoryDefinition
                    // objects.
                    TemplateCategoryDefinition templateCategoryDefinition = (TemplateCategoryDefinition)categoryEntry.getValue();
                    if(!templateCategoryDefinition.isValid()){
                        invalidIds.add(categoryEntry.getKey());
                    }else{
                        // Only categories that stay are frozen; invalid ones are discarded
                        // unchanged.
                        templateCategoryDefinition.freezeDataStructures();
                    }
                }
                
                // Invalid categories are removed after the entry loop for the same
                // ConcurrentModificationException reason.
                for(String id : invalidIds){
                    categoryIdSet.remove(id);
                    if(categoryIdSet.isEmpty()){
                     wizardIdOfEmptyCategorySets.add(wizardIdCategoryEntry.getKey());   
                    }
                }

            }
            
            for(String wizardId : wizardIdOfEmptyCategorySets){
                wizardIdToTemplateCategoryMap.remove(wizardId);
            }
            
        }
    }

    /**
     * Links each registered project template to the registered core facet sets listed in
     * templateAssociation elements and records a per-pair default configuration, then gives every
     * template at least the empty core facet set and initializes its facet presets.
     */
    private void initializeTemplateToCoreFacetSetAssociation()
    {
        IExtension[] templateAssociationExtensions = ExtensionPointUtil.getExtensions("com.ibm.faceted.project.wizard.core.templateAssociation");
        if(templateAssociationExtensions!=null){
            for(IExtension templateAssociationExtension : templateAssociationExtensions){
                // Tracing
                tracer.trace(Tracer.TraceType.GLOBAL_EXTENSION_POINT,"Initialize template to Core Facet Set Association. Extension: " + templateAssociationExtension.getSimpleIdentifier());

                IConfigurationElement[] templateAssociationElements = templateAssociationExtension.getConfigurationElements();
                if(templateAssociationElements!=null){
                    for(IConfigurationElement templateAssociationElement : templateAssociationElements){
                        if("templateAssociation".equals(templateAssociationElement.getName())){
                            String templateId = templateAssociationElement.getAttribute("projectTemplateId");
                            // Elements naming an empty or unregistered template id are ignored,
                            // which is why this runs after initWizardExtension filled
                            // idToProjectTemplateMap.
                            if(templateId!=null && !templateId.isEmpty() && this.idToProjectTemplateMap.containsKey(templateId)){
                                IConfigurationElement[] templateProgrammingModelElements = templateAssociationElement.getChildren("coreFacetSet");
                                if(templateProgrammingModelElements!=null){

                                    // Obtain the set with the information associated to all Core Facets of grouped per template id.
                                    Set<String> templateProgrammingModelIds = this.projectTemplateIdToCoreFacetSetIdsMap.get(templateId);
                                    if(templateProgrammingModelIds==null){
                                        templateProgrammingModelIds = new HashSet<String>();
                                        this.projectTemplateIdToCoreFacetSetIdsMap.put(templateId, templateProgrammingModelIds);
                                    }

                                    for(IConfigurationElement templateProgrammingModelElement : templateProgrammingModelElements){

                                        String programmingModelId = templateProgrammingModelElement.getAttribute("id");

                                        // The configuration can be assigned only at the template level!
                                        String programmingModelLevelDefaultConfiguration = templateAssociationElement.getAttribute("defaultConfiguration");
                                        programmingModelLevelDefaultConfiguration = ((programmingModelLevelDefaultConfiguration != null && programmingModelLevelDefaultConfiguration.isEmpty()) ? null : programmingModelLevelDefaultConfiguration);

                                        // Empty or unregistered core facet set ids are skipped,
                                        // and no default is recorded for them;
                                        // EMPTY_CORE_FACETS_ID is accepted because it was
                                        // registered earlier in init.
                                        if(programmingModelId!=null && !programmingModelId.isEmpty() && this.idToCoreFacetSetMap.containsKey(programmingModelId)){

                                            templateProgrammingModelIds.add(programmingModelId);

                                            if(programmingModelLevelDefaultConfiguration!=null){
                                                // Save the preferredConfiguration at the
                                                // (Template -- Programming Model) level
                                                Map<String, String> coreFacetToConfigurationMap = this.projectTemplateToCoreFacetSetSpecificDefaultConfigurationDelegate.get(templateId);
                                                if(coreFacetToConfigurationMap==null){
                                                    coreFacetToConfigurationMap = new HashMap<String, String>();
                                                    this.projectTemplateToCoreFacetSetSpecificDefaultConfigurationDelegate.put(templateId, coreFacetToConfigurationMap);
                                                }
                                                coreFacetToConfigurationMap.put(programmingModelId, programmingModelLevelDefaultConfiguration);
                                            }
                                        }
                                    }

                                    // Keeps the rule that a missing entry, not an empty set, means
                                    // no core facet sets; a set that already held ids from an
                                    // earlier element is never empty here.
                                    if(templateProgrammingModelIds.isEmpty()){
                                        // Empty set --- Remove it
                                        this.projectTemplateIdToCoreFacetSetIdsMap.remove(templateId);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // We just need to initialize the default facet properties and settings in templates
        for(IProjectTemplate ipt : this.idToProjectTemplateMap.values()){
            // Every template in the map was built as a ProjectTemplateDefinition; this runs before
            // pruning, so templates later found invalid are also processed here.
            ProjectTemplateDefinition pt = (ProjectTemplateDefinition)ipt;

            // All templates must have at least the "empty" core facet set

            Set<String> projectTemplateProgrammingModels = this.projectTemplateIdToCoreFacetSetIdsMap.get(ipt.getId());
            // Example: a template "t" with no usable templateAssociation gets the set
            // {EMPTY_CORE_FACETS_ID}.
            if(projectTemplateProgrammingModels==null || projectTemplateProgrammingModels.isEmpty()){
                projectTemplateProgrammingModels = new HashSet<String>();
                projectTemplateProgrammingModels.add(ICoreFacetSet.EMPTY_CORE_FACETS_ID);
                this.projectTemplateIdToCoreFacetSetIdsMap.put(ipt.getId(), projectTemplateProgrammingModels);
            }

            // Runs only after this template's core facet set ids have been recorded above.
            pt.initializeFacetPresets();
        }

    }

    /**
     * Two passes over all wizardAssociation elements: the first records each wizard's own ids and
     * its project name validators, the second merges content from other wizards. Splitting the
     * passes means a borrowed wizard's own content is complete whatever the extension order;
     * borrowed ids that the other wizard itself borrowed are included only if that borrow ran
     * first.
     */
    private void initializeWizardAssociations(IExtension[] wizardAssociationExtensions)
    {
        for(IExtension wizardAssociationExtension : wizardAssociationExtensions){

            // Tracing
            tracer.trace(Tracer.TraceType.GLOBAL_EXTENSION_POINT,"Initializing Wizard Associations. Extension: " + wizardAssociationExtension.getSimpleIdentifier());

            IConfigurationElement[] wizardAssociationElements = wizardAssociationExtension.getConfigurationElements();
            for(IConfigurationElement wizardAssociationElement : wizardAssociationElements){

                if("wizardAssociation".equals(wizardAssociationElement.getName())){
                    String wizardId = wizardAssociationElement.getAttribute("wizardId");

                    if(wizardId!=null && !wizardId.isEmpty()){
                        // The two configuration calls write into the same wizard map, so both
                        // element kinds add to one configuration set for the wizard.
                        initWizardAssociations(wizardId, wizardAssociationElement, ExtensionPointObjectType.CUSTOM_CONFIGURATION);
                        initWizardAssociations(wizardId, wizardAssociationElement, ExtensionPointObjectType.WIZARD_PAGE_CONFIGURATION);
                        initWizardAssociations(wizardId, wizardAssociationElement, ExtensionPointObjectType.PROJECT_TEMPLATE);
                        initWizardAssociations(wizardId, wizardAssociationElement, ExtensionPointObjectType.CORE_FACET_SET);
                        
                        IConfigurationElement [] nameValidators = wizardAssociationElement.getChildren("projectNameValidator");
                        for(IConfigurationElement currentElement : nameValidators){
                            // One descriptor per projectNameValidator child, tagged with the
                            // wizard id; all wizards share the one list.
                            this.projectNameValidators.add(new PropertyValidatorDescriptor(currentElement, wizardId));
                        }
                    }
                }
            }
        }

        // Deal with reusing wizards
        for(IExtension wizardAssociationExtension : wizardAssociationExtensions){

            IConfigurationElement[] wizardAssociationElements = wizardAssociationExtension.getConfigurationElements();
            for(IConfigurationElement wizardAssociationElement : wizardAssociationElements){

                if("wizardAssociation".equals(wizardAssociationElement.getName())){
                    String wizardId = wizardAssociationElement.getAttribute("wizardId");
                    if(wizardId!=null && !wizardId.isEmpty()){

                        IConfigurationElement[] otherWizardContentElements = wizardAssociationElement.getChildren("otherWizardContent");
                        if(otherWizardContentElements!=null && otherWizardContentElements.length>0){

                            for(IConfigurationElement otherWizardContentElement : otherWizardContentElements){

                                String otherWizardId = otherWizardContentElement.getAttribute("otherWizardId");
                                if(otherWizardId!=null && !otherWizardId.isEmpty()){

                                    // Each reuse flag is checked separately; a missing attribute
                                    // reads as false, so nothing is borrowed by default.
                                    if(getBoolean(otherWizardContentElement.getAttribute("reuseCoreFacetSets"))){
                                        borrowWizardAssociations(wizardId, otherWizardId, wizardAssociationElement, ExtensionPointObjectType.CORE_FACET_SET);
                                    }
                                    if(getBoolean(otherWizardContentElement.getAttribute("reuseProjectTemplates"))){
                                        borrowWizardAssociations(wizardId, otherWizardId, wizardAssociationElement, ExtensionPointObjectType.PROJECT_TEMPLATE);
                                    }
                                    if(getBoolean(otherWizardContentElement.getAttribute("reuseConfigurationDelegates"))){
                                        // CUSTOM_CONFIGURATION selects the shared configuration
                                        // map, so this reuse covers both configuration kinds.
                                        borrowWizardAssociations(wizardId, otherWizardId, wizardAssociationElement, ExtensionPointObjectType.CUSTOM_CONFIGURATION);
                                    }
                                }
                            }
                        }
                    }                    
                }
            }
        }
    }

    /**
     * Adds the ids of one type's child elements to the wizard's set for that type. Example:
     * children projectTemplate "a" and "b", where only "a" is registered, give {a}; if neither is
     * registered and the wizard had no set, its entry is removed again.
     */
    private void initWizardAssociations(String wizardId,
                                        IConfigurationElement wizardAssociationElement,
                                        ExtensionPointObjectType type)
    {
        // Tracing
        tracer.trace(Tracer.TraceType.GLOBAL_EXTENSION_POINT,"Associating the element " + wizardAssociationElement.getName() + " to the wizard: " + wizardId + ". Extension type: " + type.toString());

        IConfigurationElement[] childElements = wizardAssociationElement.getChildren(getElementName(type));

        if(childElements!=null && childElements.length>0){

            Map<String, Set<String>> wizardObjectMap = getWizardToObjectsMap(type);

            // Build a set of extension point objects (identifiers) for this particular
            // wizard and extension object type.
            Set<String> wizardObjectSet = wizardObjectMap.get(wizardId);
            if(wizardObjectSet==null){
                wizardObjectSet = new HashSet<String>();
                wizardObjectMap.put(wizardId, wizardObjectSet);
            }

            // Add the identifiers of each extension point object (child element that is
            // present) to the wizard object set
            for(IConfigurationElement childElement : childElements){
                String id = childElement.getAttribute("id");
                if(id!=null && !id.isEmpty()){
                    // Unregistered ids are silently dropped, so the id maps must be filled before
                    // this runs.
                    if(getObjectIdToObjectMap(type).containsKey(id)){
                        wizardObjectSet.add(id);
                    }
                }
            }

            // If no objects were added, then just remove the wizard from the
            // roster as an empty set is not beneficial in any compute
            if(wizardObjectSet.isEmpty()){
                // Removes only a set that ended up empty; a set already holding ids from an
                // earlier element with the same wizardId remains.
                wizardObjectMap.remove(wizardId);
            }
        }
    }

    /**
     * Builds one object per matching element of the type's extension point and stores it under its
     * id attribute; elements without an id are skipped.
     */
    private void initWizardExtension(ExtensionPointObjectType type)
    {
        // Tracing
        tracer.trace(Tracer.TraceType.GLOBAL_EXTENSION_POINT,"Initializing wizard extensions for the Extension Point Object Type: " + type.toString());

        IExtension[] extensions = ExtensionPointUtil.getExtensions(getExtensionPointId(type));
        Map idToObjectMap = getObjectIdToObjectMap(type);

        if(extensions!=null && extensions.length>0){

            for(IExtension extension : extensions){
                // Tracing
                tracer.trace(Tracer.TraceType.GLOBAL_EXTENSION_POINT, "Initializing Wizard Extensions. Extension: " + extension.getSimpleIdentifier());
                
                IConfigurationElement[] configElements = extension.getConfigurationElements();
                if(configElements!=null && configElements.length>0){

                    for(IConfigurationElement element : configElements){

                        // Determine if the element correctly corresponds to the extension
                        // point type and create a new extension point object for the type
                        String elementName = getElementName(type);

                        // The element name filter keeps the two configuration kinds apart even
                        // though they read the same extension point.
                        if(elementName!=null && elementName.equals(element.getName())){

                            // Create the new extension object and map its identifier to the object
                            String id = element.getAttribute("id");
                            if(id!=null && !id.isEmpty()){
                                Object object = idToObjectMap.get(id);
                                // The first element with a given id wins; a later duplicate is
                                // ignored and never constructed.
                                if(object==null){
                                    object = createNewExtensionPointObject(type, element);
                                    idToObjectMap.put(id, object);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans the template's core facet sets and matches on facet id alone, returning true at the
     * first hit. Example: template "t" with sets {s1} where s1 holds a facet with id "f" gives
     * true for any facet whose id is "f". The null check makes it answer false if called before
     * init creates the map.
     */
    boolean isFacetInProjectTemplateCoreFacetSet(String templateId, FacetRangeDefinition facet)
    {
        if(this.projectTemplateIdToCoreFacetSetIdsMap!=null){
            Set<String> allTemplateModelIds = this.projectTemplateIdToCoreFacetSetIdsMap.get(templateId);
            if(allTemplateModelIds!=null){
                for(String programmingModelId : allTemplateModelIds){
                    // An id with no registered core facet set is skipped rather than failing.
                    ICoreFacetSet programmingModel = idToCoreFacetSetMap.get(programmingModelId);
                    if(programmingModel!=null){
                        Set<IFacetRange> modelFacets = programmingModel.getFacets();
                        for(IFacetRange modelFacet : modelFacets){

                            if(modelFacet.getId().equals(facet.getId())){

                                // Tracing
                                tracer.trace(Tracer.TraceType.GLOBAL_EXTENSION_POINT, facet.getId() + " facet is in " + templateId + " project template");
                                return true;

                            }
                        }
                    }
                }
            }
        }
        // Tracing
        tracer.trace(Tracer.TraceType.GLOBAL_EXTENSION_POINT, facet.getId() + " facet is not in " + templateId + " project template");
        return false;
    }

    /**
     * Collects invalid ids first and removes them afterwards, because removing while iterating
     * values() would throw ConcurrentModificationException. Each invalid id is removed from every
     * wizard's set, and wizards left with none are dropped. Example: wizard "w" with {a, b} and
     * "a" invalid keeps {b}; if "b" is invalid too, "w" loses its entry.
     */
    private void pruneInvalidConfigurations()
    {
        HashSet<String> invalidIds = new HashSet<String>();
        for(IConfigurationDelegate cdi : idToConfigurationDelegateMap.values()){
            // The cast holds because both configuration kinds were built as
            // ConfigurationDelegateDefinition.
            ConfigurationDelegateDefinition cd = (ConfigurationDelegateDefinition)cdi;
            if(!cd.isValid()){
                invalidIds.add(cd.getId());
            }
        }

        for(String id : invalidIds){
            idToConfigurationDelegateMap.remove(id);

            // Empty wizard sets are removed after the key loop, again to avoid changing the map
            // while iterating it.
            Set<String> emptyWizardSets = new HashSet<String>();
            for(String wizardId : wizardIdToConfigurationDelegateIdsMap.keySet()){
                Set<String> ids = wizardIdToConfigurationDelegateIdsMap.get(wizardId);
                ids.remove(id);
                if(ids.isEmpty()){
                    emptyWizardSets.add(wizardId);
                }
            }
            for(String wizardId : emptyWizardSets){
                wizardIdToConfigurationDelegateIdsMap.remove(wizardId);
            }
        }
    }

    /**
     * A core facet set is invalid when isValid fails or when not all of its facets are defined;
     * each invalid id is removed from the id map, from every wizard's set and from every
     * template's set, and keys left with empty sets are dropped.
     */
    private void pruneInvalidCoreFacetSets()
    {
        HashSet<String> invalidIds = new HashSet<String>();
        for(ICoreFacetSet pmi : idToCoreFacetSetMap.values()){

            // The empty set is skipped because it is not a CoreFacetSetDefinition and the cast
            // below would throw ClassCastException; it is also the fallback every template
            // received.
            if(ICoreFacetSet.EMPTY_CORE_FACETS_ID.equals(pmi.getId())){
                // Never remove the empty core facet set
                continue;
            }

            CoreFacetSetDefinition pm = (CoreFacetSetDefinition)pmi;
            if(!pm.isValid() || !pm.areAllFacetsDefined()){
                invalidIds.add(pm.getId());
            }
        }

        for(String id : invalidIds){
            idToCoreFacetSetMap.remove(id);

            {
                Set<String> emptyWizardSets = new HashSet<String>();
                for(String wizardId : wizardIdToCoreFacetSetIdsMap.keySet()){
                    Set<String> ids = wizardIdToCoreFacetSetIdsMap.get(wizardId);
                    ids.remove(id);
                    if(ids.isEmpty()){
                        emptyWizardSets.add(wizardId);
                    }
                }
                for(String wizardId : emptyWizardSets){
                    wizardIdToCoreFacetSetIdsMap.remove(wizardId);
                }
            }

            {
                Set<String> emptyTemplateSets = new HashSet<String>();
                for(String templateId : projectTemplateIdToCoreFacetSetIdsMap.keySet()){
                    Set<String> ids = projectTemplateIdToCoreFacetSetIdsMap.get(templateId);
                    ids.remove(id);
                    if(ids.isEmpty()){
                        // Unlike the earlier association step, a template emptied here is not
                        // given the empty core facet set; its entry simply disappears.
                        emptyTemplateSets.add(templateId);
                    }
                }
                for(String templateId : emptyTemplateSets){
                    projectTemplateIdToCoreFacetSetIdsMap.remove(templateId);
                }
            }
        }
    }

    /**
     * Removes each invalid template from the id map and from every wizard's set, dropping wizards
     * left with none, and deletes the template's core facet set entry outright.
     */
    private void pruneInvalidProjectTemplates()
    {
        Set<String> invalidIds = new HashSet<String>();
        for(IProjectTemplate pti : idToProjectTemplateMap.values()){
            ProjectTemplateDefinition pt = (ProjectTemplateDefinition)pti;
            if(!pt.isValid()){
                invalidIds.add(pt.getId());
            }
        }

        for(String id : invalidIds){

            // Remove the template id from the id-template map
            idToProjectTemplateMap.remove(id);

            // Remove the template id from the wizard-to-template map
            {
                // Wizards left with no templates are collected and removed after the loop to avoid
                // ConcurrentModificationException.
                Set<String> emptyWizardSets = new HashSet<String>();
                for(String wizardId : wizardIdToProjectTemplateIdsMap.keySet()){
                    Set<String> ids = wizardIdToProjectTemplateIdsMap.get(wizardId);

                    ids.remove(id);
                    if(ids.isEmpty()){
                        emptyWizardSets.add(wizardId);
                    }
                }
                for(String wizardId : emptyWizardSets){
                    wizardIdToProjectTemplateIdsMap.remove(wizardId);
                }
            }

            {
                // Remove the template id from the template-to-core facets map
                projectTemplateIdToCoreFacetSetIdsMap.remove(id);
            }
        }
    }

    
    /**
     * Represent how which data structure Global Extension Point manager
     * has to use, update, initialize.
     */
    private static enum ExtensionPointObjectType
    {
        // Represents a  core facet set
        CORE_FACET_SET,

        // Represents a configuration delegate that was explicitly added
        CUSTOM_CONFIGURATION,

        // Represents a project template
        PROJECT_TEMPLATE,

        // Represents a configuration (delegate) defined by a
        // wizardPageConfiguration element
        WIZARD_PAGE_CONFIGURATION;
    }
}
