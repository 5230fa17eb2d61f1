/*
 * Static factories that turn extension definitions into runtime objects with Eclipse's
 * createExecutableExtension. Each casts its interface argument to the internal definition class
 * and reads the definition's delegate element. It then instantiates the class named by one
 * attribute of that element. On a CoreException it logs a contributor error naming the plug-in and
 * class, invalidates the definition, and returns null. A wizard configuration that names no
 * delegate class gets a default data-model-based delegate instead of a reflective instance.
 */
package com.ibm.faceted.project.wizard.internal.management.extensionpts;

import com.ibm.faceted.project.wizard.contributions.configurations.AbstractTemplateConfigurationDelegate;
import com.ibm.faceted.project.wizard.contributions.configurations.DefaultDataModelBasedWizardPageConfigurationDelegate;
import com.ibm.faceted.project.wizard.contributions.template.AbstractProjectTemplateDelegate;
import com.ibm.faceted.project.wizard.core.internal.management.extensionpts.ConfigurationDelegateDefinition;
import com.ibm.faceted.project.wizard.core.internal.management.extensionpts.ProjectTemplateDefinition;
import com.ibm.faceted.project.wizard.core.management.extensionpts.IConfigurationDelegate;
import com.ibm.faceted.project.wizard.core.management.extensionpts.IProjectTemplate;
import com.ibm.faceted.project.wizard.core.serviceability.Logger;
import com.ibm.faceted.project.wizard.core.serviceability.ServiceablilityUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.wst.common.project.facet.ui.IFacetWizardPage;

public class DelegateUtil {

	/**
	 * Shared by all three factories for contributor error reporting.
	 */
	private static Logger logger = ServiceablilityUtil.getServiceabilityManager().getLogger();

	public static AbstractTemplateConfigurationDelegate createConfigurationDelegateClass(
			IConfigurationDelegate configurationDelegate) {

		// Any argument that is not a ConfigurationDelegateDefinition causes a ClassCastException
		// here.
		ConfigurationDelegateDefinition configurationExtension = (ConfigurationDelegateDefinition) configurationDelegate;
		AbstractTemplateConfigurationDelegate delegate = null;

		// Returned without calling setConfigurationElement, unlike a delegate created from the
		// extension.
		if (configurationExtension.isWizardConfigration() && (configurationExtension.getDelegateClassName() == null)) {
			return new DefaultDataModelBasedWizardPageConfigurationDelegate();
		}

		IConfigurationElement delegateElement = configurationExtension.getDelegateElement();

		// With no delegate element, null is returned without logging or invalidating the
		// definition.
		if (delegateElement != null) {
			try {
				// Only CoreException is caught, so a class of the wrong type surfaces as an
				// uncaught ClassCastException.
				delegate = (AbstractTemplateConfigurationDelegate) delegateElement.createExecutableExtension("class"); //$NON-NLS-1$
				// Gives the delegate its configuration element, which later error messages read to
				// name the responsible plug-in.
				delegate.setConfigurationElement(configurationExtension.getConfigurationElement());
			} catch (CoreException e) {
				String message = "Failed to create configuration delegate\n\n"; //$NON-NLS-1$
				message += "Responsible plug-in:  " + configurationExtension.getConfigurationElement().getNamespaceIdentifier() + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
				message += "Responsible class:  " + configurationExtension.getDelegateClassName() + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
				logger.logContributorError(configurationDelegate, message, e);
				// The definition is marked invalid and delegate stays null, so the caller receives
				// null.
				configurationExtension.invalidate();
			}
		}

		return delegate;
	}

	public static IFacetWizardPage createConfigurationDelegateOverrideClass(IConfigurationDelegate configurationDelegate) {

		ConfigurationDelegateDefinition configurationExtension = (ConfigurationDelegateDefinition) configurationDelegate;
		IFacetWizardPage overridePage = null;

		// With no override class declared, null is returned and no instantiation is attempted.
		if (configurationExtension.hasOverrideWizardClass()) {

			IConfigurationElement delegateElement = configurationExtension.getDelegateElement();

			if (delegateElement != null) {
				try {
					// Reads the wizardOverrideClass attribute of the same delegate element that
					// holds the delegate class.
					overridePage = (IFacetWizardPage) delegateElement.createExecutableExtension("wizardOverrideClass"); //$NON-NLS-1$
				} catch (CoreException e) {
					String message = "Failed to create configuration delegate override wizard class\n\n"; //$NON-NLS-1$
					message += "Responsible plug-in:  " + configurationExtension.getConfigurationElement().getNamespaceIdentifier() + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
					message += "Responsible class:  " + configurationExtension.getOverrideWizardClassName() + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
					logger.logContributorError(configurationDelegate, message, e);
					configurationExtension.invalidate();
				}
			}
		}

		return overridePage;
	}

	public static AbstractProjectTemplateDelegate createProjectTemplateDelegate(IProjectTemplate projectTemplate) {

		ProjectTemplateDefinition projectTemplateDefinition = (ProjectTemplateDefinition) projectTemplate;
		AbstractProjectTemplateDelegate delegate = null;

		IConfigurationElement delegateElement = projectTemplateDefinition.getDelegateElement();

		if (delegateElement != null) {
			try {
				// Unlike configuration delegates, the new template delegate is not given its
				// configuration element here.
				delegate = (AbstractProjectTemplateDelegate) delegateElement.createExecutableExtension("class"); //$NON-NLS-1$
			} catch (CoreException e) {
				String message = "Failed to create project template delegate class\n\n"; //$NON-NLS-1$
				message += "Responsible plug-in:  " + projectTemplateDefinition.getConfigurationElement().getNamespaceIdentifier() + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
				message += "Responsible class:  " + projectTemplateDefinition.getDelegateClassName() + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
				logger.logContributorError(projectTemplate, message, e);
				// This invalidate variant records a reason string along with marking the template
				// definition invalid.
				projectTemplateDefinition.invalidate("Delegate defined by class cannot be created."); //$NON-NLS-1$
			}
		}

		return delegate;
	}
}
