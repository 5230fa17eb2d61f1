/*
 * Represents a projectTemplate element whose facet presets stay empty until initializeFacetPresets
 * is called. That call asks the owning global manager whether each facet already belongs to one of
 * the template's core facet sets, so the manager must know those sets first. It also records why
 * the template was invalidated, alongside the inherited validity flag.
 */
package com.ibm.faceted.project.wizard.core.internal.management.extensionpts;

import com.ibm.faceted.project.wizard.core.management.extensionpts.IFacetRange;
import com.ibm.faceted.project.wizard.core.management.extensionpts.IProjectTemplate;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A projectTemplate element with its optional delegate and its facet children.
 */
public class ProjectTemplateDefinition extends ExtensionPointDefinition implements IProjectTemplate
{
    /**
     * Owning manager, consulted when the presets are built.
     */
    private final GlobalExtensionPointManager manager;
    private final Set<IFacetRange> facetPresets = new HashSet<IFacetRange>();
    /**
     * Null until invalidate(String) is called; the inherited no-argument invalidate leaves it
     * null.
     */
    private String invalidReason;

    public ProjectTemplateDefinition(GlobalExtensionPointManager manager, IConfigurationElement element)
    {
        super(element);
        this.manager = manager;
    }

    @Override
    public String getDescription()
    {
        return getConfigurationElement().getAttribute("description");
    }

    @Override
    public Set<IFacetRange> getTemplateFacetPresets()
    {
        return this.facetPresets;
    }

    /**
     * Makes the template's facets its presets, leaving out those that one of its core facet sets
     * already holds.
     */
    void initializeFacetPresets()
    {
        // Clearing first lets the presets be rebuilt any number of times without keeping ranges
        // from an earlier call.
        this.facetPresets.clear();
        for(IConfigurationElement facetElement : getConfigurationElement().getChildren("facet")){
            FacetRangeDefinition facet = new FacetRangeDefinition(facetElement);
            // A facet that a core facet set of this template already holds is skipped, so the
            // presets carry only the template's extra facets; the check goes to the manager by
            // template id.
            if(!this.manager.isFacetInProjectTemplateCoreFacetSet(getId(), facet)){
                this.facetPresets.add(facet);
            }
        }
    }

    public void invalidate(String reason)
    {
        // The reason is stored before the inherited flag is cleared.
        this.invalidReason = reason;
        invalidate();
    }

    public String getInvalidReason()
    {
        return this.invalidReason;
    }

    @Override
    public String toString()
    {
        return getDescription();
    }
}
