/*
 * Stand-in for the slick UI library's control provider, which no registry serves: a provider
 * of the control of one wizard page.
 */
package com.ibm.etools.slickui;

import org.eclipse.swt.widgets.Composite;

public abstract class SlickControlProvider {

	public abstract Composite getContents(Composite parent);

	public void dispose() {
	}
}
