package com.ibm.faceted.project.wizard.contributions.configurations;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The delegate of a wizardPageConfiguration that names no class: a plain composite.
 */
public class DefaultDataModelBasedWizardPageConfigurationDelegate extends AbstractTemplateConfigurationDelegate {

	@Override
	public Composite getContent(Composite parent) {
		return new Composite(parent, SWT.NONE);
	}
}
