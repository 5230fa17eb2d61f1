package com.ibm.faceted.project.wizard.core.serviceability;

/**
 * Writes debug lines when the core plug-in's "/debug" debug option is on.
 */
public class Debugger
{
    public static enum DebugType
    {
        CONFIGURATION;
    }

    public void debug(DebugType type, String message)
    {
        if(ServiceabilityManager.isOptionSet("/debug")){
            System.out.println("[DEBUG " + type + "] " + message);
        }
    }
}
