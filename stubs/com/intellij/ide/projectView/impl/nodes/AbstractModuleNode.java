// Stand-in for the host platform's com.intellij.ide.projectView.impl.nodes.AbstractModuleNode.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** A project view node for a module. */
public abstract class AbstractModuleNode extends ProjectViewNode<Module> {
  protected AbstractModuleNode(Project project, Module module, ViewSettings viewSettings) {
    super(project, module, viewSettings);
  }

  @Override
  protected void update(PresentationData presentation) {
    presentation.setPresentableText(String.valueOf(getValue()));
  }

  @Override
  public boolean contains(VirtualFile file) {
    // Asks the children here; the platform's module node checks the module's content roots
    // instead.
    return someChildContainsFile(file);
  }

  @Override
  public boolean canRepresent(Object element) {
    return getValue() != null && getValue().equals(element);
  }
}
