/*
 * Answers the contribution queries of one wizard id by asking the global extension point manager
 * for ids and then resolving each id to its object. Every set-returning method builds a new
 * HashSet, so callers may change the result without touching global state. An unknown wizard or
 * missing entries give empty sets.
 */
package com.ibm.faceted.project.wizard.core.internal.management.extensionpts;

import com.ibm.faceted.project.wizard.core.management.IExtensionPointManager;
import com.ibm.faceted.project.wizard.core.management.extensionpts.IConfigurationDelegate;
import com.ibm.faceted.project.wizard.core.management.extensionpts.ICoreFacetSet;
import com.ibm.faceted.project.wizard.core.management.extensionpts.IProjectTemplate;
import com.ibm.faceted.project.wizard.core.management.extensionpts.ITemplateCategory;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Hands on the lookups of the global extension point manager for one wizard.
 */
public class WizardLevelExtensionPointManager implements IExtensionPointManager
{
    private final String wizardId;
    /**
     * Taken from the singleton when this object is built, so all wizard-level managers read the
     * same global data.
     */
    private final GlobalExtensionPointManager globalManager = GlobalExtensionPointManager.getInstance();

    public WizardLevelExtensionPointManager(String wizardId)
    {
        this.wizardId = wizardId;
    }

    @Override
    public Set<ICoreFacetSet> getCoreFacetSets()
    {
        return lookup(globalManager.getCoreFacetSetIdsForWizard(wizardId), globalManager::getCoreFacetSetById);
    }

    @Override
    public Set<ICoreFacetSet> getCoreFacetSetsForTemplate(IProjectTemplate projectTemplate)
    {
        // Only the template's id is passed on, so any template object with the same id gives the
        // same result.
        return lookup(globalManager.getCoreFacetSetIdsForProjectTemplateId(projectTemplate.getId()), globalManager::getCoreFacetSetById);
    }

    @Override
    public Set<IProjectTemplate> getProjectTemplates()
    {
        return lookup(globalManager.getProjectTemplateIdsForWizard(wizardId), globalManager::getProjectTemplateById);
    }

    @Override
    public Set<IConfigurationDelegate> getConfigurations()
    {
        return lookup(globalManager.getConfigurationIdsForWizard(wizardId), globalManager::getConfigurationById);
    }

    @Override
    public IConfigurationDelegate getDefaultConfiguration(IProjectTemplate projectTemplate, ICoreFacetSet coreFacetSet)
    {
        String id = globalManager.getDefaultConfiguration(projectTemplate.getId(), coreFacetSet.getId());
        // A template and core facet set pair with no default configuration id gives null.
        return id != null ? globalManager.getConfigurationById(id) : null;
    }

    @Override
    public Set<ITemplateCategory> getTemplateCategories()
    {
        Map<String, ITemplateCategory> categories = globalManager.getTemplateCategoryIdMapForWizard(wizardId);
        // Copies the map values into a new set; a null map for a wizard without categories gives
        // an empty set.
        return categories != null ? new HashSet<ITemplateCategory>(categories.values()) : new HashSet<ITemplateCategory>();
    }

    /**
     * Resolves each id with byId and drops ids that resolve to null; for example ids {a, b} with
     * only a known give a one-element set, and a null id set gives an empty one.
     */
    private static <T> Set<T> lookup(Set<String> ids, Function<String, T> byId)
    {
        Set<T> result = new HashSet<T>();
        if(ids != null){
            for(String id : ids){
                T object = byId.apply(id);
                if(object != null){
                    result.add(object);
                }
            }
        }
        return result;
    }
}
