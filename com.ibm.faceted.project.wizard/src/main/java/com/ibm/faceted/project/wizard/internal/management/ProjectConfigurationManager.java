package com.ibm.faceted.project.wizard.internal.management;

import com.ibm.faceted.project.wizard.contributions.template.AbstractProjectTemplateDelegate;
import com.ibm.faceted.project.wizard.core.management.FacetCompatiblityCalculator;
import com.ibm.faceted.project.wizard.core.management.FacetSetUtil;
import com.ibm.faceted.project.wizard.core.management.IExtensionPointManager;
import com.ibm.faceted.project.wizard.core.management.ProjectConfiguration;
import com.ibm.faceted.project.wizard.core.management.RuntimeComparator;
import com.ibm.faceted.project.wizard.core.management.extensionpts.ICoreFacetSet;
import com.ibm.faceted.project.wizard.core.management.extensionpts.IFacetRange;
import com.ibm.faceted.project.wizard.core.management.extensionpts.IProjectTemplate;
import com.ibm.faceted.project.wizard.core.serviceability.Debugger;
import com.ibm.faceted.project.wizard.core.serviceability.Logger;
import com.ibm.faceted.project.wizard.core.serviceability.ServiceabilityManager;
import com.ibm.faceted.project.wizard.core.serviceability.ServiceablilityUtil;
import com.ibm.faceted.project.wizard.core.serviceability.Tracer;
import com.ibm.faceted.project.wizard.internal.management.extensionpts.DelegateUtil;
import com.ibm.faceted.project.wizard.internal.nls.Messages;
import com.ibm.faceted.project.wizard.management.IProjectConfigurationManager;
import com.ibm.faceted.project.wizard.ui.FacetedProjectWizard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.common.project.facet.core.runtime.RuntimeManager;

/**
 * This class manages the project configuration including facet compatibility and
 * recommendations.
 * The public methods of this class are thread-safe.  Synchronization is performed on the 'this' object.
 * Unless the method itself is declared to throw an exception, you should never throw or let
 * this class throw an exception, especially during validation.  If the exception is unexpected,
 * wrap it and at a minimum, log it.
 *
 */
public class ProjectConfigurationManager implements IProjectConfigurationManager {

	private ProjectConfiguration projectConfiguration;
	private IProjectTemplate currentProjectTemplate;
	private ICoreFacetSet currentProgrammingModel;
	private IDataModel dataModel;
	private IFacetedProjectWorkingCopy workingCopy;
	/**
	 * Becomes true only at the end of a successful init() and false again in dispose(). Guarded
	 * methods check it and return an error status, null, false or nothing instead of acting.
	 */
	private volatile boolean initComplete = false;
	/**
	 * One manager per wizard. An entry stays until dispose() removes it. Access goes through
	 * getInstance, which locks on the class, while instance methods lock on the instance.
	 */
	private static Map<FacetedProjectWizard, ProjectConfigurationManager> wizardToConfigurationManagerMap = new HashMap<FacetedProjectWizard, ProjectConfigurationManager>();
	private IExtensionPointManager wizardLevelExtPtMgr;
	private FacetedProjectWizard wizard;
	private AbstractProjectTemplateDelegate currentProjectTemplateDelegate;
	private Tracer tracer;
	private Logger logger;
	private Debugger debugger;

	/**
	 * Instances are created only through getInstance.
	 */
	private ProjectConfigurationManager(FacetedProjectWizard wizard)
	{
		this.wizard = wizard;
		this.projectConfiguration = new ProjectConfiguration();
		ServiceabilityManager serviceabilityManager = ServiceablilityUtil.getServiceabilityManager();
		this.tracer = serviceabilityManager.getTracer();
		this.logger = serviceabilityManager.getLogger();
		this.debugger = serviceabilityManager.getDebugger();
	}

	/**
	 * Get the project configuration manager instance for the given wizard.
	 * Synchronization is performed to ensure that a multi-threaded call
	 * will not cause multiple instances to be returned.
	 * @param wizard
	 * @return
	 */
	public static synchronized ProjectConfigurationManager getInstance(FacetedProjectWizard wizard)
	{
		ProjectConfigurationManager result = wizardToConfigurationManagerMap.get(wizard);
		if (result == null)
		{
			result = new ProjectConfigurationManager(wizard);
			wizardToConfigurationManagerMap.put(wizard, result);
		}
		return result;
	}

	/**
	 * Add the given facet version.
	 * Synchronization is performed to ensure that while a facet is being changed, the state
	 * of this object cannot be read from other threads.
	 * @param facetVersion
	 * @return
	 */
	@Override
	public synchronized IStatus addFacetVersion(IProjectFacetVersion facetVersion) {
		// Reject the request until init() has completed.
		if (!initComplete)
		{
			String message = "Attempt to add facet was performed before " + this.getClass().getCanonicalName() + " was fully initialized.";
			return new Status(IStatus.ERROR, "com.ibm.faceted.project.wizard", message);
		}

		return projectConfiguration.addFacetVersion(facetVersion, currentProjectTemplate, currentProgrammingModel);
	}

	/**
	 * Apply the changed facets to the working copy.  Synchronization is performed so that while
	 * this method is executing, validation and settings facet values cannot be done.
	 * @throws Exception
	 */
	@Override
	@SuppressWarnings("unchecked")
	public synchronized void applyFacetChangesToWorkingCopy(boolean programmingModelChanged) throws Exception {
		// Does nothing unless the configuration is dirty. Before init() it returns without
		// cleaning, so the dirty state stays pending.
		debugger.debug(Debugger.DebugType.CONFIGURATION, "Begin applyFacetChangesToWorkingCopy()");
		if (projectConfiguration.isDirty())
		{
			if (!initComplete)
			{
				return;
			}
			try
			{
				// Clear the fixed facets and the targeted runtimes before the facets are set.
				if (projectConfiguration.isFixedFacetsDirty())
				{
					workingCopy.setFixedProjectFacets(new HashSet<IProjectFacet>());
				}

				if (projectConfiguration.isRuntimeDirty())
				{
					workingCopy.setTargetedRuntimes(Collections.<IRuntime>emptySet());
				}

				if (projectConfiguration.isProjectFacetVersionsDirty())
				{
					workingCopy.setProjectFacets(projectConfiguration.getProjectFacetVersions());
					if (programmingModelChanged)
					{
						// First clear the facet map in the data model
						IFacetProjectCreationDataModelProperties.FacetDataModelMap map =
							(IFacetProjectCreationDataModelProperties.FacetDataModelMap)dataModel.getProperty(IFacetProjectCreationDataModelProperties.FACET_DM_MAP);
						// The facet data model map is emptied before the required facets of the
						// new programming model are stored.
						map.clear();

						// Then set the new programming model's facets
						Set<IProjectFacet> programmingModelFacets = buildProjectFacet(this.currentProgrammingModel.getFacets());
						dataModel.setProperty("FacetProjectCreationDataModelProvider.REQUIRED_FACETS_COLLECTION", programmingModelFacets);
					}
					if (this.tracer.isEnabled())
					{
						String message = "Project Facet Versions Updated: [";
						for (IProjectFacetVersion projectFacetVersion : projectConfiguration.getProjectFacetVersions())
						{
							message += projectFacetVersion.getProjectFacet().getLabel() + " " + projectFacetVersion.getVersionString() + ", ";
						}
						// Drops the trailing ", ". For example, "[A 1.0, B 2.0, " becomes "[A 1.0,
						// B 2.0]".
						message = message.substring(0, message.length() - 2) + "]";
						this.tracer.trace(Tracer.TraceType.CONFIGURATION, message);
					}
				}

				if (projectConfiguration.isFixedFacetsDirty())
				{
					workingCopy.setFixedProjectFacets(projectConfiguration.getFixedProjectFacets());
					if (tracer.isEnabled())
					{
						String message = "Fixed Facets Updated: [";
						for (IProjectFacet fixedFacet : projectConfiguration.getFixedProjectFacets())
						{
							message += fixedFacet.getLabel() + ", ";
						}
						message = message.substring(0, message.length() - 2) + "]";
						this.tracer.trace(Tracer.TraceType.CONFIGURATION, message);
					}
				}

				if (projectConfiguration.isRuntimeDirty())
				{
					IRuntime runtime = projectConfiguration.getRuntime();
					dataModel.setProperty(IFacetProjectCreationDataModelProperties.FACET_RUNTIME, runtime);
					// A null runtime leaves no targeted runtimes and stores null as FACET_RUNTIME.
					workingCopy.setTargetedRuntimes(runtime != null ? Collections.singleton(runtime) : Collections.<IRuntime>emptySet());
					this.tracer.trace(Tracer.TraceType.CONFIGURATION, (runtime != null ? runtime.getLocalizedName() : "<NONE>"));
				}
			}
			catch (Exception e)
			{
				// Exceptions are logged, not rethrown, and the configuration is cleaned afterwards
				// either way. A partly applied change is therefore not retried.
				logger.logException(e);
			}
			// Always clean
			projectConfiguration.clean();
		}
		debugger.debug(Debugger.DebugType.CONFIGURATION, "End applyFacetChangesToWorkingCopy()");
	}

	/**
	 * POJO to store the new project defaults.  This is just a POJO, no synchronization necessary.
	 *
	 */
	private static class ProjectDefaults
	{
		/**
		 * Set from the successful calculator. changeRuntime false means the current runtime is
		 * kept.
		 */
		public Set<IProjectFacetVersion> newProjectFacetVersions;
		public boolean changeRuntime;
		public IRuntime newRuntime;
	}

	/**
	 * Apply the project defaults to the project configuration.
	 * @param projectDefaults the default values, or null when no valid configuration was found
	 * @throws CoreException if projectDefaults is null
	 */
	private void applyProjectDefaultsToConfiguration(ProjectDefaults projectDefaults) throws CoreException
	{
		if (projectDefaults == null)
		{
			IStatus status = new Status(IStatus.ERROR, "com.ibm.faceted.project.wizard",
					"No valid facet configuration exists for the project template and programming model.");
			throw new CoreException(status);
		}

		if (projectDefaults.changeRuntime)
		{
			this.projectConfiguration.setRuntime(projectDefaults.newRuntime);
		}

		this.projectConfiguration.setProjectFacetVersions(projectDefaults.newProjectFacetVersions, currentProjectTemplate, currentProgrammingModel);
	}

	/**
	 * Collects each facet once across all given ranges, whatever versions the ranges name.
	 */
	@SuppressWarnings("unchecked")
	private Set<IProjectFacet> buildProjectFacet(Set<IFacetRange>... facetSets) {

		Set<IProjectFacet> result = new HashSet<IProjectFacet>();

		for (Set<IFacetRange> facetSet : facetSets) {
			Iterator<IFacetRange> facetIterator = facetSet
					.iterator();
			while (facetIterator.hasNext()) {
				IFacetRange facet = facetIterator.next();
				IProjectFacet projectFacet = facet.getProjectFacet();
				if (!result.contains(projectFacet)) {
					result.add(projectFacet);
				}
			}
		}
		return result;
	}

	/**
	 * Cause the project configuration to change based on the new programming model. The new project facet versions will change, and possibly the
	 * current runtime if it is not compatible with the new versions.  This will not update the working copy.
	 * Synchronization is performed to ensure that the project configuration stays consistent.
	 *
	 * @param newModel
	 * @throws CoreException
	 */
	@Override
	public synchronized void changeCoreFacetSet(ICoreFacetSet newModel) throws CoreException {

		tracer.trace(Tracer.TraceType.CONFIGURATION, "Changing the Core Facet to " + newModel.getId() + " " + newModel.getDescription());

		// Nothing to do until init() has completed.
		if (!initComplete)
		{
			return;
		}

		// Every change must be followed by applyFacetChangesToWorkingCopy before the next one;
		// otherwise an unchecked exception is thrown.
		if (projectConfiguration.isDirty())
		{
			throw new RuntimeException("You must apply the changes of the last call to changeProgrammingModel by calling applyTemplateChangeToWorkingCopy");
		}

		this.currentProgrammingModel = newModel;

		// The current facet versions serve as the old versions, so the defaults are computed from
		// what the project holds now.
		ProjectDefaults projectDefaults = calculateProjectDefaults(
				this.currentProjectTemplate, this.currentProgrammingModel,
				this.projectConfiguration.getProjectFacetVersions(),
				this.projectConfiguration.getDefaultRuntime(currentProgrammingModel));
		applyProjectDefaultsToConfiguration(projectDefaults);
	}

	/**
	 * Change the facet version of a facet of the project.
	 * Synchronization is performed to ensure consistency of facets changes.
	 * @param facetVersion
	 * @return
	 */
	@Override
	public synchronized IStatus changeFacetVersion(IProjectFacetVersion facetVersion) {

		tracer.trace(Tracer.TraceType.CONFIGURATION, "Changing the Facet Version to: " + facetVersion.getVersionString());
		// Reject the request until init() has completed.
		if (!initComplete)
		{
			String message = "Attempt to change facet was performed before " + this.getClass().getCanonicalName() + " was fully initialized.";
			return new Status(IStatus.ERROR, "com.ibm.faceted.project.wizard", message);
		}

		return projectConfiguration.changeFacetVersion(facetVersion, currentProjectTemplate, currentProgrammingModel);
	}

	/**
	 * Change the project template in the manager. This includes updating the
	 * facets and possibly the runtime. _The new project facet versions will
	 * change, and possibly the current runtime if it is not compatible with the
	 * new versions._
	 * Synchronization is performed to ensure that the project configuration is consistent.
	 * Also, this is an exception to the rule of no exceptions throws by public API in this class.
	 *
	 *
	 * @param newTemplate
	 * @return true if the programming model changed
	 * @throws CoreException
	 *             - Can be thrown if the template does not provide a
	 *             programming model.
	 */
	@Override
	public synchronized boolean changeProjectTemplate(IProjectTemplate newTemplate, Set<IProjectFacetVersion> oldProjectVersions) throws CoreException {

		tracer.trace(Tracer.TraceType.CONFIGURATION, "Changing the Project Template to " + newTemplate.getId() + " " + newTemplate.getDescription());

		// Ignore the call until init() has completed.
		if (!initComplete)
		{
			return false;
		}

		boolean programmingModelChanged = false;

		if (projectConfiguration.isDirty())
		{
			throw new RuntimeException("You must apply the changes of the last call to changeProjectTemplate by calling applyTemplateChangeToWorkingCopy");
		}

		// Dispose of the current delegate
		if (currentProjectTemplateDelegate != null)
		{
			currentProjectTemplateDelegate.dispose();
		}

		this.currentProjectTemplate = newTemplate;
		this.currentProjectTemplateDelegate = null; // Set to null in case the next thing fails

		// Create and initialize the new delegate
		currentProjectTemplateDelegate = DelegateUtil.createProjectTemplateDelegate(currentProjectTemplate);

		Set<ICoreFacetSet> coreFacetSets = wizardLevelExtPtMgr.getCoreFacetSetsForTemplate(this.currentProjectTemplate);
		// The current programming model is kept if the new template offers it; otherwise the
		// template's default is used, and true is returned.
		programmingModelChanged = !coreFacetSets.contains(this.currentProgrammingModel);
		if (programmingModelChanged) {
			this.currentProgrammingModel = wizard.getDefaultCoreFacetSetForProjectTemplate(this.currentProjectTemplate);
		}

		ProjectDefaults projectDefaults = calculateProjectDefaults(this.currentProjectTemplate,
				this.currentProgrammingModel, oldProjectVersions, this.projectConfiguration.getDefaultRuntime(currentProgrammingModel));
		applyProjectDefaultsToConfiguration(projectDefaults);

		// Let the delegate update anything it needs to
		if (currentProjectTemplateDelegate != null)
		{
			currentProjectTemplateDelegate.setProjectManager(wizard);
			currentProjectTemplateDelegate.projectTemplateSelected();
		}

		tracer.trace(Tracer.TraceType.CONFIGURATION, "The project template was changed: " + programmingModelChanged);
		return programmingModelChanged;
	}

	/**
	 * Change the default runtime in the manager. The current project template
	 * stays the same, however, facets and the default runtime may change. The
	 * project configuration is only updated if the validation of the change
	 * does not return an error status.
	 * Synchronization is performed to ensure consistent changes to the project configuration.
	 * Also, this is an exception to the rule of no exceptions throws by public API in this class.
	 *
	 * @param runtime
	 * @return
	 * @throws CoreException
	 */
	@Override
	public synchronized IStatus changeRuntime(IRuntime runtime, Set<IProjectFacetVersion> oldProjectVersions) throws CoreException {

		// Unlike most methods, there is no initComplete check here; workingCopy must already have
		// been set by init().
		IStatus result = Status.OK_STATUS;

		if (projectConfiguration.isDirty())
		{
			throw new RuntimeException("You must apply the changes of the last call to changeDefaultRuntime by calling applyTemplateChangeToWorkingCopy");
		}

		// Nothing to do if runtime has not changed
		if (!equal(workingCopy.getPrimaryRuntime(), runtime))
		{
			result = validateRuntimeChange(runtime, oldProjectVersions);

			// A WARNING still goes ahead: user-added facets that do not fit are dropped and the
			// compatible ones are merged into the new defaults.
			if (result.getSeverity() != IStatus.ERROR)
			{
				ProjectDefaults newProjectDefaults = calculateProjectDefaults(
						this.currentProjectTemplate,
						this.currentProgrammingModel, oldProjectVersions,
						runtime);

				if (newProjectDefaults != null) {
					Set<IProjectFacetVersion> userAddedFacets = getUserFacetSet(
							runtime, newProjectDefaults.newProjectFacetVersions,
							true);
					// The requested runtime always replaces whatever runtime the calculation
					// chose.
					newProjectDefaults.changeRuntime = true;
					newProjectDefaults.newRuntime = runtime;
					newProjectDefaults.newProjectFacetVersions
							.addAll(userAddedFacets);
					// Recorded for the current programming model, so later recalculations for this
					// model start from this runtime.
					this.projectConfiguration.setDefaultRuntime(
							this.currentProgrammingModel,
							runtime);

					applyProjectDefaultsToConfiguration(newProjectDefaults);
				}
			}
		}
		return result;
	}

	/**
	 * Get rid of everything the manager is holding onto. After calling this
	 * method, this object is useless.
	 * Synchronization is performed to ensure that at the time this method completes, no other
	 * method of this class can be called.
	 */
	public synchronized void dispose() {
		// Mark that the object is not ready to handle requests
		initComplete = false;
		// Remove from the map
		wizardToConfigurationManagerMap.remove(wizard);
		// Dispose of the current delegate
		if (currentProjectTemplateDelegate != null)
		{
			currentProjectTemplateDelegate.dispose();
		}
		// Null everything out to destroy the object
		this.currentProjectTemplateDelegate = null;
		this.projectConfiguration = null;
		this.currentProjectTemplate = null;
		this.currentProgrammingModel = null;
		this.dataModel = null;
		this.workingCopy = null;
		this.wizardLevelExtPtMgr = null;
	}

	/**
	 * Null-safe equality: two nulls are equal, and one null is never equal to a non-null value.
	 */
	private boolean equal(Object o1, Object o2) {
		if (o1 == null && o2 == null) {
			return true;
		} else if (o1 == null || o2 == null) {
			return false;
		} else {
			return o1.equals(o2);
		}
	}

	/**
	 * The input set is copied, null exclusions are ignored, and only runtimes that support every
	 * required facet are kept, in RuntimeComparator order. The result is an empty array when none
	 * qualify.
	 */
	private IRuntime[] filterAndSortTargetRuntimes(Set<IProjectFacet> requiredFacets, Set<IRuntime> allRuntimes, IRuntime... runtimesToExclude) {
		Set<IRuntime> baseRuntimes = new HashSet<IRuntime>(allRuntimes);
		for (IRuntime runtime : runtimesToExclude) {
			if (runtime != null)
			{
				baseRuntimes.remove(runtime);
			}
		}
		Set<IRuntime> unsortedResult = new HashSet<IRuntime>();

		for (IRuntime runtime : baseRuntimes) {
			if (runtimeSupportsRequiredFacets(requiredFacets, runtime)) {
				unsortedResult.add(runtime);
			}
		}
		List<IRuntime> sortedResult = new ArrayList<IRuntime>(unsortedResult);
		Collections.sort(sortedResult, new RuntimeComparator());

		return sortedResult.toArray(new IRuntime[0]);
	}

	/**
	 * Synchronization is performed to ensure that changes to to the project configuration don't happen
	 * while this is happening.
	 * @return
	 */
	@Override
	public synchronized ICoreFacetSet getCoreFacetSet() {
		// Nothing is available until init() has completed.
		if (!initComplete)
		{
			return null;
		}

		return this.currentProgrammingModel;
	}

	/**
	 * Synchronization is performed to ensure that changes to to the project configuration don't happen
	 * while this is happening.
	 * @return
	 */
	@Override
	public synchronized Set<IProjectFacet> getFixedProjectFacets() {
		// Nothing is available until init() has completed.
		if (!initComplete)
		{
			return null;
		}

		return projectConfiguration.getFixedProjectFacets();
	}

	/**
	 * Calculates the set of facets that are incompatible with the runtime and the
	 * project model.
	 * Synchronization is performed to ensure consistency while this calculation is done.
	 *
	 * @param newRuntime
	 * @return
	 */
	@Override
	public synchronized Set<IProjectFacetVersion> getIncompatibleFacets(IRuntime newRuntime, Set<IProjectFacetVersion> oldFacetVersions) {
		// Returns the user-added facets that would be dropped for newRuntime. On CoreException it
		// logs the error and returns an empty set, as it does when no valid configuration exists.
		Set<IProjectFacetVersion> result = new HashSet<IProjectFacetVersion>();
		try
		{
			ProjectDefaults newProjectDefaults = calculateProjectDefaults(
					this.currentProjectTemplate,
					this.currentProgrammingModel,
					oldFacetVersions,
					newRuntime);

			if (newProjectDefaults != null) {
				result = getUserFacetSet(newRuntime,
						newProjectDefaults.newProjectFacetVersions, false);
			}
		} catch (CoreException e) {
			logger.logException(e);
		}

		return result;
	}

	/**
	 * Synchronization is performed to ensure that changes to to the project configuration don't happen
	 * while this is happening.
	 * @return
	 */
	@Override
	public synchronized Set<IProjectFacetVersion> getProjectFacetVersions() {
		// Nothing is available until init() has completed.
		if (!initComplete)
		{
			return null;
		}

		return projectConfiguration.getProjectFacetVersions();
	}

	/**
	 * Synchronization is performed to ensure that changes to to the project configuration don't happen
	 * while this is happening.
	 * @return
	 */
	@Override
	public synchronized IProjectTemplate getProjectTemplate() {
		// Nothing is available until init() has completed.
		if (!initComplete)
		{
			return null;
		}

		return this.currentProjectTemplate;
	}

	/**
	 * Splits the user-added facets into those that fit newBaseFacetVersions and newRuntime and
	 * those that must be dropped; returnCompatible picks which set is returned. If no facets were
	 * added by the user, both sets are empty.
	 */
	private Set<IProjectFacetVersion> getUserFacetSet(IRuntime newRuntime,
			Set<IProjectFacetVersion> newBaseFacetVersions, boolean returnCompatible) {

		// Copied so that removing entries below never changes the configuration's own set.
		Set<IProjectFacetVersion> userAddedFacets = new HashSet<IProjectFacetVersion>(projectConfiguration.getUserAddedFacets());
		Set<IProjectFacetVersion> facetsToRemove = new HashSet<IProjectFacetVersion>();

		if (!userAddedFacets.isEmpty())
		{
			// If the runtime is not supported, add those facets to the set of facets to remove

			if (newRuntime != null) {
				for (IProjectFacetVersion projectFacetVersion : userAddedFacets) {
					if (!newRuntime.supports(projectFacetVersion)) {
						facetsToRemove.add(projectFacetVersion);
					}
				}
			}

			userAddedFacets.removeAll(facetsToRemove);

			// Validate the remaining set in its entirety.
			// If it fails, add the install actions one at a time and
			// remove the facets whose actions fail the check.
			Set<IFacetedProject.Action> completeActionSet = new HashSet<IFacetedProject.Action>();

			for (IProjectFacetVersion projectFacetVersion : userAddedFacets)
			{
				completeActionSet.add(new IFacetedProject.Action(IFacetedProject.Action.Type.INSTALL, projectFacetVersion, null));
			}

			// The whole set is checked once. Only on ERROR are the actions replayed one at a time
			// in the order ProjectFacetsManager.sort gives. Each action whose addition turns the
			// check to ERROR is dropped, and later actions are checked without it. Example: for
			// {A, B, C} sorted as A, B, C, if {A} passes, {A, B} fails and {A, C} passes, the kept
			// set is {A, C} and {B} is removed.
			if (!completeActionSet.isEmpty() && ProjectFacetsManager.check(newBaseFacetVersions, completeActionSet).getSeverity() == IStatus.ERROR) {
				List<IFacetedProject.Action> actionList = new ArrayList<IFacetedProject.Action>(completeActionSet);
				ProjectFacetsManager.sort(newBaseFacetVersions, actionList);
				Set<IFacetedProject.Action> iterativeActionSet = new HashSet<IFacetedProject.Action>();
				for (IFacetedProject.Action action : actionList) {
					iterativeActionSet.add(action);
					if (ProjectFacetsManager.check(newBaseFacetVersions, iterativeActionSet).getSeverity() == IStatus.ERROR) {
						facetsToRemove.add(action.getProjectFacetVersion());
						iterativeActionSet.remove(action);
					}
				}
				userAddedFacets.removeAll(facetsToRemove);
			}
		}

		// facetsToRemove holds both the facets the runtime does not support and those the check
		// rejected.
		return returnCompatible ? userAddedFacets : facetsToRemove;
	}

	@Override
	public synchronized boolean hasFacet(String facetId) {
		return projectConfiguration.hasFacet(facetId);
	}

	@Override
	public synchronized boolean hasFacetVersion(IProjectFacetVersion facetVersion) {
		return projectConfiguration.hasFacetVersion(facetVersion);
	}


	/**
	 * Synchronization is performed to ensure consistency of the project configuration during this call.
	 * @param initialTemplate
	 * @param initialProgrammingModel
	 * @param initialRuntimeMap
	 * @param initialProjectFacetVersions
	 * @throws CoreException
	 */
	public synchronized void init(IProjectTemplate initialTemplate,
			final ICoreFacetSet initialProgrammingModel,
			Map<ICoreFacetSet, IRuntime> initialRuntimeMap,
			Set<IProjectFacetVersion> initialProjectFacetVersions)
					throws CoreException {

		// These fields must be set first, because everything below reads them.
		this.dataModel = wizard.getDataModel();
		this.wizardLevelExtPtMgr = wizard.getExtensionPointManager();
		this.workingCopy = (IFacetedProjectWorkingCopy) dataModel
				.getProperty(IFacetProjectCreationDataModelProperties.FACETED_PROJECT_WORKING_COPY);

		// Use the initial template and programming model if they are
		// valid.  Otherwise, use the wizard's default template and its
		// default programming model.
		if (validateInitialValues(initialProjectFacetVersions,
				initialTemplate, initialProgrammingModel))
		{
			this.currentProjectTemplate = initialTemplate;
			this.currentProgrammingModel = initialProgrammingModel;
		}
		else
		{
			this.currentProjectTemplate = wizard.getDefaultProjectTemplate();
			if (this.currentProjectTemplate == null)
			{
				IStatus status = new Status(IStatus.ERROR, "com.ibm.faceted.project.wizard", "No default template was available.");
				throw new CoreException(status);
			}
			this.currentProgrammingModel = wizard.getDefaultCoreFacetSetForProjectTemplate(this.currentProjectTemplate);
		}

		Set<ICoreFacetSet> programmingModels = this.wizardLevelExtPtMgr.getCoreFacetSets();
		for (ICoreFacetSet programmingModel : programmingModels)
		{
			// A default runtime is recorded for each programming model: the one from
			// initialRuntimeMap, or else the first runtime in sorted order that supports the
			// model's required facets. When neither exists, nothing is recorded for that model.
			IRuntime defaultRuntime = programmingModel != null ? initialRuntimeMap
					.get(programmingModel) : null;

			if (defaultRuntime == null) {
				// Get the first runtime that the core facet set supports
				Set<IProjectFacet> requiredFacets = FacetSetUtil.buildRequiredFacets(programmingModel.getFacets());
				IRuntime[] applicableRuntimes = filterAndSortTargetRuntimes(requiredFacets, RuntimeManager.getRuntimes());
				defaultRuntime = applicableRuntimes.length > 0 ? applicableRuntimes[0]
						: null;
			}

			if (defaultRuntime != null) {
				this.projectConfiguration.setDefaultRuntime(programmingModel,
						defaultRuntime);
			}
		}

		if (currentProjectTemplate != null && currentProgrammingModel != null)
		{
			ProjectDefaults projectDefaults = calculateProjectDefaults(this.currentProjectTemplate, this.currentProgrammingModel, initialProjectFacetVersions, projectConfiguration.getDefaultRuntime(currentProgrammingModel));
			applyProjectDefaultsToConfiguration(projectDefaults);
			// initComplete is set only after the defaults were applied. If
			// calculateProjectDefaults throws or finds no valid configuration, the manager stays
			// uninitialised and guarded methods keep rejecting calls.
			this.initComplete = true;
		}
		else if (currentProjectTemplate == null)
		{
			IStatus status = new Status(IStatus.ERROR, "com.ibm.faceted.project.wizard", "Initial project template was null.  This occurs if there is no default project template was provided by the wizard.");
			throw new CoreException(status);
		}
		else if (currentProgrammingModel == null)
		{
			IStatus status = new Status(IStatus.ERROR, "com.ibm.faceted.project.wizard", "Initial programming model was null.  This occurs if there is no default programming model was provided by the wizard.");
			throw new CoreException(status);
		}
	}

	/**
	 * With a null version expression, the presence of the facet alone counts. Otherwise the result
	 * is true if any version matching the expression is set, and an invalid expression yields
	 * false.
	 */
	public synchronized boolean isFacetSet(final String facetId, final String facetVersionExpress) {
		// Nothing is set until init() has completed.
		if (!initComplete)
		{
			return false;
		}

		IProjectFacet projectFacet = projectConfiguration.getProjectFacetById(facetId);

		if (projectFacet != null)
		{
			if (facetVersionExpress != null)
			{
				try {
					Set<IProjectFacetVersion> requestedVersions = projectFacet.getVersions(facetVersionExpress);
					Set<IProjectFacetVersion> pfvs = projectConfiguration.getProjectFacetVersions();
					for (IProjectFacetVersion requestVersion : requestedVersions)
					{
						if (pfvs.contains(requestVersion))
						{
							return true;
						}
					}
					return false;
				} catch (CoreException e) {
					// An invalid version expression is treated
					// the same as no matching facet version.
					return false;
				}
			}
			return true; //presence of facet will work since version is null
		}
		return false;
	}

	/**
	 * Remove the facet with the given id from the project configuration.
	 * @param facetId
	 * @return
	 */
	@Override
	public synchronized IStatus removeFacet(String facetId) {
		// Reject the request until init() has completed.
		if (!initComplete)
		{
			String message = "Attempt to remove facet was performed before " + this.getClass().getCanonicalName() + " was fully initialized.";
			return new Status(IStatus.ERROR, "com.ibm.faceted.project.wizard", message);
		}

		return projectConfiguration.removeFacet(facetId);
	}

	/**
	 * An empty requiredFacets set, or a null runtime, counts as supported.
	 */
	private boolean runtimeSupportsRequiredFacets(
			Set<IProjectFacet> requiredFacets, IRuntime runtime) {
		boolean result = true;

		// Yes, a null runtime can be considered to support facets,
		// so return true always.
		if (runtime == null)
		{
			return true;
		}
		for (IProjectFacet projectFacet : requiredFacets) {
			if (!runtime.supports(projectFacet)) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Order-independent comparison. Before init() it always returns false, so the update is
	 * treated as a change.
	 */
	private boolean setsEqual(Set<?> oldSet, Set<?> newSet)
	{
		// Before init() has completed, sets are never considered equal.
		if (!initComplete)
		{
			return false;
		}

		boolean equal = false;
		if (oldSet.size() == newSet.size())
		{
			equal = oldSet.containsAll(newSet) && newSet.containsAll(oldSet);
		}

		return equal;
	}

	/**
	 * Update the project facet versions setting. The previous versions are overwritten.
	 * Synchronization is performed because this method changes the state of the ProjectConfiguration.
	 * However, this method is an exception to the design principle of not having exceptions on in the
	 * public API of this class.
	 * @param newProjectFacetVersions
	 * @param newFixedProjectFacets
	 * @throws Exception
	 * @return boolean true if the update of the project template caused the facet versions
	 * 			to change
	 */
	@Override
	public synchronized boolean updateCurrentProjectTemplateFacets(Set<IProjectFacetVersion> newProjectFacetVersions, Set<IProjectFacet> newFixedProjectFacets) throws Exception {
		// Nothing to update until init() has completed.
		if (!initComplete)
		{
			return false;
		}

		boolean changed = false;

		final IStatus status = validateUpdateOfCurrentProjectTemplateFacets(newProjectFacetVersions, newFixedProjectFacets);

		if (status.getSeverity() != IStatus.ERROR)
		{
			if (currentProjectTemplate != null)
			{
				// The return value reflects only changes to facet versions; a change to fixed
				// facets alone returns false.
				if (!setsEqual(projectConfiguration.getProjectFacetVersions(), newProjectFacetVersions))
				{
					changed = true;
					projectConfiguration.setProjectFacetVersions(newProjectFacetVersions, currentProjectTemplate, currentProgrammingModel);
				}
				if (!setsEqual(projectConfiguration.getFixedProjectFacets(), newFixedProjectFacets))
				{
					projectConfiguration.setFixedFacets(newFixedProjectFacets);
				}
			}

			applyFacetChangesToWorkingCopy(false);

		}
		else
		{
			// syncExec blocks until the dialog is closed, and this object's monitor stays held the
			// whole time.
			Display.getDefault().syncExec(new Runnable()
			{

				@Override
				public void run() {
					ErrorDialog.openError(ProjectConfigurationManager.this.wizard.getShell(),
							Messages.ProjectConfigurationManager_InvalidConfig,
							Messages.ProjectConfigurationManager_InvalidConfigMessage, status);

				}

			});

			// If the new facets and fixed facets cannot be applied, then restore the old
			// facets and fixed facets.  The new values are set first, then the old ones.
			Set<IProjectFacetVersion> projectFacetVersionsToRevertTo = projectConfiguration.getProjectFacetVersions();
			Set<IProjectFacet> fixedProjectFacetsToRevertTo = projectConfiguration.getFixedProjectFacets();
			projectConfiguration.setProjectFacetVersions(newProjectFacetVersions, currentProjectTemplate, currentProgrammingModel);
			projectConfiguration.setFixedFacets(newFixedProjectFacets);

			projectConfiguration.setProjectFacetVersions(projectFacetVersionsToRevertTo, currentProjectTemplate, currentProgrammingModel);
			projectConfiguration.setFixedFacets(fixedProjectFacetsToRevertTo);

			applyFacetChangesToWorkingCopy(false);
		}

		return changed;
	}

	/**
	 * Returns the first violation found: every template preset facet and every core facet set
	 * facet must stay in the new facets and in the new fixed facets. After that, the working copy
	 * is validated as it currently is, because the new sets have not been applied to it yet.
	 */
	private IStatus validateUpdateOfCurrentProjectTemplateFacets(Set<IProjectFacetVersion> newProjectFacetVersions,
			Set<IProjectFacet> newFixedProjectFacets) {

		Set<IProjectFacet> newFacets = new HashSet<IProjectFacet>();

		for (IProjectFacetVersion pfv : newProjectFacetVersions)
		{
			newFacets.add(pfv.getProjectFacet());
		}

		Set<IProjectFacet> newFixedFacets = new HashSet<IProjectFacet>();
		for (IProjectFacet pf : newFixedProjectFacets)
		{
			newFixedFacets.add(pf);
		}

		if (currentProjectTemplate != null)
		{
			Map<IProjectFacet, IFacetRange> rangeMap = new HashMap<IProjectFacet, IFacetRange>();

			for (IFacetRange range : currentProjectTemplate.getTemplateFacetPresets())
			{
				rangeMap.put(range.getProjectFacet(), range);
			}

			// Make sure that all of the facets from the template
			// are still in the new facets.
			for (IProjectFacet templateFacet : rangeMap.keySet())
			{
				if (!newFacets.contains(templateFacet))
				{
					return new Status(IStatus.ERROR, "com.ibm.faceted.project.wizard",
							Messages.ProjectConfigurationManager_ProjectTemplateFacetRemoved);
				}
			}

			// Make sure we didn't unlock a project template facet as well
			for (IProjectFacet fixedFacet : rangeMap.keySet())
			{
				if (!newFixedFacets.contains(fixedFacet))
				{
					return new Status(IStatus.ERROR, "com.ibm.faceted.project.wizard",
							Messages.ProjectConfigurationManager_ProjectTempateFacetUnlocked);
				}
			}

		}

		if (currentProgrammingModel != null)
		{
			Map<IProjectFacet, IFacetRange> rangeMap = new HashMap<IProjectFacet, IFacetRange>();

			for (IFacetRange range : currentProgrammingModel.getFacets())
			{
				rangeMap.put(range.getProjectFacet(), range);
			}

			for (IProjectFacet templateFacet : rangeMap.keySet())
			{
				if (!newFacets.contains(templateFacet))
				{
					return new Status(IStatus.ERROR, "com.ibm.faceted.project.wizard",
							Messages.ProjectConfigurationManager_CoreFacetRemoved);
				}
			}

			for (IProjectFacet fixedFacet : rangeMap.keySet())
			{
				if (!newFixedFacets.contains(fixedFacet))
				{
					return new Status(IStatus.ERROR, "com.ibm.faceted.project.wizard",
							Messages.ProjectConfigurationManager_CoreFacetUnlocked);
				}
			}
		}

		if (workingCopy != null)
		{
			return workingCopy.validate();
		}

		return Status.OK_STATUS;
	}

	/**
	 * Validate adding the given facet version.
	 * Synchronization is performed to ensure that changes don't happen while validation is happening.
	 * @param facetVersion
	 *            - the facet version
	 * @return
	 */
	@Override
	public synchronized IStatus validateAddFacetVersion(IProjectFacetVersion facetVersion) {
		// Reject the request until init() has completed.
		if (!initComplete)
		{
			String message = "Attempt to validate add facet was performed before " + this.getClass().getCanonicalName() + " was fully initialized.";
			return new Status(IStatus.ERROR, "com.ibm.faceted.project.wizard", message);
		}
		return projectConfiguration.validateAddFacetVersion(facetVersion);
	}

	/**
	 * Validate changing the facet version
	 * Synchronization is performed to ensure that changes don't happen while validation is happening.
	 * @param facetVersion
	 * @return
	 */
	@Override
	public synchronized IStatus validateChangeFacetVersion(IProjectFacetVersion facetVersion) {
		// Reject the request until init() has completed.
		if (!initComplete)
		{
			String message = "Attempt to validate change facet was performed before " + this.getClass().getCanonicalName() + " was fully initialized.";
			return new Status(IStatus.ERROR, "com.ibm.faceted.project.wizard", message);
		}
		return projectConfiguration.validateChangeFacetVersion(facetVersion);
	}

	private boolean validateInitialValues(Set<IProjectFacetVersion> initialProjectFacetVersions,
			IProjectTemplate initialProjectTemplate, ICoreFacetSet initialProgrammingModel) {
		return initialProjectTemplate != null && initialProgrammingModel != null &&
			initialProjectFacetVersions != null && !initialProjectFacetVersions.isEmpty();
	}

	/**
	 * Validate the removal of a facet. Synchronization is performed to ensure that
	 * changes to the facet configuration don't happen while this validation is being done.
	 * @return
	 */
	@Override
	public synchronized IStatus validateRemoveFacet(String facetId) {
		// Reject the request until init() has completed.
		if (!initComplete)
		{
			String message = "Attempt to validate remove facet was performed before " + this.getClass().getCanonicalName() + " was fully initialized.";
			return new Status(IStatus.ERROR, "com.ibm.faceted.project.wizard", message);
		}

		return projectConfiguration.validateRemoveFacet(facetId);
	}

	/**
	 * Validate the change to the runtime. Synchronization is performed to ensure
	 * that changes to the facet configuration don't happen while this validation is being done.
	 * @param oldProjectVersions
	 * @param runtime
	 *            - the new runtime value
	 * @return
	 */
	@Override
	public synchronized IStatus validateRuntimeChange(IRuntime runtime, Set<IProjectFacetVersion> oldProjectVersions) {

		IStatus result = Status.OK_STATUS;

		try {
			// An unchanged runtime is OK. A null calculation result is an ERROR. Facets that would
			// be dropped produce a WARNING that lists them.
			if (equal(workingCopy.getPrimaryRuntime(), runtime)) {
				// No changes
				return result;
			}
			ProjectDefaults newProjectDefaults = calculateProjectDefaults(
					this.currentProjectTemplate,
					this.currentProgrammingModel, oldProjectVersions,
					runtime);
			// Getting null means there is no valid configuration.
			if (newProjectDefaults != null) {
				Set<IProjectFacetVersion> facetsToRemove = getUserFacetSet(runtime,
						newProjectDefaults.newProjectFacetVersions, false);
				if (!facetsToRemove.isEmpty()) {
					StringBuilder builder = new StringBuilder(
							Messages.ProjectConfigurationManager_FeatureConfictWithRuntimeError);
					for (IProjectFacetVersion projectFacetVersion : facetsToRemove) {
						builder.append(projectFacetVersion.getProjectFacet()
								.getLabel());
						builder.append(" "); //$NON-NLS-1$
						builder.append(projectFacetVersion.getVersionString());
						builder.append("\n"); //$NON-NLS-1$
					}
					String message = builder.toString();
					// Drops the final newline. For example, "A 1.0\nB 2.0\n" becomes "A 1.0\nB
					// 2.0".
					message = message.substring(0, message.length() - 1);
					result = new Status(IStatus.WARNING,
							"com.ibm.faceted.project.wizard", message);
				}
			} else {
				result = new Status(
						IStatus.ERROR,
						"com.ibm.faceted.project.wizard",
						Messages.ProjectConfigurationManager_RuntimeAndFacetsAreNotCompatible);
			}
		} catch (CoreException e) {
			// A CoreException is returned as the result status and logged instead of being thrown.
			result = e.getStatus();
			logger.logError(result);
		}

		return result;
	}

	/**
	 * Calculate the facet versions and runtime to use for the given project
	 * template and programming model.
	 *
	 * @param projectTemplate
	 * @param programmingModel
	 * @param oldProjectVersions
	 * @param defaultRuntime
	 * @return the new project defaults, or null if no valid configuration was found
	 * @throws CoreException
	 */
	private ProjectDefaults calculateProjectDefaults(
			IProjectTemplate projectTemplate,
			ICoreFacetSet programmingModel,
			Set<IProjectFacetVersion> oldProjectVersions,
			IRuntime defaultRuntime) throws CoreException
	{
		// Tries candidates in a fixed order and stops at the first valid one: the given default
		// runtime, then the primary runtime, then the other targeted runtimes together, then each
		// installed runtime, and finally no runtime at all. The result is null only when even the
		// no-runtime attempt is invalid, so callers must check for null.
		debugger.debug(Debugger.DebugType.CONFIGURATION, "Begin calculateProjectDefaults()");
		if ((projectTemplate == null) || (programmingModel == null))
		{
			if (this.currentProjectTemplate == null)
			{
				IStatus status = new Status(IStatus.ERROR, "com.ibm.faceted.project.wizard",
						"Cannot calculate project defaults because project template was null.");
				throw new CoreException(status);
			}

			if (currentProgrammingModel == null)
			{
				IStatus status = new Status(IStatus.ERROR, "com.ibm.faceted.project.wizard",
						"Cannot calculate project defaults because programming model was null.");
				throw new CoreException(status);
			}
		}
		IRuntime newRuntime = null;
		boolean changeRuntime = false;
		ProjectDefaults result = null;

		FacetCompatiblityCalculator successCalculator = null;

		Set<IProjectFacet> requiredFacets = FacetSetUtil.buildRequiredFacets(projectTemplate, programmingModel);

		// Calculate the default version of each facet
		Map<IProjectFacet, IProjectFacetVersion> defaultVersionMap = FacetSetUtil.buildDefaultVersionSet(projectTemplate, programmingModel, oldProjectVersions == null ? new HashSet<IProjectFacetVersion>() : oldProjectVersions);

		Map<IProjectFacet, Set<IProjectFacetVersion>> unionOfTemplateAndProgrammingModel = FacetSetUtil.mergeOfTemplateAndCoreFacetSet(projectTemplate, programmingModel);

		// First try the default runtime
		if (runtimeSupportsRequiredFacets(requiredFacets, defaultRuntime))
		{
			FacetCompatiblityCalculator calculator = new FacetCompatiblityCalculator(
					requiredFacets,
					unionOfTemplateAndProgrammingModel, defaultVersionMap,
					new IRuntime[] { defaultRuntime });

			if (calculator.isValid())
			{
				successCalculator = calculator;
				// The default runtime only counts as a change when it differs from the current
				// primary runtime. If they are equal, changeRuntime stays false and the working
				// copy keeps its runtime.
				if (!equal(defaultRuntime, workingCopy.getPrimaryRuntime()))
				{
					changeRuntime = true;
					newRuntime = defaultRuntime;
				}
			}
		}

		// Use the existing primary runtime next, if the primary runtime
		// and the default runtime are not equal
		// (if they are equal, then we've already run the test above)
		IRuntime primaryRuntime = workingCopy.getPrimaryRuntime();
		// Skipped when the primary equals the default, because that runtime was already tried
		// above. A success here leaves changeRuntime false, since the primary runtime is already
		// in place.
		if ((successCalculator == null) &&
				!equal(primaryRuntime, defaultRuntime) &&
				runtimeSupportsRequiredFacets(requiredFacets, primaryRuntime))
		{
				FacetCompatiblityCalculator calculator = new FacetCompatiblityCalculator(
						requiredFacets,
						unionOfTemplateAndProgrammingModel, defaultVersionMap,
						new IRuntime[] { primaryRuntime });

				if (calculator.isValid())
				{
					successCalculator = calculator;
				}
		}

		// Use the existing targeted runtimes, if there are any besides the
		// default and primary and they support the required facets.
		if (successCalculator == null)
		{
			IRuntime[] targetedRuntimes = filterAndSortTargetRuntimes(requiredFacets, workingCopy.getTargetedRuntimes(), defaultRuntime, primaryRuntime);
			if ((targetedRuntimes != null) && (targetedRuntimes.length > 0))
			{
				FacetCompatiblityCalculator calculator = new FacetCompatiblityCalculator(
						requiredFacets,
						unionOfTemplateAndProgrammingModel, defaultVersionMap,
						targetedRuntimes);

				if (calculator.isValid())
				{
					successCalculator = calculator;
				}
			}
		}

		// Try each installed runtime that supports the required facets.
		if (successCalculator == null)
		{
			// The default and primary runtimes are excluded because they were already tried.
			// Candidates run in RuntimeComparator order, and the first valid one becomes the new
			// runtime.
			IRuntime[] applicableTargetRuntimes = filterAndSortTargetRuntimes(requiredFacets, RuntimeManager.getRuntimes(), defaultRuntime, primaryRuntime);
			if(applicableTargetRuntimes != null){
				for (IRuntime runtime: applicableTargetRuntimes) {
					FacetCompatiblityCalculator calculator = new FacetCompatiblityCalculator(
							requiredFacets,
							unionOfTemplateAndProgrammingModel, defaultVersionMap,
							new IRuntime[] { runtime });

					if (calculator.isValid())
					{
						successCalculator = calculator;
						newRuntime = runtime;
						changeRuntime = true;
						break;
					}
				}
			}
		}

		// Finally try without a runtime
		if (successCalculator == null)
		{
			// Cleared so that a no-runtime result reports changeRuntime true with a null
			// newRuntime, which means the runtime is cleared.
			newRuntime = null;
			FacetCompatiblityCalculator calculator = new FacetCompatiblityCalculator(
					requiredFacets,
					unionOfTemplateAndProgrammingModel, defaultVersionMap,
					null);
			if (calculator.isValid())
			{
				successCalculator = calculator;
				changeRuntime = true;
			}
		}

		if (successCalculator != null)
		{
			result = new ProjectDefaults();
			result.newProjectFacetVersions = successCalculator
					.getProjectFacetVersions();
			result.newRuntime = newRuntime;
			result.changeRuntime = changeRuntime;
		}
		debugger.debug(Debugger.DebugType.CONFIGURATION, "End calculateProjectDefaults(). Project defaults: " + (result != null ? result.getClass().getCanonicalName() : "null"));
		return result;
	}


}
