// Stand-in for the host platform's com.intellij.ide.util.projectWizard.importSources.DetectedContentRoot.
package com.intellij.ide.util.projectWizard.importSources;

public class DetectedContentRoot {
}
