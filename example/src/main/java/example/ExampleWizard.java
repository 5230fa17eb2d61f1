/*
 * Starts the plug-in host, then opens the faceted project wizard "example.wizard" in a modal
 * dialog. It also supplies a configuration page that lists the new project's facets and primary
 * runtime, and a facet action that does nothing. The page keeps its list widget in a field, and
 * the list is refilled from the wizard's data model each time shouldShow is asked.
 */
package example;

import com.ibm.faceted.project.wizard.contributions.configurations.AbstractTemplateConfigurationDelegate;
import com.ibm.faceted.project.wizard.ui.FacetedProjectWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Opens the wizard of the example's contributions as the IDE's New wizard action would.
 */
public class ExampleWizard {

	public static void main(String[] args) throws Exception {
		// Starts the framework and its bundles once per JVM, before any wizard object is created.
		stubs.Host.start();
		Display display = Display.getDefault();
		WizardDialog dialog = new WizardDialog(null, new FacetedProjectWizard("example.wizard")); //$NON-NLS-1$
		// With blocking on, open returns only after the user closes the dialog, so dispose and
		// exit run after the wizard ends.
		dialog.setBlockOnOpen(true);
		dialog.open();
		display.dispose();
		// Ends the JVM even though the started framework is never stopped.
		System.exit(0);
	}

	/**
	 * The configuration page of the example: the facets and runtime of the new project.
	 */
	public static class FacetsDelegate extends AbstractTemplateConfigurationDelegate {

		/**
		 * Null until getContent runs; shouldShow checks this before refilling the list.
		 */
		private List facets;

		@Override
		public Composite getContent(Composite parent) {
			Composite contents = new Composite(parent, SWT.NONE);
			contents.setLayout(new GridLayout());
			new Label(contents, SWT.NONE).setText("Facets of the new project:"); //$NON-NLS-1$
			facets = new List(contents, SWT.BORDER);
			return contents;
		}

		@Override
		public boolean shouldShow(Object model) {
			// The model must be an IDataModel; any other object makes this cast throw.
			IFacetedProjectWorkingCopy workingCopy = (IFacetedProjectWorkingCopy) ((IDataModel) model)
					.getProperty(IFacetProjectCreationDataModelProperties.FACETED_PROJECT_WORKING_COPY);
			// If the content has not been built or has been disposed, the list is left alone, but
			// the page is still shown.
			if (facets != null && !facets.isDisposed()) {
				// Clearing first keeps repeated calls from duplicating entries. For example, a
				// facet labelled "Web" at version "3.0" becomes the entry "Web 3.0".
				facets.removeAll();
				for (IProjectFacetVersion version : workingCopy.getProjectFacets()) {
					facets.add(version.getProjectFacet().getLabel() + " " + version.getVersionString()); //$NON-NLS-1$
				}
				// The runtime entry always comes after every facet entry.
				facets.add("Runtime: " + workingCopy.getPrimaryRuntime().getLocalizedName()); //$NON-NLS-1$
			}
			// Returns true on every call, so the page is never hidden.
			return true;
		}
	}

	/**
	 * The example creates no project, so its facets' actions do nothing.
	 */
	public static class FacetDelegate implements IDelegate {
		@Override
		public void execute(IProject project, IProjectFacetVersion version, Object config, IProgressMonitor monitor) {
		}
	}
}
