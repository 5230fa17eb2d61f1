/*
 * Holds the project configuration manager's message texts: when the class loads,
 * NLS.initializeMessages fills each public static String field from the messages bundle entry
 * whose key matches the field's name.
 */
package com.ibm.faceted.project.wizard.internal.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.faceted.project.wizard.internal.nls.messages"; //$NON-NLS-1$
	public static String ProjectConfigurationManager_CoreFacetRemoved;
	public static String ProjectConfigurationManager_CoreFacetUnlocked;
	public static String ProjectConfigurationManager_FeatureConfictWithRuntimeError;
	public static String ProjectConfigurationManager_InvalidConfig;
	public static String ProjectConfigurationManager_InvalidConfigMessage;
	public static String ProjectConfigurationManager_ProjectTempateFacetUnlocked;
	public static String ProjectConfigurationManager_ProjectTemplateFacetRemoved;
	public static String ProjectConfigurationManager_RuntimeAndFacetsAreNotCompatible;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only the static fields are used, so the constructor is private.
	 */
	private Messages() {
	}
}
