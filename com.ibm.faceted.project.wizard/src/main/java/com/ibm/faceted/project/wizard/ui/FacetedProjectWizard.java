/*
 * Builds one wizard from a wizard id. The constructor creates the wizard-level extension point
 * manager and a faceted project creation data model. It then initialises the
 * ProjectConfigurationManager bound to this wizard and applies its facets to the working copy.
 * addPages turns each contributed configuration into a page, in id order. Page navigation skips
 * configuration pages whose provider hides them, performFinish applies the facet changes once
 * more, and dispose releases the page providers before the configuration manager.
 */
package com.ibm.faceted.project.wizard.ui;

import com.ibm.faceted.project.wizard.contributions.configurations.ui.slickui.WizardPageSlickControlProvider;
import com.ibm.faceted.project.wizard.core.internal.management.extensionpts.WizardLevelExtensionPointManager;
import com.ibm.faceted.project.wizard.core.management.IExtensionPointManager;
import com.ibm.faceted.project.wizard.core.management.extensionpts.IConfigurationDelegate;
import com.ibm.faceted.project.wizard.core.management.extensionpts.ICoreFacetSet;
import com.ibm.faceted.project.wizard.core.management.extensionpts.IExtensionPointObject;
import com.ibm.faceted.project.wizard.core.management.extensionpts.IProjectTemplate;
import com.ibm.faceted.project.wizard.core.serviceability.ServiceablilityUtil;
import com.ibm.faceted.project.wizard.internal.management.ProjectConfigurationManager;
import com.ibm.faceted.project.wizard.internal.management.extensionpts.DelegateUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.common.componentcore.internal.operation.FacetProjectCreationDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.common.project.facet.ui.IFacetWizardPage;

/**
 * The wizard of one wizard id: its pages are the configurations contributed for that id, and its
 * configuration manager keeps the new project's working copy in step with the chosen template.
 */
public class FacetedProjectWizard extends Wizard {

	private final IExtensionPointManager extensionPointManager;
	private final IDataModel dataModel;
	/**
	 * The providers created by addPages, kept so dispose can release them.
	 */
	private final List<WizardPageSlickControlProvider> providers = new ArrayList<WizardPageSlickControlProvider>();

	public FacetedProjectWizard(String wizardId) {
		this.extensionPointManager = new WizardLevelExtensionPointManager(wizardId);
		this.dataModel = DataModelFactory.createDataModel(new FacetProjectCreationDataModelProvider());
		// A failure here is logged and not thrown, so the wizard is still created and its
		// configuration manager stays uninitialised, as happens for a wizard id with no templates.
		try {
			ProjectConfigurationManager manager = ProjectConfigurationManager.getInstance(this);
			manager.init(null, null, new HashMap<ICoreFacetSet, IRuntime>(), null);
			manager.applyFacetChangesToWorkingCopy(true);
		} catch (Exception e) {
			ServiceablilityUtil.getServiceabilityManager().getLogger().logException(e);
		}
	}

	public IDataModel getDataModel() {
		return dataModel;
	}

	public IExtensionPointManager getExtensionPointManager() {
		return extensionPointManager;
	}

	/**
	 * @return the first of the wizard's templates by id, or null when it has none
	 */
	public IProjectTemplate getDefaultProjectTemplate() {
		return first(extensionPointManager.getProjectTemplates());
	}

	/**
	 * @return the first of the template's core facet sets by id, or null when it has none
	 */
	public ICoreFacetSet getDefaultCoreFacetSetForProjectTemplate(IProjectTemplate projectTemplate) {
		return first(extensionPointManager.getCoreFacetSetsForTemplate(projectTemplate));
	}

	private static <T extends IExtensionPointObject> T first(Set<T> objects) {
		// Picks the smallest id rather than the set's first element, because a set's iteration
		// order is not fixed; for tpl.a and tpl.b it gives tpl.a, and an empty set gives null.
		return objects.stream().min(Comparator.comparing(IExtensionPointObject::getId)).orElse(null);
	}

	/**
	 * Adds a page for each configuration of the wizard: its override page when it gives one, else
	 * a page that shows its delegate's contents.
	 */
	@Override
	public void addPages() {
		// Copied into a list so the configurations can be sorted; id order fixes the page order,
		// so cfg.1.page comes before cfg.5.plain.
		List<IConfigurationDelegate> configurations = new ArrayList<IConfigurationDelegate>(extensionPointManager.getConfigurations());
		configurations.sort(Comparator.comparing(IConfigurationDelegate::getId));
		for (IConfigurationDelegate configuration : configurations) {
			// A configuration that gives its own page is added as it is and gets no provider.
			IFacetWizardPage page = DelegateUtil.createConfigurationDelegateOverrideClass(configuration);
			if (page != null) {
				addPage(page);
			} else {
				WizardPageSlickControlProvider provider = new WizardPageSlickControlProvider(configuration,
						DelegateUtil.createConfigurationDelegateClass(configuration));
				providers.add(provider);
				addPage(new ConfigurationPage(configuration.getId(), provider));
			}
		}
	}

	/**
	 * A page that a configuration delegate fills; it is skipped while its provider says it should
	 * not show.
	 */
	private class ConfigurationPage extends WizardPage {

		private final WizardPageSlickControlProvider provider;

		ConfigurationPage(String id, WizardPageSlickControlProvider provider) {
			super(id);
			setTitle(id);
			this.provider = provider;
		}

		@Override
		public void createControl(Composite parent) {
			Composite contents = provider.getContents(parent);
			// When the provider gives no contents, an empty composite stands in, so the page
			// always has a control.
			setControl(contents != null ? contents : new Composite(parent, SWT.NONE));
		}

		boolean isShown() {
			return provider.shouldShow(dataModel);
		}

		@Override
		public boolean isPageComplete() {
			// A hidden page never blocks finishing, and a shown page blocks only on an ERROR
			// status; a WARNING still lets it complete.
			return !isShown() || provider.getValidationState().getSeverity() != IStatus.ERROR;
		}
	}

	private IWizardPage shown(IWizardPage page, UnaryOperator<IWizardPage> step) {
		// Steps in the given direction while the page is a hidden configuration page; a null page
		// or any other kind of page ends the loop. For pages A, hidden B, then C, the page after A
		// is C.
		while (page instanceof ConfigurationPage && !((ConfigurationPage) page).isShown()) {
			page = step.apply(page);
		}
		return page;
	}

	@Override
	public IWizardPage getStartingPage() {
		// Each step uses the plain order of Wizard, so every move goes one page and the loop does
		// the skipping.
		return shown(super.getStartingPage(), super::getNextPage);
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		return shown(super.getNextPage(page), super::getNextPage);
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		return shown(super.getPreviousPage(page), super::getPreviousPage);
	}

	@Override
	public boolean performFinish() {
		try {
			// Returning false tells JFace to keep the wizard open when applying the changes fails.
			ProjectConfigurationManager.getInstance(this).applyFacetChangesToWorkingCopy(false);
			return true;
		} catch (Exception e) {
			ServiceablilityUtil.getServiceabilityManager().getLogger().logException(e);
			return false;
		}
	}

	@Override
	public void dispose() {
		// Providers are released before the configuration manager and before Wizard disposes the
		// pages.
		for (WizardPageSlickControlProvider provider : providers) {
			provider.dispose();
		}
		ProjectConfigurationManager.getInstance(this).dispose();
		super.dispose();
	}
}
