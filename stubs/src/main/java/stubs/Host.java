/*
 * Stand-in for the IDE that hosts the plug-ins: starts the Eclipse platform in Equinox through
 * Atomos, with every bundle on the class path and a new workspace, once per JVM.
 */
package stubs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.felix.atomos.Atomos;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

public final class Host {

	private static Framework framework;

	private Host() {
	}

	public static synchronized void start() throws Exception {
		if (framework == null) {
			Path area = Files.createTempDirectory("host"); //$NON-NLS-1$
			Map<String, String> config = new HashMap<String, String>();
			config.put(Constants.FRAMEWORK_STORAGE, area.resolve("storage").toString()); //$NON-NLS-1$
			config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
			config.put("osgi.instance.area", area.resolve("workspace").toUri().toString()); //$NON-NLS-1$ //$NON-NLS-2$
			config.put(Atomos.ATOMOS_CONTENT_START, "false"); //$NON-NLS-1$
			framework = Atomos.newAtomos().newFramework(config);
			framework.start();
			// Classes load from the class path, so no class load activates a bundle: start them all,
			// the runtime's own first in this order; the others (index -1, as unsigned the largest)
			// after them.
			List<String> first = Arrays.asList("org.apache.felix.scr", "org.eclipse.equinox.common", //$NON-NLS-1$ //$NON-NLS-2$
					"org.eclipse.equinox.registry", "org.eclipse.equinox.preferences", "org.eclipse.core.jobs", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"org.eclipse.core.contenttype", "org.eclipse.core.runtime"); //$NON-NLS-1$ //$NON-NLS-2$
			List<Bundle> bundles = new ArrayList<Bundle>(Arrays.asList(framework.getBundleContext().getBundles()));
			bundles.sort(Comparator.comparing(bundle -> Integer.toUnsignedLong(first.indexOf(bundle.getSymbolicName()))));
			for (Bundle bundle : bundles) {
				if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
					try {
						bundle.start();
					} catch (BundleException e) {
						System.err.println(e.getMessage());
					}
				}
			}
		}
	}
}
