/*
 * Checks how contributions from the stub host are read, first through the singleton global manager
 * and then through the per-wizard view that WizardLevelExtensionPointManager builds for a wizard
 * id. The tests cover filtering by wizard and the pruning of core facet sets whose facets are
 * undefined. They also cover the empty core facet set given to templates without one, templates
 * borrowed from another wizard, and the first-read element winning for a duplicate id. Category
 * filtering and results that refuse modification are checked too.
 */
package com.ibm.faceted.project.wizard.core.internal.management.extensionpts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.faceted.project.wizard.core.management.extensionpts.ICoreFacetSet;
import com.ibm.faceted.project.wizard.core.management.extensionpts.IExtensionPointObject;
import com.ibm.faceted.project.wizard.core.management.extensionpts.IFacetRange;
import com.ibm.faceted.project.wizard.core.management.extensionpts.IProjectTemplate;
import com.ibm.faceted.project.wizard.core.management.extensionpts.ITemplateCategory;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Host;

public class GlobalExtensionPointManagerTest {

	private final GlobalExtensionPointManager global = GlobalExtensionPointManager.getInstance();

	@BeforeClass
	public static void startHost() throws Exception {
		Host.start();
	}

	static Set<String> ids(Collection<? extends IExtensionPointObject> objects) {
		// A TreeSet sorts the ids, so each expected list can be compared with the set's toString.
		Set<String> ids = new TreeSet<String>();
		for (IExtensionPointObject object : objects) {
			ids.add(object.getId());
		}
		return ids;
	}

	@Test
	public void readsTheContributionsOfAWizard() {
		WizardLevelExtensionPointManager wizard = new WizardLevelExtensionPointManager("wizard.one");
		assertEquals("[tpl.a, tpl.b, tpl.c]", ids(wizard.getProjectTemplates()).toString());
		assertEquals("[cfs.java]", ids(wizard.getCoreFacetSets()).toString());
		assertEquals("[cfg.custom, cfg.page]", ids(wizard.getConfigurations()).toString());
		IProjectTemplate template = global.getProjectTemplateById("tpl.a");
		// tpl.a is tied to cfs.old as well as cfs.java, although the wizard's own core facet set
		// list holds only cfs.java.
		assertEquals("[cfs.java, cfs.old]", ids(wizard.getCoreFacetSetsForTemplate(template)).toString());
		assertEquals("cfg.custom", wizard.getDefaultConfiguration(template, global.getCoreFacetSetById("cfs.old")).getId());
		// The template's own t.java range is left out: its core facet set cfs.java holds t.java.
		Set<IFacetRange> presets = template.getTemplateFacetPresets();
		assertEquals(1, presets.size());
		assertEquals("t.web", presets.iterator().next().getId());
	}

	@Test
	public void collectsTheProjectNameValidators() {
		// Exactly one property validator is contributed, and it belongs to wizard.one.
		assertEquals(1, global.getPropertyValidators().size());
		PropertyValidatorDescriptor validator = global.getPropertyValidators().get(0);
		assertEquals("wizard.one", validator.getWizardId());
		assertEquals("x.NameValidator", validator.getValidatorClassName());
	}

	@Test
	public void prunesCoreFacetSetsWithUndefinedFacets() {
		// Looking up the pruned cfs.bad gives null rather than a set.
		assertNull(global.getCoreFacetSetById("cfs.bad"));
		// tpl.b used only cfs.bad and is left with no core facet set at all.
		assertTrue(new WizardLevelExtensionPointManager("wizard.one").getCoreFacetSetsForTemplate(global.getProjectTemplateById("tpl.b")).isEmpty());
	}

	@Test
	public void givesATemplateWithoutAssociationTheEmptyCoreFacetSet() {
		Set<ICoreFacetSet> sets = new WizardLevelExtensionPointManager("wizard.one").getCoreFacetSetsForTemplate(global.getProjectTemplateById("tpl.c"));
		// tpl.c has no core facet set of its own, so its only set is the empty one.
		assertEquals("[" + ICoreFacetSet.EMPTY_CORE_FACETS_ID + "]", ids(sets).toString());
		// Its presets keep their single range, since the empty core facet set holds no facet to
		// take away.
		assertEquals(1, global.getProjectTemplateById("tpl.c").getTemplateFacetPresets().size());
	}

	@Test
	public void borrowsTheTemplatesOfAnotherWizard() {
		// wizard.two lists the templates of wizard.one plus its own tpl.dup.
		assertEquals("[tpl.a, tpl.b, tpl.c, tpl.dup]", ids(new WizardLevelExtensionPointManager("wizard.two").getProjectTemplates()).toString());
		// Only the templates are borrowed.
		assertTrue(new WizardLevelExtensionPointManager("wizard.two").getConfigurations().isEmpty());
	}

	@Test
	public void keepsTheFirstElementOfAnId() {
		// Two templates share the id tpl.dup; the one read first, with description "first", is
		// kept.
		assertEquals("first", global.getProjectTemplateById("tpl.dup").getDescription());
		// The customConfiguration is read before the wizardPageConfiguration of the same id.
		assertEquals(false, ((ConfigurationDelegateDefinition) global.getConfigurationById("cfg.custom")).isWizardConfigration());
	}

	@Test
	public void keepsOnlyCategoriesWithTemplatesOfTheWizard() {
		Set<ITemplateCategory> categories = new WizardLevelExtensionPointManager("wizard.one").getTemplateCategories();
		// Only cat.full holds a template of wizard.one, and its template list is cut down to
		// tpl.a; wizard.two gets no category even though it borrows the templates.
		assertEquals(1, categories.size());
		ITemplateCategory category = categories.iterator().next();
		assertEquals("cat.full", category.getId());
		assertEquals("[tpl.a]", category.getProjectTemplates().toString());
		assertTrue(new WizardLevelExtensionPointManager("wizard.two").getTemplateCategories().isEmpty());
	}

	@Test
	public void hasNoDefaultConfigurationWithoutAssociation() {
		WizardLevelExtensionPointManager wizard = new WizardLevelExtensionPointManager("wizard.one");
		// The empty core facet set has no default configuration for tpl.c, and a wizard id with no
		// contributions has no templates.
		assertNull(wizard.getDefaultConfiguration(global.getProjectTemplateById("tpl.c"), global.getCoreFacetSetById(ICoreFacetSet.EMPTY_CORE_FACETS_ID)));
		assertTrue(new WizardLevelExtensionPointManager("unknown").getProjectTemplates().isEmpty());
	}

	@Test(expected = UnsupportedOperationException.class)
	public void freezesItsResults() {
		// The template id set of a wizard is unmodifiable, so adding to it throws.
		global.getProjectTemplateIdsForWizard("wizard.one").add("tpl.x");
	}

	@Test(expected = UnsupportedOperationException.class)
	public void freezesTheTemplatesOfACategory() {
		// The template id set of a category refuses additions in the same way.
		global.getTemplateCategoryIdMapForWizard("wizard.one").get("cat.full").getProjectTemplates().add("tpl.x");
	}
}
