// Stand-in for the host platform's com.intellij.ide.util.projectWizard.importSources.ProjectStructureDetector.
package com.intellij.ide.util.projectWizard.importSources;

public class ProjectStructureDetector {
}
