/*
 * Reads a coreFacetSet element into a description and a set of facet ranges. The ranges are built
 * once from the element's facet children in the constructor, and areAllFacetsDefined checks each
 * of them against the facet framework.
 */
package com.ibm.faceted.project.wizard.core.internal.management.extensionpts;

import com.ibm.faceted.project.wizard.core.management.extensionpts.ICoreFacetSet;
import com.ibm.faceted.project.wizard.core.management.extensionpts.IFacetRange;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A coreFacetSet element with its facet children.
 */
public class CoreFacetSetDefinition extends ExtensionPointDefinition implements ICoreFacetSet
{
    private final Set<IFacetRange> facets = new HashSet<IFacetRange>();

    public CoreFacetSetDefinition(IConfigurationElement element)
    {
        super(element);
        // Each facet child becomes its own range object. FacetRangeDefinition keeps identity
        // equality, so repeated facet children are all kept in the set.
        for(IConfigurationElement facetElement : element.getChildren("facet")){
            this.facets.add(new FacetRangeDefinition(facetElement));
        }
    }

    @Override
    public String getDescription()
    {
        return getConfigurationElement().getAttribute("description");
    }

    @Override
    public Set<IFacetRange> getFacets()
    {
        return this.facets;
    }

    public boolean areAllFacetsDefined()
    {
        for(IFacetRange facet : this.facets){
            // The cast holds for the ranges the constructor adds, which are all
            // FacetRangeDefinition objects; a set with no facets gives true.
            if(!((FacetRangeDefinition)facet).isDefined()){
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString()
    {
        // Returns the description attribute, which is null when the element has none.
        return getDescription();
    }
}
