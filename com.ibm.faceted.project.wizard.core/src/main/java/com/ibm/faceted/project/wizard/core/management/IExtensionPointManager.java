package com.ibm.faceted.project.wizard.core.management;

import com.ibm.faceted.project.wizard.core.management.extensionpts.IConfigurationDelegate;
import com.ibm.faceted.project.wizard.core.management.extensionpts.ICoreFacetSet;
import com.ibm.faceted.project.wizard.core.management.extensionpts.IProjectTemplate;
import com.ibm.faceted.project.wizard.core.management.extensionpts.ITemplateCategory;

import java.util.Set;

/**
 * The contributions of one wizard. A lookup with no entry gives an empty set.
 */
public interface IExtensionPointManager
{
    public Set<ICoreFacetSet> getCoreFacetSets();

    public Set<ICoreFacetSet> getCoreFacetSetsForTemplate(IProjectTemplate projectTemplate);

    public Set<IProjectTemplate> getProjectTemplates();

    public Set<IConfigurationDelegate> getConfigurations();

    /**
     * @return the default configuration of the template with the core facet set, or null
     */
    public IConfigurationDelegate getDefaultConfiguration(IProjectTemplate projectTemplate, ICoreFacetSet coreFacetSet);

    public Set<ITemplateCategory> getTemplateCategories();
}
