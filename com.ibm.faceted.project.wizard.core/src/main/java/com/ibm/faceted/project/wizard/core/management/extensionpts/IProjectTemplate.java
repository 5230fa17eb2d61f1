package com.ibm.faceted.project.wizard.core.management.extensionpts;

import java.util.Set;

/**
 * A project template contributed through the projectTemplate point.
 */
public interface IProjectTemplate extends IExtensionPointObject
{
    public String getDescription();

    /**
     * @return the template's facets that none of its core facet sets holds
     */
    public Set<IFacetRange> getTemplateFacetPresets();
}
