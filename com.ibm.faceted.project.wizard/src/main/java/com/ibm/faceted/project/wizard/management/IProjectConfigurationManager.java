/*
 * Declares how a wizard edits the project it will create: changing the template, core facet set or
 * runtime, and adding, changing or removing single facet versions. Each of the four
 * IStatus-returning edits has a validate method that takes the same input, so a caller can check
 * an edit before making it. The template, the core facet set and the facet versions can be read
 * back, and the fixed facets are reported apart from the others.
 */
package com.ibm.faceted.project.wizard.management;

import com.ibm.faceted.project.wizard.core.management.extensionpts.ICoreFacetSet;
import com.ibm.faceted.project.wizard.core.management.extensionpts.IProjectTemplate;

import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;

/**
 * Manages the configuration of the project that a faceted project wizard creates: its template,
 * core facet set, facet versions and runtime.
 */
public interface IProjectConfigurationManager {

	public IStatus addFacetVersion(IProjectFacetVersion facetVersion);

	public void applyFacetChangesToWorkingCopy(boolean programmingModelChanged) throws Exception;

	public void changeCoreFacetSet(ICoreFacetSet newModel) throws CoreException;

	public IStatus changeFacetVersion(IProjectFacetVersion facetVersion);

	/**
	 * changeProjectTemplate, changeRuntime, getIncompatibleFacets and validateRuntimeChange all
	 * take the project's facet versions as they stand before the change.
	 */
	public boolean changeProjectTemplate(IProjectTemplate newTemplate, Set<IProjectFacetVersion> oldProjectVersions) throws CoreException;

	public IStatus changeRuntime(IRuntime runtime, Set<IProjectFacetVersion> oldProjectVersions) throws CoreException;

	public ICoreFacetSet getCoreFacetSet();

	public Set<IProjectFacet> getFixedProjectFacets();

	public Set<IProjectFacetVersion> getIncompatibleFacets(IRuntime newRuntime, Set<IProjectFacetVersion> oldFacetVersions);

	public Set<IProjectFacetVersion> getProjectFacetVersions();

	public IProjectTemplate getProjectTemplate();

	public boolean hasFacet(String facetId);

	public boolean hasFacetVersion(IProjectFacetVersion facetVersion);

	public IStatus removeFacet(String facetId);

	/**
	 * Replaces the template's facet versions and fixed facets as a whole; the boolean says whether
	 * the update was made.
	 */
	public boolean updateCurrentProjectTemplateFacets(Set<IProjectFacetVersion> newProjectFacetVersions, Set<IProjectFacet> newFixedProjectFacets) throws Exception;

	public IStatus validateAddFacetVersion(IProjectFacetVersion facetVersion);

	public IStatus validateChangeFacetVersion(IProjectFacetVersion facetVersion);

	public IStatus validateRemoveFacet(String facetId);

	public IStatus validateRuntimeChange(IRuntime runtime, Set<IProjectFacetVersion> oldProjectVersions);
}
