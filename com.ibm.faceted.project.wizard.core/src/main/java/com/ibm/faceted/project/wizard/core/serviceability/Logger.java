/*
 * Turns errors into ERROR statuses under the core plug-in's id and writes them to the Eclipse log.
 * Both public contributor overloads reduce their input to a contributing plug-in id and an
 * extension point id. That lets the private overload build the message in the same form whichever
 * kind of contribution failed.
 */
package com.ibm.faceted.project.wizard.core.serviceability;

import com.ibm.faceted.project.wizard.core.management.extensionpts.IExtensionPointObject;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Writes to the core plug-in's Eclipse log.
 */
public class Logger
{
    public void logException(Exception exception)
    {
        logError(new Status(IStatus.ERROR, ServiceabilityManager.PLUGIN_ID, exception.getMessage(), exception));
    }

    public void logError(IStatus status)
    {
        Platform.getLog(Logger.class).log(status);
    }

    public void logContributorError(String extensionPointId, IConfigurationElement element, String message, Exception exception)
    {
        logContributorError(element.getContributor().getName(), extensionPointId, message, exception);
    }

    public void logContributorError(IExtensionPointObject definition, String message, Exception exception)
    {
        logContributorError(definition.getContributingPluginId(), definition.getExtensionPointId(), message, exception);
    }

    private void logContributorError(String pluginId, String extensionPointId, String message, Exception exception)
    {
        // For example plug-in a.b, point x.y and message "bad class" give "Contribution of plug-in
        // a.b to the extension point x.y: bad class".
        logError(new Status(IStatus.ERROR, ServiceabilityManager.PLUGIN_ID, "Contribution of plug-in " + pluginId
                + " to the extension point " + extensionPointId + ": " + message, exception));
    }
}
