package com.ibm.faceted.project.wizard.core.internal.management.extensionpts;

/**
 * Marks the readers of the wizard extension points.
 */
public interface IExtensionPointConstants
{
}
