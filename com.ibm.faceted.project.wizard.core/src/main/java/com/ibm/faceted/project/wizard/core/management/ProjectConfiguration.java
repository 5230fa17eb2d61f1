/*
 * Holds the state of one wizard's new project: the chosen facet versions, the facets that may not
 * be removed, the runtime, and a default runtime per core facet set. setProjectFacetVersions
 * stores the template and core facet set, which getUserAddedFacets relies on. The add, change and
 * remove methods validate through the runtime and the facet framework before changing the set.
 * Three dirty flags record whether the versions, the fixed facets and the runtime changed since
 * the last clean().
 */
package com.ibm.faceted.project.wizard.core.management;

import com.ibm.faceted.project.wizard.core.management.extensionpts.ICoreFacetSet;
import com.ibm.faceted.project.wizard.core.management.extensionpts.IProjectTemplate;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;

/**
 * The facet versions, fixed facets and runtime of one wizard's new project. Each setter marks
 * what it changed as dirty until clean() is called.
 */
public class ProjectConfiguration
{
    /**
     * Source plugin id of every error status built by error().
     */
    private static final String PLUGIN_ID = "com.ibm.faceted.project.wizard.core";

    /**
     * addFacetVersion and changeFacetVersion keep one version per facet: add refuses a facet
     * already present, and change removes the old version first.
     */
    private Set<IProjectFacetVersion> projectFacetVersions = new HashSet<IProjectFacetVersion>();
    private Set<IProjectFacet> fixedFacets = new HashSet<IProjectFacet>();
    private IRuntime runtime;
    /**
     * Kept per core facet set, apart from the current runtime, and sets no dirty flag.
     */
    private final Map<ICoreFacetSet, IRuntime> defaultRuntimes = new HashMap<ICoreFacetSet, IRuntime>();
    /**
     * Set only by setProjectFacetVersions. While both this and coreFacetSet are null,
     * getUserAddedFacets treats every facet as user-added.
     */
    private IProjectTemplate projectTemplate;
    private ICoreFacetSet coreFacetSet;
    private boolean projectFacetVersionsDirty;
    private boolean fixedFacetsDirty;
    private boolean runtimeDirty;

    public IRuntime getDefaultRuntime(ICoreFacetSet coreFacetSet)
    {
        return this.defaultRuntimes.get(coreFacetSet);
    }

    public void setDefaultRuntime(ICoreFacetSet coreFacetSet, IRuntime runtime)
    {
        this.defaultRuntimes.put(coreFacetSet, runtime);
    }

    public boolean isProjectFacetVersionsDirty()
    {
        return this.projectFacetVersionsDirty;
    }

    public boolean isFixedFacetsDirty()
    {
        return this.fixedFacetsDirty;
    }

    public boolean isRuntimeDirty()
    {
        return this.runtimeDirty;
    }

    public boolean isDirty()
    {
        // True when any of the three parts changed since the last clean().
        return this.projectFacetVersionsDirty || this.fixedFacetsDirty || this.runtimeDirty;
    }

    public void clean()
    {
        this.projectFacetVersionsDirty = false;
        this.fixedFacetsDirty = false;
        this.runtimeDirty = false;
    }

    /**
     * Replaces the facet versions; the facets of the template and the core facet set become the
     * fixed facets.
     */
    public void setProjectFacetVersions(Set<IProjectFacetVersion> projectFacetVersions, IProjectTemplate projectTemplate, ICoreFacetSet coreFacetSet)
    {
        // The given set is copied, so later changes to the caller's set do not reach this
        // configuration.
        this.projectFacetVersions = new HashSet<IProjectFacetVersion>(projectFacetVersions);
        this.projectTemplate = projectTemplate;
        this.coreFacetSet = coreFacetSet;
        this.projectFacetVersionsDirty = true;
        // Fixed facets are recomputed from the same template and core facet set, which also sets
        // fixedFacetsDirty, so one call marks two flags.
        setFixedFacets(FacetSetUtil.buildRequiredFacets(projectTemplate, coreFacetSet));
    }

    public void setFixedFacets(Set<IProjectFacet> fixedFacets)
    {
        this.fixedFacets = new HashSet<IProjectFacet>(fixedFacets);
        this.fixedFacetsDirty = true;
    }

    public void setRuntime(IRuntime runtime)
    {
        this.runtime = runtime;
        // Marked dirty even when the same runtime is set again.
        this.runtimeDirty = true;
    }

    public Set<IProjectFacetVersion> getProjectFacetVersions()
    {
        // Returns the live set, so changes made through it skip validation and the dirty flag.
        return this.projectFacetVersions;
    }

    public Set<IProjectFacet> getFixedProjectFacets()
    {
        return this.fixedFacets;
    }

    public IRuntime getRuntime()
    {
        return this.runtime;
    }

    /**
     * @return the facet versions whose facet comes from neither the template nor the core facet set
     */
    public Set<IProjectFacetVersion> getUserAddedFacets()
    {
        // Recomputed from the stored template and core facet set on each call. For example, with
        // required facets {java} and versions {java 1.8, web 3.0}, only web 3.0 is returned.
        Set<IProjectFacet> requiredFacets = FacetSetUtil.buildRequiredFacets(this.projectTemplate, this.coreFacetSet);
        Set<IProjectFacetVersion> result = new HashSet<IProjectFacetVersion>();
        for(IProjectFacetVersion version : this.projectFacetVersions){
            if(!requiredFacets.contains(version.getProjectFacet())){
                result.add(version);
            }
        }
        return result;
    }

    public boolean hasFacet(String facetId)
    {
        return getProjectFacetVersion(facetId) != null;
    }

    public boolean hasFacetVersion(IProjectFacetVersion facetVersion)
    {
        return this.projectFacetVersions.contains(facetVersion);
    }

    /**
     * @return the facet of the configuration with the given id, or null
     */
    public IProjectFacet getProjectFacetById(String facetId)
    {
        IProjectFacetVersion version = getProjectFacetVersion(facetId);
        return version != null ? version.getProjectFacet() : null;
    }

    private IProjectFacetVersion getProjectFacetVersion(String facetId)
    {
        // Linear scan by facet id; null when no version of that facet is present.
        for(IProjectFacetVersion version : this.projectFacetVersions){
            if(version.getProjectFacet().getId().equals(facetId)){
                return version;
            }
        }
        return null;
    }

    public IStatus validateAddFacetVersion(IProjectFacetVersion facetVersion)
    {
        // Adding is refused when any version of the facet is present, even the same one; a version
        // change is the way to switch versions.
        if(hasFacet(facetVersion.getProjectFacet().getId())){
            return error("The facet " + facetVersion.getProjectFacet().getId() + " is already in the project.");
        }
        return check(facetVersion, IFacetedProject.Action.Type.INSTALL);
    }

    public IStatus validateChangeFacetVersion(IProjectFacetVersion facetVersion)
    {
        // A version change needs some version of the facet to be present already.
        if(!hasFacet(facetVersion.getProjectFacet().getId())){
            return error("The facet " + facetVersion.getProjectFacet().getId() + " is not in the project.");
        }
        return check(facetVersion, IFacetedProject.Action.Type.VERSION_CHANGE);
    }

    public IStatus validateRemoveFacet(String facetId)
    {
        IProjectFacetVersion version = getProjectFacetVersion(facetId);
        if(version == null){
            return error("The facet " + facetId + " is not in the project.");
        }
        // Fixed facets come from the template and core facet set and are refused here, even when
        // the framework would allow the uninstall.
        if(this.fixedFacets.contains(version.getProjectFacet())){
            return error("The facet " + facetId + " is fixed.");
        }
        // The framework checks a single uninstall action against the current versions.
        return ProjectFacetsManager.check(this.projectFacetVersions, Collections.singleton(new IFacetedProject.Action(IFacetedProject.Action.Type.UNINSTALL, version, null)));
    }

    /**
     * Checks the action against the runtime and the facet framework.
     */
    private IStatus check(IProjectFacetVersion facetVersion, IFacetedProject.Action.Type type)
    {
        // A null runtime skips the runtime test, leaving only the framework check against the
        // current versions.
        if(this.runtime != null && !this.runtime.supports(facetVersion)){
            return error("The runtime " + this.runtime.getName() + " does not support " + facetVersion.getProjectFacet().getId() + " " + facetVersion.getVersionString() + ".");
        }
        return ProjectFacetsManager.check(this.projectFacetVersions, Collections.singleton(new IFacetedProject.Action(type, facetVersion, null)));
    }

    public IStatus addFacetVersion(IProjectFacetVersion facetVersion, IProjectTemplate projectTemplate, ICoreFacetSet coreFacetSet)
    {
        // The range test runs only when the basic validation did not fail, so the first error is
        // the one returned.
        IStatus status = validateInRange(validateAddFacetVersion(facetVersion), facetVersion, projectTemplate, coreFacetSet);
        // Warnings and infos still apply the change; only ERROR blocks it.
        if(status.getSeverity() != IStatus.ERROR){
            this.projectFacetVersions.add(facetVersion);
            this.projectFacetVersionsDirty = true;
        }
        return status;
    }

    public IStatus changeFacetVersion(IProjectFacetVersion facetVersion, IProjectTemplate projectTemplate, ICoreFacetSet coreFacetSet)
    {
        IStatus status = validateInRange(validateChangeFacetVersion(facetVersion), facetVersion, projectTemplate, coreFacetSet);
        if(status.getSeverity() != IStatus.ERROR){
            // The old version of the facet leaves before the new one is added, so the set keeps
            // one version per facet.
            this.projectFacetVersions.remove(getProjectFacetVersion(facetVersion.getProjectFacet().getId()));
            this.projectFacetVersions.add(facetVersion);
            this.projectFacetVersionsDirty = true;
        }
        return status;
    }

    public IStatus removeFacet(String facetId)
    {
        // Removal does no range check, because the version is leaving the project.
        IStatus status = validateRemoveFacet(facetId);
        if(status.getSeverity() != IStatus.ERROR){
            this.projectFacetVersions.remove(getProjectFacetVersion(facetId));
            this.projectFacetVersionsDirty = true;
        }
        return status;
    }

    /**
     * @return an ERROR when the template or the core facet set gives the facet a range without
     *         the version, else the given status
     */
    private IStatus validateInRange(IStatus status, IProjectFacetVersion facetVersion, IProjectTemplate projectTemplate, ICoreFacetSet coreFacetSet)
    {
        // Merged range of this facet. A facet that neither the template nor the core facet set
        // names has no entry and passes.
        Set<IProjectFacetVersion> range = FacetSetUtil.mergeOfTemplateAndCoreFacetSet(projectTemplate, coreFacetSet).get(facetVersion.getProjectFacet());
        // For example, a template range {2.4, 2.5} and a core range {2.5, 3.0} merge to {2.5}, so
        // version 3.0 is refused.
        if(status.getSeverity() != IStatus.ERROR && range != null && !range.contains(facetVersion)){
            return error("The version " + facetVersion.getVersionString() + " of " + facetVersion.getProjectFacet().getId() + " is outside the range of the project template.");
        }
        return status;
    }

    private static IStatus error(String message)
    {
        return new Status(IStatus.ERROR, PLUGIN_ID, message);
    }
}
