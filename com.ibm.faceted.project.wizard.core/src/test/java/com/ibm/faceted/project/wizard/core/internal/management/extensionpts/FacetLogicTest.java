/*
 * Checks the facet version logic against the facets, runtimes, templates and core facet sets that
 * the stub host provides. It covers how FacetCompatiblityCalculator picks versions for a runtime,
 * how FacetSetUtil merges a template's ranges with a core facet set's and chooses defaults, and
 * how ProjectConfiguration tracks dirty state and accepts or refuses facet edits. The host is
 * started once before any test instance exists, because JUnit runs the @BeforeClass method first
 * and each instance's field then asks for the global extension point manager.
 */
package com.ibm.faceted.project.wizard.core.internal.management.extensionpts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.faceted.project.wizard.core.management.FacetCompatiblityCalculator;
import com.ibm.faceted.project.wizard.core.management.FacetSetUtil;
import com.ibm.faceted.project.wizard.core.management.ProjectConfiguration;
import com.ibm.faceted.project.wizard.core.management.extensionpts.ICoreFacetSet;
import com.ibm.faceted.project.wizard.core.management.extensionpts.IProjectTemplate;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.common.project.facet.core.runtime.RuntimeManager;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Host;

public class FacetLogicTest {

	/**
	 * A facet action delegate whose execute does nothing.
	 */
	public static class FacetDelegate implements IDelegate {
		@Override
		public void execute(IProject project, IProjectFacetVersion version, Object config, IProgressMonitor monitor) {
		}
	}

	/**
	 * Created per test instance, after startHost has run, so the manager reads the contributions
	 * of the running host.
	 */
	private final GlobalExtensionPointManager global = GlobalExtensionPointManager.getInstance();

	@BeforeClass
	public static void startHost() throws Exception {
		Host.start();
	}

	static IProjectFacet facet(String id) {
		return ProjectFacetsManager.getProjectFacet(id);
	}

	static IProjectFacetVersion version(String facet, String version) {
		return facet(facet).getVersion(version);
	}

	/**
	 * Builds a set so expected and actual versions compare equal whatever their order.
	 */
	static Set<IProjectFacetVersion> versions(IProjectFacetVersion... versions) {
		return new HashSet<IProjectFacetVersion>(Arrays.asList(versions));
	}

	/**
	 * Wraps one facet into the calculator's three arguments: the single facet, its allowed
	 * versions and its default version, each keyed by that facet.
	 */
	static FacetCompatiblityCalculator calculator(String facet, Set<IProjectFacetVersion> allowed, IProjectFacetVersion defaultVersion, IRuntime... runtimes) {
		return new FacetCompatiblityCalculator(Collections.singleton(facet(facet)), Collections.singletonMap(facet(facet), allowed),
				Collections.singletonMap(facet(facet), defaultVersion), runtimes);
	}

	@Test
	public void picksTheDefaultVersionElseTheNewestSupported() {
		Set<IProjectFacetVersion> allowed = facet("t.web").getVersions();
		// Server Two offers the default t.web 3.0, so that is the one version picked.
		FacetCompatiblityCalculator two = calculator("t.web", allowed, version("t.web", "3.0"), RuntimeManager.getRuntime("Server Two"));
		assertTrue(two.isValid());
		assertEquals(versions(version("t.web", "3.0")), two.getProjectFacetVersions());
		// Server One does not give 3.0, so the newest version it supports, 2.0, is picked instead.
		FacetCompatiblityCalculator one = calculator("t.web", allowed, version("t.web", "3.0"), RuntimeManager.getRuntime("Server One"));
		assertEquals(versions(version("t.web", "2.0")), one.getProjectFacetVersions());
	}

	@Test
	public void isInvalidWithoutASupportedVersionOrWhenTheCheckFails() {
		Set<IProjectFacetVersion> extra = facet("t.extra").getVersions();
		// Server One supports no version of t.extra, so no version can be chosen and the result is
		// invalid.
		assertFalse(calculator("t.extra", extra, version("t.extra", "1.0"), RuntimeManager.getRuntime("Server One")).isValid());
		// t.extra requires t.java 2.0, which is not installed with it.
		assertFalse(calculator("t.extra", extra, version("t.extra", "1.0"), (IRuntime[]) null).isValid());
	}

	@Test
	public void mergesRangesAndKeepsTheOldVersion() {
		IProjectTemplate template = global.getProjectTemplateById("tpl.c");
		ICoreFacetSet web = global.getCoreFacetSetById("cfs.web");
		// The merged range of t.web holds both 2.0 and 3.0.
		Map<IProjectFacet, Set<IProjectFacetVersion>> merged = FacetSetUtil.mergeOfTemplateAndCoreFacetSet(template, web);
		assertEquals(versions(version("t.web", "2.0"), version("t.web", "3.0")), merged.get(facet("t.web")));
		// An old version inside the merged range, 3.0, is kept as the default; an old 1.0 outside
		// it gives way to 2.0.
		assertEquals(version("t.web", "3.0"), FacetSetUtil.buildDefaultVersionSet(template, web, versions(version("t.web", "3.0"))).get(facet("t.web")));
		assertEquals(version("t.web", "2.0"), FacetSetUtil.buildDefaultVersionSet(template, web, versions(version("t.web", "1.0"))).get(facet("t.web")));
	}

	@Test
	public void marksChangesDirtyAndTellsTheUserAddedFacets() {
		ProjectConfiguration configuration = new ProjectConfiguration();
		IProjectTemplate template = global.getProjectTemplateById("tpl.c");
		ICoreFacetSet java = global.getCoreFacetSetById("cfs.java");
		// A new configuration starts clean; setting the runtime dirties only the runtime flag, and
		// clean() resets it before the facet versions are set.
		assertFalse(configuration.isDirty());
		configuration.setRuntime(RuntimeManager.getRuntime("Server Two"));
		assertTrue(configuration.isRuntimeDirty());
		assertFalse(configuration.isProjectFacetVersionsDirty());
		configuration.clean();
		configuration.setProjectFacetVersions(versions(version("t.web", "2.0"), version("t.java", "2.0")), template, java);
		// Setting the facet versions from a template and core facet set dirties both the versions
		// and the fixed facets, but not the runtime.
		assertTrue(configuration.isProjectFacetVersionsDirty() && configuration.isFixedFacetsDirty());
		assertFalse(configuration.isRuntimeDirty());
		assertEquals(IStatus.OK, configuration.addFacetVersion(version("t.extra", "1.0"), template, java).getSeverity());
		// Only t.extra, added after the template and core facet set were applied, counts as added
		// by the user.
		assertEquals(versions(version("t.extra", "1.0")), configuration.getUserAddedFacets());
	}

	@Test
	public void refusesWhatTheRuntimeOrTheFacetsForbid() {
		ProjectConfiguration configuration = new ProjectConfiguration();
		IProjectTemplate template = global.getProjectTemplateById("tpl.c");
		ICoreFacetSet java = global.getCoreFacetSetById("cfs.java");
		configuration.setProjectFacetVersions(versions(version("t.web", "2.0"), version("t.java", "1.0")), template, java);
		configuration.setRuntime(RuntimeManager.getRuntime("Server One"));
		// With Server One as runtime, adding t.extra 1.0 is refused; the check is repeated below
		// without a runtime.
		assertEquals(IStatus.ERROR, configuration.validateAddFacetVersion(version("t.extra", "1.0")).getSeverity());
		configuration.setRuntime(null);
		// t.extra requires t.java 2.0; t.old conflicts with t.web 3.0.
		assertEquals(IStatus.ERROR, configuration.validateAddFacetVersion(version("t.extra", "1.0")).getSeverity());
		// t.old is accepted while t.web is still at 2.0; changing t.web to 3.0 then conflicts with
		// it.
		assertEquals(IStatus.OK, configuration.addFacetVersion(version("t.old", "1.0"), template, java).getSeverity());
		assertEquals(IStatus.ERROR, configuration.changeFacetVersion(version("t.web", "3.0"), template, java).getSeverity());
		// Removing t.java is refused while removing the added t.old succeeds, and the last check
		// shows the refused calls left t.web and t.java as they were.
		assertEquals(IStatus.ERROR, configuration.removeFacet("t.java").getSeverity());
		assertEquals(IStatus.OK, configuration.removeFacet("t.old").getSeverity());
		assertEquals(versions(version("t.web", "2.0"), version("t.java", "1.0")), configuration.getProjectFacetVersions());
	}
}
