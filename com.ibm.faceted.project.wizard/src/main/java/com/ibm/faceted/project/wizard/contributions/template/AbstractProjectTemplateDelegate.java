package com.ibm.faceted.project.wizard.contributions.template;

import com.ibm.faceted.project.wizard.ui.FacetedProjectWizard;

/**
 * Base class of the delegates that project templates contribute: told when their template is
 * selected.
 */
public abstract class AbstractProjectTemplateDelegate {

	/**
	 * The wizard whose project the template configures.
	 */
	protected FacetedProjectWizard projectManager;

	public void setProjectManager(FacetedProjectWizard projectManager) {
		this.projectManager = projectManager;
	}

	public abstract void projectTemplateSelected();

	public void dispose() {
		projectManager = null;
	}
}
