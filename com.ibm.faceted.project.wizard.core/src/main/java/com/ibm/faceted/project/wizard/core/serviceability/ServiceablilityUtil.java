package com.ibm.faceted.project.wizard.core.serviceability;

/**
 * Hands out the one serviceability manager that the wizard plug-ins share.
 */
public class ServiceablilityUtil
{
    private static final ServiceabilityManager serviceabilityManager = new ServiceabilityManager();

    public static ServiceabilityManager getServiceabilityManager()
    {
        return serviceabilityManager;
    }
}
