/*
 * Wraps a customConfiguration or wizardPageConfiguration element. It tells the two kinds apart by
 * the element name, reads the hidden flag, and takes an optional wizard override class from the
 * first delegate child through the inherited attribute lookup.
 */
package com.ibm.faceted.project.wizard.core.internal.management.extensionpts;

import com.ibm.faceted.project.wizard.core.management.extensionpts.IConfigurationDelegate;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A customConfiguration or wizardPageConfiguration element.
 */
public class ConfigurationDelegateDefinition extends ExtensionPointDefinition implements IConfigurationDelegate
{
    public ConfigurationDelegateDefinition(IConfigurationElement element)
    {
        super(element);
    }

    public boolean isWizardConfigration()
    {
        return "wizardPageConfiguration".equals(getConfigurationElement().getName());
    }

    @Override
    public boolean isHidden()
    {
        // parseBoolean gives false when the hidden attribute is absent or not "true", so a
        // configuration is shown by default.
        return Boolean.parseBoolean(getConfigurationElement().getAttribute("hidden"));
    }

    public boolean hasOverrideWizardClass()
    {
        // An empty wizardOverrideClass attribute counts as absent, because getDelegateAttribute
        // maps empty values to null.
        return getOverrideWizardClassName() != null;
    }

    public String getOverrideWizardClassName()
    {
        return getDelegateAttribute("wizardOverrideClass");
    }
}
