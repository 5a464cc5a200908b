/*
 * Holds one coverage suite for Ruby runs: on top of the base suite data it carries the engine that
 * produced it, an optional working directory and the module the run belongs to. writeExternal and
 * readExternal save and restore the working directory and the module name as extra attributes on
 * the base element. Only the module name survives that round trip, so after readExternal the
 * module is null until getModule looks the name up among the project's modules under a read
 * action. The engine is set only by the constructors, and this class writes no attribute for it.
 */
package org.jetbrains.plugins.ruby.coverage;

import com.intellij.coverage.BaseCoverageSuite;
import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageFileProvider;
import com.intellij.coverage.CoverageRunner;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RubyCoverageSuite extends BaseCoverageSuite {
  /**
   * Engine given to either constructor and returned unchanged by getCoverageEngine.
   */
  private final CoverageEngine myCoverageEngine;
  private String myWorkingDirectory;

  /**
   * Attribute names in the saved element; renaming them makes suites saved earlier read back a
   * null working directory or module name.
   */
  private static final String WORKING_DIRECTORY = "WORKING_DIRECTORY";
  private static final String MODULE_NAME = "MODULE_NAME";

  /**
   * Resolved module; null after readExternal until getModule finds it by name.
   */
  private Module myModule;
  /**
   * Module name kept so the module can be saved and found again; stays null when the constructor
   * gets a null module.
   */
  private String myModuleName;

  /**
   * Leaves the working directory and module fields null; readExternal can fill the working
   * directory and module name later.
   */
  public RubyCoverageSuite(@NotNull final RubyCoverageEngine coverageSupportProvider) {
    myCoverageEngine = coverageSupportProvider;
  }

  public RubyCoverageSuite(final String name, @Nullable final CoverageFileProvider fileProvider,
                           final long lastCoverageTimeStamp, final boolean coverageByTestEnabled,
                           final boolean tracingEnabled, final boolean trackTestFolders,
                           @Nullable final CoverageRunner coverageRunner,
                           @Nullable final String workingDirectory,
                           @NotNull final RubyCoverageEngine coverageSupportProvider,
                           final Project project,
                           @Nullable final Module module) {
    super(name, fileProvider, lastCoverageTimeStamp, coverageByTestEnabled, tracingEnabled, trackTestFolders, coverageRunner,
          project);
    myWorkingDirectory = workingDirectory;
    myCoverageEngine = coverageSupportProvider;
    myModule = module;
    // With a null module the name stays null, so writeExternal omits MODULE_NAME.
    if (myModule != null) {
      myModuleName = myModule.getName();
    }
  }

  @Nullable
  public String getWorkingDirectory() {
    return myWorkingDirectory;
  }

  @NotNull
  public CoverageEngine getCoverageEngine() {
    return myCoverageEngine;
  }

  @Override
  public void writeExternal(final Element element) throws WriteExternalException {
    super.writeExternal(element);
    // Written only when the working directory is set; readExternal then reads back whatever the
    // attribute holds, or null if it is absent.
    if (myWorkingDirectory != null) {
      element.setAttribute(WORKING_DIRECTORY, myWorkingDirectory);
    }

    // Same rule as the working directory: the attribute is written only for a non-null name.
    if (myModuleName != null) {
      element.setAttribute(MODULE_NAME, myModuleName);
    }
  }

  @Override
  public void readExternal(Element element) throws InvalidDataException {
    super.readExternal(element);
    myWorkingDirectory = element.getAttributeValue(WORKING_DIRECTORY);
    // Only the name is replaced; a module resolved before this call stays in myModule.
    myModuleName = element.getAttributeValue(MODULE_NAME);
  }

  @Nullable
  private Module findModule(final String moduleName) {
    final Project project = getProject();
    // Returning null here leaves myModule null, so the next getModule call tries the lookup again.
    if (project == null || project.isDisposed()) {
      return null;
    }

    // Module lookups run inside a read action; the result is null when no module has that name.
    return ReadAction.compute(
      () -> ModuleManager.getInstance(project).findModuleByName(moduleName)
    );
  }

  @Nullable
  public Module getModule() {
    // readExternal only restores the module name, so the module itself is looked up lazily here
    if (myModule == null && myModuleName != null) {
      // A failed lookup leaves myModule null, so every later call repeats the search until it
      // succeeds.
      myModule = findModule(myModuleName);
    }
    return myModule;
  }
}
