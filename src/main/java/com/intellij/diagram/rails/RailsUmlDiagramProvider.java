/*
 * Registers the Rails dependency diagram type and supplies its helpers. The constructor creates
 * one element manager, VFS resolver, category manager, color manager, extras object and create
 * action, and the getters hand out these same instances. createDataModel finds the module of the
 * clicked class or file and builds a RailsUmlDataModel for it. getInstance finds the registered
 * provider through the static ID.
 */
package com.intellij.diagram.rails;

import com.intellij.diagram.BaseDiagramProvider;
import com.intellij.diagram.DiagramColorManager;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.diagram.actions.DiagramCreateNewElementAction;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.diagram.rails.actions.CreateActiveRecordModel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import icons.RubyIcons;

import javax.swing.Icon;

import org.intellij.lang.annotations.Pattern;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public class RailsUmlDiagramProvider extends BaseDiagramProvider<RClass> {
  /**
   * getInstance looks the provider up by this value, while getID returns the same text as a
   * literal, so the two have to stay equal.
   */
  private static final String ID = "RailsDependency";
  private final RailsUmlElementManager myElementManager;
  private final DiagramVfsResolver<RClass> myVfsResolver;
  private final DiagramNodeContentManager myContentManager;
  private final DiagramColorManager myColorManager;
  private final DiagramExtras<RClass> myExtras;
  /**
   * Holds a single action for creating a new ActiveRecord model from the diagram.
   */
  DiagramCreateNewElementAction[] myActions;

  public RailsUmlDiagramProvider() {
    myElementManager = new RailsUmlElementManager();
    myVfsResolver = new RailsUmlVfsResolver();
    myContentManager = new RailUmlCategoryManager();
    myColorManager = new RailDiagramColorManager();
    myExtras = new RailsDiagramExtras();
    myActions = new DiagramCreateNewElementAction[] {new CreateActiveRecordModel()};
  }

  @NotNull
  public DiagramExtras<RClass> getExtras() {
    return myExtras;
  }

  @Pattern("[a-zA-Z0-9_-]*")
  public String getID() {
    return "RailsDependency";
  }

  public DiagramNodeContentManager getNodeContentManager() {
    return myContentManager;
  }

  public DiagramElementManager<RClass> getElementManager() {
    return myElementManager;
  }

  public DiagramVfsResolver<RClass> getVfsResolver() {
    return myVfsResolver;
  }

  public DiagramColorManager getColorManager() {
    return myColorManager;
  }

  public String getPresentableName() {
    return RBundle.message("diagrams.rails.presentable.name");
  }

  @Override
  public DiagramCreateNewElementAction[] getCreateNewActions() {
    return myActions;
  }

  @Override
  public DiagramDataModel<RClass> createDataModel(@NotNull final Project project, @Nullable final RClass element, @Nullable final VirtualFile file,
                                                  final DiagramPresentationModel model) {
    // A given element takes priority over the file, and the file is resolved to PSI only when
    // there is no element.
    PsiFile psiFile = null;
    if (element != null) {
      psiFile = element.getContainingFile();
    }
    else if (file != null) {
      final PsiManager psiManager = PsiManager.getInstance(project);
      psiFile = psiManager.findFile(file);
    }
    if (psiFile != null) {
      final Module module = ModuleUtilCore.findModuleForPsiElement(psiFile);
      if (module != null) {
        return new RailsUmlDataModel(module);
      }
    }

    // Returns null when neither input leads to a PSI file that belongs to a module.
    return null;
  }

  public Icon getActionIcon(boolean toolbarList) {
    return RubyIcons.Rails.Rails_server_run_configuration;
  }

  @Nullable
  public static DiagramProvider<RClass> getInstance() {
    return findByID(ID);
  }
}
