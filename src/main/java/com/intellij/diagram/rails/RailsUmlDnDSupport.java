/*
 * Lets users drop Rails models onto the diagram from the project view or as Ruby files.
 * isAcceptedForDnD decides what may be dropped, and wrapToModelObject turns an accepted object
 * into the classes to add. Project-view nodes are told apart by their location root mark: a single
 * model class, or the models directory. A Ruby file is accepted only when RailsModel.fromFile
 * finds a Rails model for it.
 */
package com.intellij.diagram.rails;

import com.intellij.diagram.extras.providers.DiagramDnDProvider;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;

public class RailsUmlDnDSupport implements DiagramDnDProvider<RClass> {
  /**
   * A model-class node needs a valid PSI element, and a models-subtree node needs a valid
   * directory; NodeIds with any other mark are not accepted.
   */
  public boolean isAcceptedForDnD(Object obj, Project project) {
    if (obj instanceof NodeId) {
      final String nodeId = ((NodeId) obj).getLocationRootMark();
      if ("AR_MODELCLASS_IN_MODELS_SUBTREE".equals(nodeId)) {
        final PsiElement arModelClass = ((NodeId) obj).getPsiElement();
        return arModelClass != null && arModelClass.isValid();
      }
      if ("MODELS_SUBTREE".equals(nodeId)) {
        final PsiElement modelSubtree = ((NodeId) obj).getPsiElement();
        return modelSubtree instanceof PsiDirectory && modelSubtree.isValid();
      }
    }
    if (obj instanceof RFile) {
      // A Ruby file is accepted only when RailsModel.fromFile returns a model for it.
      final RailsModel railsModel = RailsModel.fromFile((PsiFile)obj);
      return railsModel != null;
    }
    return false;
  }

  public RClass[] wrapToModelObject(Object obj, Project project) {
    if (obj instanceof NodeId) {
      final String nodeId = ((NodeId) obj).getLocationRootMark();
      if ("AR_MODELCLASS_IN_MODELS_SUBTREE".equals(nodeId)) {
        // Wraps the node's PSI element as the only class in the result.
        return new RClass[]{(RClass)((NodeId) obj).getPsiElement()};
      }
      else if ("MODELS_SUBTREE".equals(nodeId)) {
        final List<RClass> rClasses = new ArrayList<RClass>();
        final PsiElement modelSubtree = ((NodeId) obj).getPsiElement();
        if (modelSubtree instanceof PsiDirectory) {
          // Only files directly in the directory are read, not subdirectories, and each file that
          // is an RContainer contributes its classes.
          final PsiFile[] psiFiles = ((PsiDirectory)modelSubtree).getFiles();
          for (PsiFile file : psiFiles) {
            if (!(file instanceof RContainer)) {
              continue;
            }
            // Only top-level classes are taken, so classes nested inside another class are not
            // added.
            final List<RClass> rClassList = RContainerUtil.getTopLevelClasses((RContainer)file);
            rClasses.addAll(rClassList);
          }
        }
        return rClasses.toArray(new RClass[0]);
      }
      // NodeIds with any other mark produce an empty array.
      return new RClass[0];
    }

    // Any other object is cast to RContainer, and its top-level classes are returned.
    final List<RClass> rClassList = RContainerUtil.getTopLevelClasses((RContainer)obj);
    return rClassList.toArray(new RClass[0]);
  }
}
