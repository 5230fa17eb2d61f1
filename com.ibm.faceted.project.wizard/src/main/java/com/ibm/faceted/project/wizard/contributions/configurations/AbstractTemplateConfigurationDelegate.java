package com.ibm.faceted.project.wizard.contributions.configurations;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Composite;

/**
 * Base class of the delegates that the configurationDelegate extension point contributes: each
 * builds the contents of one wizard page.
 */
public abstract class AbstractTemplateConfigurationDelegate {

	private IConfigurationElement configurationElement;

	/**
	 * Builds the page's contents on the parent.
	 */
	public abstract Composite getContent(Composite parent);

	public IConfigurationElement getConfigurationElement() {
		return configurationElement;
	}

	public void setConfigurationElement(IConfigurationElement configurationElement) {
		this.configurationElement = configurationElement;
	}

	public String getExtensionPointId() {
		return "com.ibm.faceted.project.wizard.core.configurationDelegate"; //$NON-NLS-1$
	}

	/**
	 * @return OK unless a subclass says otherwise; an ERROR keeps the page from completing
	 */
	public IStatus getValidationState() {
		return Status.OK_STATUS;
	}

	/**
	 * @return true unless a subclass hides its page for the given data model
	 */
	public boolean shouldShow(Object model) {
		return true;
	}
}
