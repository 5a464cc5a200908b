// Stand-in for the host platform's com.intellij.ide.util.projectWizard.importSources.ProjectFromSourcesBuilder.
package com.intellij.ide.util.projectWizard.importSources;

public class ProjectFromSourcesBuilder {
}
