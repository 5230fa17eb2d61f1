/*
 * Stand-in for the component core plug-in's project-creation data model provider, which no
 * registry serves in a build with a working copy: the properties the wizard reads and sets.
 */
package org.eclipse.wst.common.componentcore.internal.operation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.project.facet.core.FacetedProjectFramework;

public class FacetProjectCreationDataModelProvider extends AbstractDataModelProvider implements IFacetProjectCreationDataModelProperties {

	public static final String REQUIRED_FACETS_COLLECTION = "FacetProjectCreationDataModelProvider.REQUIRED_FACETS_COLLECTION"; //$NON-NLS-1$

	private static class FacetDataModelMapImpl extends HashMap<String, Object> implements FacetDataModelMap {
		private static final long serialVersionUID = 1L;
	}

	@Override
	public Set getPropertyNames() {
		Set<String> names = new HashSet<String>(super.getPropertyNames());
		names.addAll(Arrays.asList(FACETED_PROJECT_WORKING_COPY, FACET_DM_MAP, FACET_RUNTIME, REQUIRED_FACETS_COLLECTION));
		return names;
	}

	@Override
	public void init() {
		super.init();
		setProperty(FACETED_PROJECT_WORKING_COPY, FacetedProjectFramework.createNewProject());
		setProperty(FACET_DM_MAP, new FacetDataModelMapImpl());
	}
}
