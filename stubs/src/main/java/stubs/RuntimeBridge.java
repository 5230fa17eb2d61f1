/*
 * Stand-in for the runtime bridges that server tools contribute: reports the runtimes declared as
 * <runtime name> children of the <bridge> elements that name this class, each with
 * <component type version> children naming runtime component versions. The facet framework
 * creates bridges without their element, so the bridge finds it in the extension registry.
 */
package stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeBridge;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponent;
import org.eclipse.wst.common.project.facet.core.runtime.RuntimeManager;

public class RuntimeBridge implements IRuntimeBridge {

	private final Map<String, IConfigurationElement> runtimes = new LinkedHashMap<String, IConfigurationElement>();

	public RuntimeBridge() {
		for (IConfigurationElement bridge : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.wst.common.project.facet.core.runtimeBridges")) { //$NON-NLS-1$
			if (getClass().getName().equals(bridge.getAttribute("class"))) { //$NON-NLS-1$
				for (IConfigurationElement runtime : bridge.getChildren("runtime")) { //$NON-NLS-1$
					runtimes.put(runtime.getAttribute("name"), runtime); //$NON-NLS-1$
				}
			}
		}
	}

	@Override
	public Set<String> getExportedRuntimeNames() {
		return runtimes.keySet();
	}

	@Override
	public IStub bridge(String name) {
		final IConfigurationElement runtime = runtimes.get(name);
		return new Stub() {
			@Override
			public List<IRuntimeComponent> getRuntimeComponents() {
				List<IRuntimeComponent> components = new ArrayList<IRuntimeComponent>();
				for (IConfigurationElement component : runtime.getChildren("component")) { //$NON-NLS-1$
					components.add(RuntimeManager.createRuntimeComponent(RuntimeManager
							.getRuntimeComponentType(component.getAttribute("type")) //$NON-NLS-1$
							.getVersion(component.getAttribute("version")), null)); //$NON-NLS-1$
				}
				return components;
			}

			@Override
			public Map<String, String> getProperties() {
				return Collections.emptyMap();
			}
		};
	}
}
