// Stand-in for the host platform's com.intellij.ide.util.projectWizard.SourcePathsBuilder.
package com.intellij.ide.util.projectWizard;

public interface SourcePathsBuilder {
}
