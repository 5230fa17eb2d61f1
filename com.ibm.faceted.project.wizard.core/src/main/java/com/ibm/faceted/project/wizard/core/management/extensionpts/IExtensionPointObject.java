package com.ibm.faceted.project.wizard.core.management.extensionpts;

/**
 * An object that a plug-in contributes through one of the wizard extension points.
 */
public interface IExtensionPointObject
{
    public String getId();

    public String getContributingPluginId();

    public String getExtensionPointId();
}
