/*
 * Decides what a gem diagram can be opened from and how its items are labelled. findInDataContext
 * turns a single selected library, in a project with exactly one Ruby-enabled module, into a
 * placeholder for the matching gem. It does so only when that gem or one of its dependencies has
 * an app/models folder, and the placeholder carries the resolved dependency set. Any RClass is
 * accepted as a node, and titles and tooltips use the class name, while getItemName prefers the
 * fully qualified name with nesting for classes.
 */
package com.intellij.diagram.gems;

import com.intellij.diagram.AbstractDiagramElementManager;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.diagram.rails.associations.AssociationProperty;
import com.intellij.ide.projectView.impl.nodes.NamedLibraryElement;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;

import java.util.Set;

import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class GemsUmlElementManager extends AbstractDiagramElementManager<RClass> {

  @Override
  public RClass findInDataContext(DataContext context) {
    String gemName = null;
    Project project = CommonDataKeys.PROJECT.getData(context);
    if (project == null) return null;
    Module[] modules = RModuleUtil.getInstance().getAllModulesWithRubySupport(project);

    // With zero or several Ruby modules there is no single module in which to look up the gem, so
    // no diagram is offered.
    if (modules.length != 1) {
      return null;
    }

    Module module = modules[0];

    NamedLibraryElement[] data = context.getData(NamedLibraryElement.ARRAY_DATA_KEY);
    // Exactly one selected library is needed; no selection or a multi-selection leaves gemName
    // null, which ends the lookup below.
    if (data != null && data.length == 1) {
      NamedLibraryElement library = data[0];
      String libName = library.getName();
      // Example: a library shown as "foo 1.2" gives the gem name "foo".
      gemName = GemsUmlUtil.getExactGemName(libName);
    }
    if (gemName == null) return null;
    GemInfo gem = GemSearchUtil.findGem(module, gemName);

    if (gem == null) return null;

    Set<GemInfo> gems = GemManager.getAllGems(module);

    VirtualFile modelsFolder = GemsUmlUtil.getModelsFolder(gem);

    GemsUmlDummyModel dummy = null;
    Set<GemInfo> dependentGems = GemsUmlUtil.getDependentGems(gem, gems);
    // A gem without its own models folder still qualifies if any dependency has one; each match
    // builds a fresh placeholder for the same gem, and the last one is kept.
    if (modelsFolder == null) {
      // check if dependencies have app/models
      for (GemInfo dependency : dependentGems) {
        if (GemsUmlUtil.getModelsFolder(dependency) != null) {
          dummy = new GemsUmlDummyModel(module, gem);
        }
      }
    } else {
      dummy = new GemsUmlDummyModel(module, gem);
    }

    // The dependency set is attached only when a placeholder was made; otherwise null tells the
    // caller that no diagram applies.
    if (dummy != null) {
      dummy.setDependencies(dependentGems);
    }

    return dummy;
  }

  @Override
  public boolean isAcceptableAsNode(Object o) {
    if (o instanceof RClass) {
      return true;
    }

    return false;
  }

  @Override
  public String getElementTitle(RClass rClass) {
    return rClass.getName();
  }

  @Override
  public SimpleColoredText getItemName(Object element, DiagramState presentation) {
    String text = null;
    // Valid classes are labelled with their fully qualified name with nesting, and other valid
    // containers with their plain name.
    if (element instanceof RContainer && ((RContainer)element).isValid()) {
      if (element instanceof RClass) {
        Symbol symbol = SymbolUtil.getSymbolByContainer((RContainer)element);
        if (symbol != null) {
          text = symbol.getFQNWithNesting().toString();
        }
      } else {
        text = ((RContainer)element).getName();
      }
    } else if (element instanceof PsiNamedElement) {
      text = ((PsiNamedElement)element).getName();
    } else if (element instanceof AssociationProperty) {
      text = ((AssociationProperty)element).getName();
    } else {
      // Objects of any other kind get an empty label, so the toString fallback below does not
      // apply to them.
      text = "";
    }
    // A class without a symbol, or an element whose name is null, is labelled with its toString
    // result.
    if (text == null) text = element.toString();
    return new SimpleColoredText(text, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  @Override
  public String getNodeTooltip(RClass rClass) {
    return rClass.getName();
  }
}
