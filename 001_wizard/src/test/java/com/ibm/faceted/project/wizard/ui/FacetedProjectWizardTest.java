package com.ibm.faceted.project.wizard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.faceted.project.wizard.core.management.extensionpts.IExtensionPointObject;
import com.ibm.faceted.project.wizard.internal.management.ProjectConfigurationManager;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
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
		ErrorDialog.AUTOMATED_MODE = true;
		Display.getDefault();
	}

	@Before
	public void createWizard() {
		wizard = new FacetedProjectWizard("test.wizard");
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
		return objects.stream().filter(object -> object.getId().equals(id)).findFirst().get();
	}

	static IRuntime runtime(String name) {
		return RuntimeManager.getRuntime(name);
	}

	IFacetedProjectWorkingCopy workingCopy() {
		return (IFacetedProjectWorkingCopy) wizard.getDataModel().getProperty(IFacetProjectCreationDataModelProperties.FACETED_PROJECT_WORKING_COPY);
	}

	static String text(Set<IProjectFacetVersion> versions) {
		Set<String> text = new TreeSet<String>();
		for (IProjectFacetVersion version : versions) {
			text.add(version.getProjectFacet().getId() + " " + version.getVersionString());
		}
		return text.toString();
	}

	void apply(boolean coreFacetSetChanged) throws Exception {
		manager.applyFacetChangesToWorkingCopy(coreFacetSetChanged);
	}

	@Test
	public void startsWithTheDefaultTemplateAndRuntime() {
		assertEquals("tpl.a", manager.getProjectTemplate().getId());
		assertEquals("cfs.java", manager.getCoreFacetSet().getId());
		assertEquals("[w.base 2.0, w.java 2.0]", text(workingCopy().getProjectFacets()));
		assertEquals("Server One", workingCopy().getPrimaryRuntime().getName());
	}

	@Test
	public void changesTheProjectTemplate() throws Exception {
		int selected = TestDelegates.templatesSelected;
		assertTrue(manager.changeProjectTemplate(byId(wizard.getExtensionPointManager().getProjectTemplates(), "tpl.b"), workingCopy().getProjectFacets()));
		apply(true);
		assertEquals(selected + 1, TestDelegates.templatesSelected);
		assertEquals("cfs.more", manager.getCoreFacetSet().getId());
		assertEquals("[w.base 2.0, w.extra 1.0, w.java 2.0]", text(workingCopy().getProjectFacets()));
	}

	@Test
	public void changesTheCoreFacetSet() throws Exception {
		manager.changeCoreFacetSet(byId(wizard.getExtensionPointManager().getCoreFacetSets(), "cfs.more"));
		apply(true);
		assertEquals("[w.base 2.0, w.extra 1.0, w.java 2.0]", text(workingCopy().getProjectFacets()));
		Set<?> required = (Set<?>) wizard.getDataModel().getProperty("FacetProjectCreationDataModelProvider.REQUIRED_FACETS_COLLECTION");
		assertEquals(2, required.size());
		assertTrue(required.contains(ProjectFacetsManager.getProjectFacet("w.extra")));
	}
}
