/*
 * Lets Ruby classes and modules be dragged onto the diagram. Two kinds of object are accepted: a
 * project-view node id whose element is a class or module, and a Ruby file that declares at least
 * one top-level class or module. wrapToModelObject turns an accepted object into containers to
 * add: the node id's own element, or all top-level classes followed by all top-level modules.
 */
package com.intellij.diagram.ruby;

import com.intellij.diagram.extras.providers.DiagramDnDProvider;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;

public class RubyUmlDnDSupport implements DiagramDnDProvider<RContainer> {
  @Override
  public boolean isAcceptedForDnD(Object obj, Project project) {
    if (obj instanceof NodeId) {
      NodeId id = (NodeId)obj;
      PsiElement element = id.getPsiElement();
      return element instanceof RClass || element instanceof RModule;
    }

    if (obj instanceof RFile) {
      // A file with only nested declarations and nothing at top level is rejected.
      return !RContainerUtil.getTopLevelClasses((RFile)obj).isEmpty() || !RContainerUtil.getTopLevelModules((RFile)obj).isEmpty();
    }

    return false;
  }

  @Override
  public RContainer[] wrapToModelObject(Object obj, Project project) {
    if (obj instanceof NodeId) {
      // Acceptance already limited node ids to classes and modules, both of which this code treats
      // as containers.
      return new RContainer[]{(RContainer)((NodeId)obj).getPsiElement()};
    }
   // Every object that is not a node id is cast to RContainer, so only objects accepted by
   // isAcceptedForDnD should reach this point.
   List<RClass> classes = RContainerUtil.getTopLevelClasses((RContainer)obj);
   List<RModule> modules= RContainerUtil.getTopLevelModules((RContainer)obj);
   List<RContainer> all = new ArrayList<>();
   all.addAll(classes);
   all.addAll(modules);

   // Classes come before modules in the returned array.
   return all.toArray(new RContainer[all.size()]);
  }
}
