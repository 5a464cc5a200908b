// Stand-in for the host platform's com.intellij.ide.structureView.StructureViewBuilder.
package com.intellij.ide.structureView;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;

/** Creates the structure view of a file. */
public interface StructureViewBuilder {
  StructureView createStructureView(FileEditor fileEditor, Project project);
}
