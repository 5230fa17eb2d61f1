/*
 * Drives a FacetedProjectWizard for "test.wizard" against the stub host's facets, runtimes and
 * contributions. It checks the ProjectConfigurationManager bound to the wizard and the faceted
 * project working copy held in the wizard's data model. Each test gets a fresh wizard, whose
 * constructor has already initialised the manager, and disposes it afterwards. Edits are judged by
 * their statuses first, and apply then carries them to the working copy. Counters in TestDelegates
 * show when template delegates are selected or disposed and when page contents are built.
 */
package com.ibm.faceted.project.wizard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.faceted.project.wizard.core.internal.management.extensionpts.ConfigurationDelegateDefinition;
import com.ibm.faceted.project.wizard.core.management.extensionpts.IExtensionPointObject;
import com.ibm.faceted.project.wizard.internal.management.ProjectConfigurationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.common.project.facet.core.runtime.RuntimeManager;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Host;

public class FacetedProjectWizardTest {

	private FacetedProjectWizard wizard;
	private ProjectConfigurationManager manager;

	@BeforeClass
	public static void startHost() throws Exception {
		Host.start();
		// Keeps error dialogs from opening and blocking the run.
		ErrorDialog.AUTOMATED_MODE = true;
		// Creates the display on this thread, which the Shell built in
		// buildsThePagesOfItsConfigurations needs.
		Display.getDefault();
	}

	@Before
	public void createWizard() {
		wizard = new FacetedProjectWizard("test.wizard");
		// Read after the constructor, so the manager is already initialised with the default
		// template.
		manager = ProjectConfigurationManager.getInstance(wizard);
	}

	@After
	public void disposeWizard() {
		wizard.dispose();
	}

	static IProjectFacetVersion version(String facet, String version) {
		return ProjectFacetsManager.getProjectFacet(facet).getVersion(version);
	}

	static <T extends IExtensionPointObject> T byId(Set<T> objects, String id) {
		// get() throws when no object has the id, which fails the test.
		return objects.stream().filter(object -> object.getId().equals(id)).findFirst().get();
	}

	static IRuntime runtime(String name) {
		return RuntimeManager.getRuntime(name);
	}

	IFacetedProjectWorkingCopy workingCopy() {
		// The working copy that the manager writes to is kept as a data model property.
		return (IFacetedProjectWorkingCopy) wizard.getDataModel().getProperty(IFacetProjectCreationDataModelProperties.FACETED_PROJECT_WORKING_COPY);
	}

	static String text(Set<IProjectFacetVersion> versions) {
		// Sorted "facet version" strings make the expected text independent of set order.
		Set<String> text = new TreeSet<String>();
		for (IProjectFacetVersion version : versions) {
			text.add(version.getProjectFacet().getId() + " " + version.getVersionString());
		}
		return text.toString();
	}

	void apply(boolean coreFacetSetChanged) throws Exception {
		// The tests pass true after a template or core facet set change and false after single
		// facet or runtime edits.
		manager.applyFacetChangesToWorkingCopy(coreFacetSetChanged);
	}

	@Test
	public void startsWithTheDefaultTemplateAndRuntime() {
		// The constructor picked tpl.a, the template with the smallest id, with cfs.java as its
		// core facet set and Server One as primary runtime.
		assertEquals("tpl.a", manager.getProjectTemplate().getId());
		assertEquals("cfs.java", manager.getCoreFacetSet().getId());
		assertEquals("[w.base 2.0, w.java 2.0]", text(workingCopy().getProjectFacets()));
		assertEquals("Server One", workingCopy().getPrimaryRuntime().getName());
	}

	@Test
	public void changesTheProjectTemplate() throws Exception {
		int selected = TestDelegates.templatesSelected;
		// After the change and apply, the template delegate has been selected exactly once more.
		assertTrue(manager.changeProjectTemplate(byId(wizard.getExtensionPointManager().getProjectTemplates(), "tpl.b"), workingCopy().getProjectFacets()));
		apply(true);
		assertEquals(selected + 1, TestDelegates.templatesSelected);
		// tpl.b comes with cfs.more, which adds w.extra to the facets.
		assertEquals("cfs.more", manager.getCoreFacetSet().getId());
		assertEquals("[w.base 2.0, w.extra 1.0, w.java 2.0]", text(workingCopy().getProjectFacets()));

		// Server One lacks w.base 3.0: the targeted Server Two serves before the installed Server Three.
		workingCopy().setTargetedRuntimes(new HashSet<IRuntime>(Arrays.asList(runtime("Server One"), runtime("Server Two"))));
		// With cfs.three only w.base 3.0 is left, and the primary runtime moves to Server Two.
		manager.changeCoreFacetSet(byId(wizard.getExtensionPointManager().getCoreFacetSets(), "cfs.three"));
		apply(true);
		assertEquals("[w.base 3.0]", text(workingCopy().getProjectFacets()));
		assertEquals("Server Two", workingCopy().getPrimaryRuntime().getName());

		int disposed = TestDelegates.templatesDisposed;
		// Disposing the manager disposes the selected template's delegate exactly once.
		manager.dispose();
		assertEquals(disposed + 1, TestDelegates.templatesDisposed);
	}

	@Test
	public void changesTheCoreFacetSet() throws Exception {
		manager.changeCoreFacetSet(byId(wizard.getExtensionPointManager().getCoreFacetSets(), "cfs.more"));
		apply(true);
		assertEquals("[w.base 2.0, w.extra 1.0, w.java 2.0]", text(workingCopy().getProjectFacets()));
		// The data model lists two required facets, one of them w.extra from cfs.more.
		Set<?> required = (Set<?>) wizard.getDataModel().getProperty("FacetProjectCreationDataModelProvider.REQUIRED_FACETS_COLLECTION");
		assertEquals(2, required.size());
		assertTrue(required.contains(ProjectFacetsManager.getProjectFacet("w.extra")));

		// No version of w.base is in both tpl.a and cfs.three: the change is refused, and no facet
		// counts as incompatible with a runtime.
		try {
			manager.changeCoreFacetSet(byId(wizard.getExtensionPointManager().getCoreFacetSets(), "cfs.three"));
			fail();
		} catch (CoreException expected) {
		}
		// The refused change left the working copy as cfs.more made it.
		assertEquals("[w.base 2.0, w.extra 1.0, w.java 2.0]", text(workingCopy().getProjectFacets()));
		assertTrue(manager.getIncompatibleFacets(runtime("Server Two"), workingCopy().getProjectFacets()).isEmpty());
	}

	@Test
	public void changesTheRuntimeDroppingUnsupportedUserFacets() throws Exception {
		// Both additions count as user facets, since tpl.a with cfs.java holds neither w.user nor
		// w.extra.
		assertEquals(IStatus.OK, manager.addFacetVersion(version("w.user", "1.0")).getSeverity());
		assertEquals(IStatus.OK, manager.addFacetVersion(version("w.extra", "1.0")).getSeverity());
		apply(false);
		Set<IProjectFacetVersion> old = workingCopy().getProjectFacets();
		// A runtime change that would drop a user-added facet is only a WARNING, and
		// getIncompatibleFacets names that facet, w.user 1.0.
		IStatus validation = manager.validateRuntimeChange(runtime("Server Two"), old);
		assertEquals(IStatus.WARNING, validation.getSeverity());
		assertTrue(validation.getMessage(), validation.getMessage().endsWith("User 1.0"));
		assertEquals("[w.user 1.0]", text(manager.getIncompatibleFacets(runtime("Server Two"), old)));
		assertEquals(IStatus.WARNING, manager.changeRuntime(runtime("Server Two"), old).getSeverity());
		apply(false);
		// After apply w.user is gone while w.extra stays, and Server Two is both the primary
		// runtime and the data model's FACET_RUNTIME.
		assertEquals("[w.base 2.0, w.extra 1.0, w.java 2.0]", text(workingCopy().getProjectFacets()));
		assertEquals("Server Two", workingCopy().getPrimaryRuntime().getName());
		assertEquals(runtime("Server Two"), wizard.getDataModel().getProperty(IFacetProjectCreationDataModelProperties.FACET_RUNTIME));
	}

	@Test
	public void addsChangesAndRemovesFacetVersions() throws Exception {
		assertEquals(IStatus.OK, manager.validateAddFacetVersion(version("w.user", "1.0")).getSeverity());
		assertEquals(IStatus.OK, manager.addFacetVersion(version("w.user", "1.0")).getSeverity());
		// Server One supports only version 1.0 of w.user.
		assertEquals(IStatus.ERROR, manager.validateChangeFacetVersion(version("w.user", "2.0")).getSeverity());
		// changeFacetVersion refuses the same version, while moving w.base down to 1.0 is allowed.
		assertEquals(IStatus.ERROR, manager.changeFacetVersion(version("w.user", "2.0")).getSeverity());
		assertEquals(IStatus.OK, manager.changeFacetVersion(version("w.base", "1.0")).getSeverity());
		assertEquals(IStatus.OK, manager.validateRemoveFacet("w.user").getSeverity());
		assertEquals(IStatus.OK, manager.removeFacet("w.user").getSeverity());
		// Only the change of w.base reaches the working copy, since w.user was added and then
		// removed again.
		apply(false);
		assertEquals("[w.base 1.0, w.java 2.0]", text(workingCopy().getProjectFacets()));
	}

	@Test
	public void refusesFacetChangesThatBreakTheRules() {
		// Already there, conflicting, outside the template's range, fixed, absent.
		assertEquals(IStatus.ERROR, manager.addFacetVersion(version("w.base", "1.0")).getSeverity());
		assertEquals(IStatus.OK, manager.addFacetVersion(version("w.user", "1.0")).getSeverity());
		assertEquals(IStatus.ERROR, manager.validateAddFacetVersion(version("w.conflict", "1.0")).getSeverity());
		assertEquals(IStatus.ERROR, manager.changeFacetVersion(version("w.base", "3.0")).getSeverity());
		assertEquals(IStatus.ERROR, manager.removeFacet("w.base").getSeverity());
		assertEquals(IStatus.ERROR, manager.validateChangeFacetVersion(version("w.extra", "1.0")).getSeverity());
		assertEquals(IStatus.ERROR, manager.validateRemoveFacet("w.extra").getSeverity());
		// Of all these calls only the addition of w.user changed the facet versions.
		assertEquals("[w.base 2.0, w.java 2.0, w.user 1.0]", text(manager.getProjectFacetVersions()));
	}

	@Test
	public void updatesTheTemplateFacets() throws Exception {
		Set<IProjectFacetVersion> facets = new HashSet<IProjectFacetVersion>(manager.getProjectFacetVersions());
		Set<IProjectFacet> fixed = new HashSet<IProjectFacet>(manager.getFixedProjectFacets());
		facets.add(version("w.user", "1.0"));
		// Accepted, and the working copy is updated at once without an apply call.
		assertTrue(manager.updateCurrentProjectTemplateFacets(facets, fixed));
		assertEquals("[w.base 2.0, w.java 2.0, w.user 1.0]", text(workingCopy().getProjectFacets()));

		Set<IProjectFacetVersion> withoutBase = new HashSet<IProjectFacetVersion>(facets);
		withoutBase.remove(version("w.base", "2.0"));
		// Dropping w.base, a fixed facet, is refused and leaves both the facet versions and the
		// fixed facets of the working copy unchanged.
		assertFalse(manager.updateCurrentProjectTemplateFacets(withoutBase, fixed));
		assertEquals("[w.base 2.0, w.java 2.0, w.user 1.0]", text(workingCopy().getProjectFacets()));
		assertEquals(fixed, workingCopy().getFixedProjectFacets());
	}

	@Test
	public void tellsWhetherAFacetIsSet() {
		// A null version matches the installed w.base 2.0; the range "[1.0-2.0]" holds 2.0 while
		// "3.0" does not, and "[2.0-" also gives false.
		assertTrue(manager.isFacetSet("w.base", null));
		assertTrue(manager.isFacetSet("w.base", "[1.0-2.0]"));
		assertFalse(manager.isFacetSet("w.base", "3.0"));
		assertFalse(manager.isFacetSet("w.base", "[2.0-"));
		// w.user is not installed in a fresh wizard.
		assertFalse(manager.isFacetSet("w.user", null));
	}

	@Test
	public void refusesCallsBeforeInit() throws Exception {
		// A wizard without templates cannot initialise its manager.
		FacetedProjectWizard empty = new FacetedProjectWizard("no.such.wizard");
		// Its manager has no template, so each query and edit below reports failure instead of
		// throwing.
		ProjectConfigurationManager uninitialised = ProjectConfigurationManager.getInstance(empty);
		assertNull(uninitialised.getProjectTemplate());
		assertFalse(uninitialised.isFacetSet("w.base", null));
		assertEquals(IStatus.ERROR, uninitialised.addFacetVersion(version("w.user", "1.0")).getSeverity());
		assertEquals(IStatus.ERROR, uninitialised.removeFacet("w.base").getSeverity());
		assertFalse(uninitialised.updateCurrentProjectTemplateFacets(new HashSet<IProjectFacetVersion>(), new HashSet<IProjectFacet>()));
		empty.dispose();
	}

	@Test
	public void buildsThePagesOfItsConfigurations() {
		List<String> logged = new ArrayList<String>();
		// Collects logged messages so the errors for the missing class and the failing delegate
		// can be checked.
		ILogListener listener = (status, plugin) -> logged.add(status.getMessage());
		Platform.addLogListener(listener);
		Shell shell = new Shell();
		try {
			wizard.addPages();
			wizard.createPageControls(shell);
			// Counted after the controls are built; the same count at the end means walking the
			// pages built no contents.
			int built = TestDelegates.pagesBuilt;
			List<String> shown = new ArrayList<String>();
			// The walk stops when getNextPage gives null after the last shown page.
			for (IWizardPage page = wizard.getStartingPage(); page != null; page = wizard.getNextPage(page)) {
				shown.add(page.getName());
			}
			// The page whose class is missing, the failing page and the hidden page are skipped.
			assertEquals("[cfg.1.page, cfg.5.plain, override]", shown.toString());
			// Going back from cfg.5.plain skips the hidden pages before it and lands on
			// cfg.1.page, and nothing comes before the starting page.
			assertSame(wizard.getPage("cfg.1.page"), wizard.getPreviousPage(wizard.getPage("cfg.5.plain")));
			assertNull(wizard.getPreviousPage(wizard.getStartingPage()));
			assertSame(TestDelegates.OverridePage.class, wizard.getPage("override").getClass());
			assertEquals(built, TestDelegates.pagesBuilt);
			// The hidden and failing pages do not keep the wizard from finishing.
			assertTrue(wizard.canFinish());
			assertTrue(logged.toString(), logged.stream().anyMatch(message -> message.contains("com.ibm.faceted.project.wizard.ui.Missing")));
			assertTrue(logged.stream().anyMatch(message -> message.contains("TestDelegates.FailingDelegate")));
			assertFalse(((ConfigurationDelegateDefinition) byId(wizard.getExtensionPointManager().getConfigurations(), "cfg.2.broken")).isValid());
		} finally {
			// Done in finally so the listener and the shell do not outlive a failing test.
			Platform.removeLogListener(listener);
			shell.dispose();
		}
	}
}
