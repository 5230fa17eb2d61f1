/*
 * Stand-in for the project-creation data model properties of the component core plug-in: the
 * served build predates FACETED_PROJECT_WORKING_COPY. Holds the constants the wizard reads.
 */
package org.eclipse.wst.common.componentcore.datamodel.properties;

import java.util.Map;

public interface IFacetProjectCreationDataModelProperties {

	String FACETED_PROJECT_WORKING_COPY = "IFacetProjectCreationDataModelProperties.FACETED_PROJECT_WORKING_COPY"; //$NON-NLS-1$

	String FACET_DM_MAP = "IFacetProjectCreationDataModelProperties.FACET_DM_MAP"; //$NON-NLS-1$

	String FACET_RUNTIME = "IFacetProjectCreationDataModelProperties.FACET_RUNTIME"; //$NON-NLS-1$

	/** The facet id to facet data model map of a new project. */
	interface FacetDataModelMap extends Map<String, Object> {
	}
}
