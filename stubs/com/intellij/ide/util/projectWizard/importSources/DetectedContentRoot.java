// Stand-in for the host platform's com.intellij.ide.util.projectWizard.importSources.DetectedContentRoot.
package com.intellij.ide.util.projectWizard.importSources;

import com.intellij.openapi.module.ModuleType;

import java.io.File;

/** A folder found to be a module's content, of a module type (and others it may also be). */
public class DetectedContentRoot extends DetectedProjectRoot {
  private final String myRootTypeName;
  private final ModuleType myModuleType;
  private final ModuleType[] myTypesToReplace;

  public DetectedContentRoot(File directory, String rootTypeName, ModuleType moduleType, ModuleType... typesToReplace) {
    super(directory);
    myRootTypeName = rootTypeName;
    myModuleType = moduleType;
    // Kept here but never read, unlike the platform's getTypesToReplace.
    myTypesToReplace = typesToReplace;
  }

  @Override
  public String getRootTypeName() { return myRootTypeName; }

  public ModuleType getModuleType() { return myModuleType; }
}
