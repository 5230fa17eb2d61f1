/*
 * Picks a version for each required facet in the constructor and keeps the picks in a map. isValid
 * then checks that every facet got one and that installing them all together passes the facet
 * framework. For each facet the default version wins when every non-null runtime supports it,
 * otherwise the newest allowed version they all support. A facet with no such version is left out
 * of the map, which later makes isValid false.
 */
package com.ibm.faceted.project.wizard.core.management;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;

/**
 * Picks one version for every required facet that all the given runtimes support: the default
 * version when they do, else the newest allowed version they do. Null runtimes mean no runtime.
 */
public class FacetCompatiblityCalculator
{
    private final Set<IProjectFacet> requiredFacets;
    /**
     * At most one version per facet; a facet missing here had no supported version.
     */
    private final Map<IProjectFacet, IProjectFacetVersion> pickedVersions = new HashMap<IProjectFacet, IProjectFacetVersion>();

    public FacetCompatiblityCalculator(Set<IProjectFacet> requiredFacets,
                                       Map<IProjectFacet, Set<IProjectFacetVersion>> allowedVersions,
                                       Map<IProjectFacet, IProjectFacetVersion> defaultVersions,
                                       IRuntime[] runtimes)
    {
        this.requiredFacets = requiredFacets;
        for(IProjectFacet facet : requiredFacets){
            IProjectFacetVersion version = defaultVersions.get(facet);
            // Falls back when there is no default or some runtime rejects it. For example, with
            // default 3.0 unsupported, allowed {2.5, 3.0, 3.1} and a runtime supporting 2.5 and
            // 3.1, the pick is 3.1.
            if(version==null || !supported(version, runtimes)){
                Set<IProjectFacetVersion> supportedVersions = new HashSet<IProjectFacetVersion>();
                Set<IProjectFacetVersion> allowed = allowedVersions.get(facet);
                // A facet with no allowed set leaves supportedVersions empty, so newest gives
                // null.
                if(allowed!=null){
                    for(IProjectFacetVersion candidate : allowed){
                        if(supported(candidate, runtimes)){
                            supportedVersions.add(candidate);
                        }
                    }
                }
                version = FacetSetUtil.newest(supportedVersions);
            }
            // A null pick is not stored, so the facet stays missing and isValid later fails.
            if(version!=null){
                this.pickedVersions.put(facet, version);
            }
        }
    }

    private static boolean supported(IProjectFacetVersion version, IRuntime[] runtimes)
    {
        // A null array, an empty array or null entries impose no restriction.
        if(runtimes!=null){
            for(IRuntime runtime : runtimes){
                if(runtime!=null && !runtime.supports(version)){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @return true when every required facet got a version and installing them together passes
     *         the facet framework's check
     */
    public boolean isValid()
    {
        // Checked first, so the framework check runs only when every required facet has a pick.
        if(!this.pickedVersions.keySet().containsAll(this.requiredFacets)){
            return false;
        }
        Set<IFacetedProject.Action> actions = new HashSet<IFacetedProject.Action>();
        for(IProjectFacetVersion version : this.pickedVersions.values()){
            actions.add(new IFacetedProject.Action(IFacetedProject.Action.Type.INSTALL, version, null));
        }
        // The check starts from an empty project, so the result depends only on the picked
        // versions installed together; warnings still count as valid.
        return ProjectFacetsManager.check(new HashSet<IProjectFacetVersion>(), actions).getSeverity() != IStatus.ERROR;
    }

    /**
     * @return the picked versions, in a new set that the caller may change
     */
    public Set<IProjectFacetVersion> getProjectFacetVersions()
    {
        return new HashSet<IProjectFacetVersion>(this.pickedVersions.values());
    }
}
