/*
 * Connects the diagram framework to modules and gems. It picks the starting element from the
 * current data context and supplies titles, names and tooltips for gem elements. findInDataContext
 * stores the module it saw in a field that GemDependencyExtras later reads through getModule, so
 * gem navigation depends on a lookup having happened first.
 */
package com.intellij.diagram.gem.dependency;

import com.intellij.diagram.AbstractDiagramElementManager;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class GemDependencyElementManager extends AbstractDiagramElementManager<GemInfo> {

  /**
   * Set on every findInDataContext call that finds a module, even when that call then returns no
   * element.
   */
  private Module myModule;

  @Nullable
  @Override
  public GemInfo findInDataContext(final DataContext context) {
    final Module module = RModuleUtil.getInstance().getModule(context);

    if (module == null) return null;
    myModule = module;
    // A diagram is offered only for a module that has a Gemfile and a Ruby SDK; otherwise null
    // means there is nothing to show.
    if (!BundlerUtil.hasGemfile(module)) {
      return null;
    }
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);

    if (sdk == null) {
      return null;
    }
    // The name "Dummy" marks the starting module element, and getElementTitle checks for it to
    // show the module name instead.
    return new DummyGemInfo("Dummy", sdk, module);
  }

  @Override
  public boolean isAcceptableAsNode(final Object element) {
    if (element instanceof GemInfo) {
      return true;
    }
    return false;
  }

  @Nullable
  @Override
  public String getElementTitle(final GemInfo element) {
    // Only the element named "Dummy" is retitled; other DummyGemInfo nodes already carry the
    // module or environment name.
    if (element instanceof DummyGemInfo && "Dummy".equals(element.getName())){
       return ((DummyGemInfo)element).getModule().getName();
    }
    return element.getName();
  }

  @Nullable
  @Override
  public SimpleColoredText getItemName(final Object element, final DiagramState presentation) {
    // Elements that are not a GemInfo get an empty name rather than null.
    String name = "";
    if (element instanceof GemInfo) {
      name = ((GemInfo)element).getName();
    }
    return new SimpleColoredText(name, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  @Override
  public String getNodeTooltip(final GemInfo element) {
    return element.getName();
  }

  @Override
  public String getEditorTitle(final GemInfo element,
                               final DiagramState presentation,
                               final Collection<GemInfo> additionalElements) {
    // Any DummyGemInfo, whatever its name, gives the editor its module's name as the title.
    return element instanceof DummyGemInfo ? ((DummyGemInfo)element).getModule().getName()
                                           : super.getEditorTitle(element, presentation, additionalElements);
  }

  public Module getModule() {
    return myModule;
  }
}
