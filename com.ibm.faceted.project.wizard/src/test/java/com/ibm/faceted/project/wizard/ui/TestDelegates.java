/*
 * Provides wizard delegates and a page that record each call in static counters, so a caller can
 * check how often templates were selected and disposed and how often pages were built. The
 * counters are shared by every instance and are never reset here. FailingDelegate throws from
 * getContent, so a caller can check how page-building failures are handled.
 */
package com.ibm.faceted.project.wizard.ui;

import com.ibm.faceted.project.wizard.contributions.configurations.AbstractTemplateConfigurationDelegate;
import com.ibm.faceted.project.wizard.contributions.template.AbstractProjectTemplateDelegate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.ui.IFacetWizardPage;

/** The delegates that the test bundle contributes. */
public class TestDelegates {

	/**
	 * Counts only the selections made while projectManager is set. Like the other counters, it
	 * keeps counting across all instances until something outside this class resets it.
	 */
	static int templatesSelected;
	static int templatesDisposed;
	static int pagesBuilt;

	public static class FacetDelegate implements IDelegate {
		@Override
		public void execute(IProject project, IProjectFacetVersion version, Object config, IProgressMonitor monitor) {
		}
	}

	public static class TemplateDelegate extends AbstractProjectTemplateDelegate {
		@Override
		public void projectTemplateSelected() {
			// A selection made before projectManager is set leaves the count unchanged.
			if (projectManager != null) {
				templatesSelected++;
			}
		}

		@Override
		public void dispose() {
			// Counted before super.dispose runs, so the count rises even if the inherited disposal
			// throws.
			templatesDisposed++;
			super.dispose();
		}
	}

	public static class PageDelegate extends AbstractTemplateConfigurationDelegate {
		@Override
		public Composite getContent(Composite parent) {
			// Counted before the widget is created, so a build that fails in the Composite
			// constructor is still counted.
			pagesBuilt++;
			return new Composite(parent, SWT.NONE);
		}
	}

	public static class FailingDelegate extends AbstractTemplateConfigurationDelegate {
		@Override
		public Composite getContent(Composite parent) {
			// Always throws, so any code that calls getContent on this delegate must cope with the
			// failure.
			throw new IllegalStateException("cannot build");
		}
	}

	public static class OverridePage extends WizardPage implements IFacetWizardPage {
		public OverridePage() {
			super("override");
		}

		@Override
		public void createControl(Composite parent) {
			// The page's control is an empty composite with no children.
			setControl(new Composite(parent, SWT.NONE));
		}
	}
}
