/*
 * Holds one facet id and an optional version expression read from a facet element, and resolves
 * them against the facet framework on each call. getProjectFacet looks up the id, getVersions
 * expands the expression to matching versions, and isDefined combines both to tell whether the
 * range names an existing facet with at least one matching version.
 */
package com.ibm.faceted.project.wizard.core.internal.management.extensionpts;

import com.ibm.faceted.project.wizard.core.management.extensionpts.IFacetRange;

import java.util.Collections;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * A facet element: a facet id and an optional version expression of the facet framework.
 */
public class FacetRangeDefinition implements IFacetRange
{
    private final String id;
    private final String versionExpression;

    public FacetRangeDefinition(IConfigurationElement element)
    {
        // Both attributes are read once here; id may be null when the element lacks it.
        this.id = element.getAttribute("id");
        this.versionExpression = element.getAttribute("version");
    }

    @Override
    public String getId()
    {
        return this.id;
    }

    @Override
    public IProjectFacet getProjectFacet()
    {
        return ProjectFacetsManager.getProjectFacet(this.id);
    }

    @Override
    public Set<IProjectFacetVersion> getVersions()
    {
        // No expression, or an empty one, means every version of the facet is in range.
        if(this.versionExpression==null || this.versionExpression.isEmpty()){
            return getProjectFacet().getVersions();
        }
        try{
            return getProjectFacet().getVersions(this.versionExpression);
        }catch(CoreException e){
            // An expression the framework cannot parse is treated as matching no version, which in
            // turn makes isDefined return false.
            return Collections.emptySet();
        }
    }

    /**
     * @return true when the facet is defined and the version expression matches a version
     */
    public boolean isDefined()
    {
        // Order matters: the null test guards the lookups, and getVersions, which calls
        // getProjectFacet, only runs once the id is known to be defined.
        return this.id!=null && ProjectFacetsManager.isProjectFacetDefined(this.id) && !getVersions().isEmpty();
    }
}
