// Stand-in for the host platform's com.intellij.ide.util.projectWizard.importSources.DetectedProjectRoot.
package com.intellij.ide.util.projectWizard.importSources;

public class DetectedProjectRoot {
}
