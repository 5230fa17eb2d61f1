package com.ibm.faceted.project.wizard.core.serviceability;

/**
 * Writes trace lines when the core plug-in's "/trace" debug option is on.
 */
public class Tracer
{
    public static enum TraceType
    {
        CONFIGURATION,
        GLOBAL_EXTENSION_POINT;
    }

    public boolean isEnabled()
    {
        return ServiceabilityManager.isOptionSet("/trace");
    }

    public void trace(TraceType type, String message)
    {
        if(isEnabled()){
            System.out.println("[" + type + "] " + message);
        }
    }
}
