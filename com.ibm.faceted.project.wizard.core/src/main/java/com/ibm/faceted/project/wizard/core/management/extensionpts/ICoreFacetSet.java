package com.ibm.faceted.project.wizard.core.management.extensionpts;

import java.util.Set;

/**
 * A set of facets that a project template builds on, contributed through the coreFacetSet point.
 */
public interface ICoreFacetSet extends IExtensionPointObject
{
    /**
     * The id of the core facet set without facets that every template has when none is associated.
     */
    public static final String EMPTY_CORE_FACETS_ID = "com.ibm.faceted.project.wizard.core.emptyCoreFacetSet";

    public String getDescription();

    public Set<IFacetRange> getFacets();
}
