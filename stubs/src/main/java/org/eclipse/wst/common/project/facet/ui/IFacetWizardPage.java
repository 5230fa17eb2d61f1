/*
 * Stand-in for the facet UI plug-in's wizard page type, which no registry serves.
 */
package org.eclipse.wst.common.project.facet.ui;

import org.eclipse.jface.wizard.IWizardPage;

public interface IFacetWizardPage extends IWizardPage {
}
