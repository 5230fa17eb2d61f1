package com.ibm.faceted.project.wizard.core.management.extensionpts;

/**
 * A configuration (a page of the wizard) contributed through the configurationDelegate point.
 */
public interface IConfigurationDelegate extends IExtensionPointObject
{
    public boolean isHidden();
}
