package com.ibm.faceted.project.wizard.core.management.extensionpts;

import java.util.Set;

import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * A facet with the versions that a template or a core facet set allows for it.
 */
public interface IFacetRange
{
    public String getId();

    public IProjectFacet getProjectFacet();

    /**
     * @return the versions that match the range's version expression, every version when it has none
     */
    public Set<IProjectFacetVersion> getVersions();
}
