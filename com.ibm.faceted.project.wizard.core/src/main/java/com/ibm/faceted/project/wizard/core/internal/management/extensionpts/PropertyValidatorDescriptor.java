/*
 * Pairs a projectNameValidator element with the id of the wizard it belongs to, and reads the
 * validator's class name from the element's class attribute.
 */
package com.ibm.faceted.project.wizard.core.internal.management.extensionpts;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A projectNameValidator element of a wizardAssociation.
 */
public class PropertyValidatorDescriptor
{
    private final IConfigurationElement element;
    /**
     * Given by the caller, not read from the element.
     */
    private final String wizardId;

    public PropertyValidatorDescriptor(IConfigurationElement element, String wizardId)
    {
        this.element = element;
        this.wizardId = wizardId;
    }

    public String getWizardId()
    {
        return this.wizardId;
    }

    public String getValidatorClassName()
    {
        return this.element.getAttribute("class");
    }
}
