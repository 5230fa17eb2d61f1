/*
 * Wraps one configuration delegate as a slick control provider. The delegate builds its UI
 * composite lazily on the first getContents call, and the result is cached. If there is no
 * delegate, or its content creation throws, a fatal-error flag is set, which permanently hides the
 * provider in shouldShow. Visibility also needs the definition not to be hidden and the delegate's
 * own shouldShow to agree. dispose releases the composite and drops the delegate and logger
 * references.
 */
package com.ibm.faceted.project.wizard.contributions.configurations.ui.slickui;

import com.ibm.etools.slickui.SlickControlProvider;
import com.ibm.faceted.project.wizard.contributions.configurations.AbstractTemplateConfigurationDelegate;
import com.ibm.faceted.project.wizard.core.management.extensionpts.IConfigurationDelegate;
import com.ibm.faceted.project.wizard.core.serviceability.Logger;
import com.ibm.faceted.project.wizard.core.serviceability.ServiceablilityUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;

public class WizardPageSlickControlProvider extends SlickControlProvider {

	/**
	 * May be null, in which case getContents reports a fatal error and shouldShow returns false.
	 */
	private AbstractTemplateConfigurationDelegate configurationDelegate = null;
	private final IConfigurationDelegate configurationDelegateDefinition;
	private Composite contents = null;
	/**
	 * Once set, nothing clears it, so one failed creation keeps the page hidden for the life of
	 * this provider.
	 */
	private boolean fatalError = false;
	private Logger logger = ServiceablilityUtil.getServiceabilityManager().getLogger();

	public WizardPageSlickControlProvider(IConfigurationDelegate configurationDelegateDefinition,
			AbstractTemplateConfigurationDelegate configurationDelegate) {
		super();
		this.configurationDelegateDefinition = configurationDelegateDefinition;
		this.configurationDelegate = configurationDelegate;
	}

	@Override
	public void dispose() {
		if (contents != null) {
			contents.dispose();
			contents = null;
		}

		// After dispose, a later getContents call with no cached composite finds no delegate and
		// sets the fatal-error flag.
		configurationDelegate = null;
		logger = null;

		super.dispose();
	}

	public Composite getContents(Composite parent) {
		// Built once; later calls return the first composite even for a different parent. If
		// creation failed, contents stays null, so the next call tries and logs again.
		if (contents == null) {
			if (configurationDelegate != null) {
				try {
					contents = configurationDelegate.getContent(parent);
				} catch (Exception e) {
					String message = "Failed to create configuration delegate\n\n"; //$NON-NLS-1$
					message += "Responsible plug-in:  " + configurationDelegate.getConfigurationElement().getNamespaceIdentifier() + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
					message += "Responsible class:  " + configurationDelegate.getClass().getCanonicalName() + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
					logger.logContributorError(configurationDelegate.getExtensionPointId(),
							configurationDelegate.getConfigurationElement(), message, e);
					fatalError = true;
				}
			} else {
				fatalError = true;
			}
		}
		return contents;
	}

	public IStatus getValidationState() {
		return configurationDelegate.getValidationState();
	}

	public boolean hasFatalError() {
		return fatalError;
	}

	public boolean shouldShow(Object model) {
		// The null check must come before the delegate's shouldShow call; short-circuit evaluation
		// keeps a null delegate from being dereferenced.
		return !this.configurationDelegateDefinition.isHidden() && (configurationDelegate != null)
				&& configurationDelegate.shouldShow(model) && !fatalError;
	}
}
