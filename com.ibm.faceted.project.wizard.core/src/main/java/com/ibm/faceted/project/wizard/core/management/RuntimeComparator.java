/*
 * Compares facet runtimes by name with String.compareTo, so the order is case-sensitive and
 * upper-case letters sort first.
 */
package com.ibm.faceted.project.wizard.core.management;

import java.util.Comparator;

import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;

/**
 * Orders runtimes by name.
 */
public class RuntimeComparator implements Comparator<IRuntime>
{
    @Override
    public int compare(IRuntime runtime1, IRuntime runtime2)
    {
        return runtime1.getName().compareTo(runtime2.getName());
    }
}
