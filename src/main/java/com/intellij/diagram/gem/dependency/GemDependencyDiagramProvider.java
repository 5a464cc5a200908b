/*
 * Registers the gem dependency diagram with the diagram framework under the ID "GemDependency".
 * Each provider instance hands out one shared element manager, VFS resolver and extras object. The
 * element manager finds the starting DummyGemInfo from the data context, and createDataModel
 * unwraps it to its module to build a GemDependencyDataModel. The action and presentable names
 * come from the Ruby message bundle.
 */
package com.intellij.diagram.gem.dependency;

import com.intellij.diagram.BaseDiagramProvider;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import icons.RubyIcons;

import javax.swing.Icon;

import org.intellij.lang.annotations.Pattern;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;

public class GemDependencyDiagramProvider extends BaseDiagramProvider<GemInfo> {

  private final GemDependencyElementManager myElementManager = new GemDependencyElementManager();
  private final DiagramVfsResolver<GemInfo> myVfsResolver = new GemDependencyVfsResolver();
  private final DiagramExtras<GemInfo> myExtras = new GemDependencyExtras();

  /**
   * getInstance looks the provider up by this same ID; it must fit the pattern declared on getID.
   */
  private static final String ID = "GemDependency";

  @Pattern("[a-zA-Z0-9_-]*")
  public String getID() {
    return ID;
  }

  @NotNull
  @Override
  public DiagramExtras<GemInfo> getExtras() {
    return myExtras;
  }

  @Override
  public String getActionName(final boolean isContextAction) {
    return RBundle.message("diagrams.gems.action.name");
  }

  @Override
  public DiagramElementManager<GemInfo> getElementManager() {
    return myElementManager;
  }

  @Override
  public DiagramVfsResolver<GemInfo> getVfsResolver() {
    return myVfsResolver;
  }

  @Override
  public String getPresentableName() {
    return RBundle.message("diagrams.gems.presentable.name");
  }

  @Override
  public Icon getActionIcon(final boolean isContextAction) {
    return RubyIcons.Ruby.Rubygems;
  }

  @Override
  public DiagramDataModel<GemInfo> createDataModel(@NotNull final Project project,
                                                   @Nullable final GemInfo element,
                                                   @Nullable final VirtualFile file,
                                                   final DiagramPresentationModel presentationModel) {
    // Precondition: element is a non-null DummyGemInfo, such as the one findInDataContext builds;
    // only its module is used.
    assert element != null;
    final DummyGemInfo node = (DummyGemInfo)element;
    return new GemDependencyDataModel(project, node.getModule());
  }

  @Nullable
  public static DiagramProvider<GemInfo> getInstance() {
    // Returns null if no provider is registered under this ID; nodes and the data model pass this
    // result to their base constructors.
    return findByID(ID);
  }

  @Nullable
  public Module getModule() {
    // The module last seen by the element manager's findInDataContext; null before any successful
    // lookup.
    return myElementManager.getModule();
  }
}
