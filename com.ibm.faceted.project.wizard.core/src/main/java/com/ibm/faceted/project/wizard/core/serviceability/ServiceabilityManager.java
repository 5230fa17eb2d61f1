package com.ibm.faceted.project.wizard.core.serviceability;

import org.eclipse.core.runtime.Platform;

/**
 * Holds the tracer, the logger and the debugger of the wizard plug-ins. Tracing and debug output
 * are switched on by the core plug-in's debug options "/trace" and "/debug".
 */
public class ServiceabilityManager
{
    static final String PLUGIN_ID = "com.ibm.faceted.project.wizard.core";

    private final Tracer tracer = new Tracer();
    private final Logger logger = new Logger();
    private final Debugger debugger = new Debugger();

    public Tracer getTracer()
    {
        return this.tracer;
    }

    public Logger getLogger()
    {
        return this.logger;
    }

    public Debugger getDebugger()
    {
        return this.debugger;
    }

    static boolean isOptionSet(String option)
    {
        return Platform.isRunning() && "true".equalsIgnoreCase(Platform.getDebugOption(PLUGIN_ID + option));
    }
}
