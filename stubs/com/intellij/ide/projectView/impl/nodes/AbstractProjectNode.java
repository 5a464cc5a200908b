// Stand-in for the host platform's com.intellij.ide.projectView.impl.nodes.AbstractProjectNode.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.ModuleGroup;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.lang.reflect.Constructor;

/** The root node of a project view: the project, with its modules (or module groups) under it. */
public abstract class AbstractProjectNode extends ProjectViewNode<Project> {
  protected AbstractProjectNode(Project project, Project value, ViewSettings viewSettings) {
    super(project, value, viewSettings);
  }

  protected abstract AbstractTreeNode createModuleGroup(Module module) throws InstantiationException;

  protected abstract AbstractTreeNode createModuleGroupNode(ModuleGroup moduleGroup) throws InstantiationException;

  /** Creates a node of the class through its constructor that takes the project, the value and the settings. */
  protected AbstractTreeNode createTreeNode(Class<? extends AbstractTreeNode> nodeClass, Project project, Object value,
                                            ViewSettings settings) {
    for (Constructor<?> constructor : nodeClass.getConstructors()) {
      Class<?>[] types = constructor.getParameterTypes();
      if (types.length == 3 && types[0].isInstance(project) && (value == null || types[1].isInstance(value))
          && (settings == null || types[2].isInstance(settings))) {
        try {
          return (AbstractTreeNode)constructor.newInstance(project, value, settings);
        }
        catch (ReflectiveOperationException e) {
          throw new IllegalStateException("Cannot create " + nodeClass.getName() + " for " + value, e);
        }
      }
    }
    throw new IllegalArgumentException(nodeClass.getName() + " has no constructor for (project, " + value + ", settings)");
  }

  @Override
  protected void update(PresentationData presentation) {
    presentation.setPresentableText(getValue().getName());
    presentation.setLocationString(getValue().getBasePath());
  }

  @Override
  public boolean contains(VirtualFile file) {
    return someChildContainsFile(file);
  }
}
