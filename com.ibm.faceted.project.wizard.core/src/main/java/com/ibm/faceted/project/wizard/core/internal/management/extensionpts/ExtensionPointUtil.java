/*
 * Static helpers for the extension point readers: one hands back the serviceability manager, the
 * other fetches every extension of a point from the platform extension registry.
 */
package com.ibm.faceted.project.wizard.core.internal.management.extensionpts;

import com.ibm.faceted.project.wizard.core.serviceability.ServiceabilityManager;
import com.ibm.faceted.project.wizard.core.serviceability.ServiceablilityUtil;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class ExtensionPointUtil
{
    public static ServiceabilityManager getServiceabilityManager()
    {
        return ServiceablilityUtil.getServiceabilityManager();
    }

    /**
     * @return the extensions of the given point, an empty array when the point is not declared
     */
    public static IExtension[] getExtensions(String extensionPointId)
    {
        IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(extensionPointId);
        // An undeclared point yields an empty array rather than null, so callers can loop over the
        // result directly.
        return extensionPoint != null ? extensionPoint.getExtensions() : new IExtension[0];
    }
}
