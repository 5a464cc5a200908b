/*
 * Registers the gem model dependency diagram under a fixed ID and gives the diagram framework its
 * element manager, VFS resolver and data models. The element manager and resolver are created once
 * per provider instance. createDataModel turns a placeholder element into a data model for that
 * placeholder's module and gem. getInstance looks the provider up by the same ID, and the data
 * model passes the result to its superclass.
 */
package com.intellij.diagram.gems;

import com.intellij.diagram.BaseDiagramProvider;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.intellij.lang.annotations.Pattern;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public class GemsUmlDiagramProvider extends BaseDiagramProvider<RClass> {

  /**
   * Returned by getID and used by getInstance for lookup; it uses only the letters, digits,
   * underscores and hyphens allowed by the pattern on getID.
   */
  private static final String ID = "GemsDependency";

  private final GemsUmlElementManager myElementManager = new GemsUmlElementManager();
  private final DiagramVfsResolver<RClass> myVfsResolver = new GemsUmlVfsResolver();


  @Override
  @Pattern("[a-zA-Z0-9_-]*")
  public String getID() {
    return ID;
  }

  @Override
  public DiagramElementManager<RClass> getElementManager() {
    return myElementManager;
  }

  @Override
  public DiagramVfsResolver<RClass> getVfsResolver() {
    return myVfsResolver;
  }

  @Override
  public String getPresentableName() {
    return "Gem model dependency diagram";
  }

  @Override
  public DiagramDataModel<RClass> createDataModel(@NotNull Project project,
                                                  @Nullable RClass element,
                                                  @Nullable VirtualFile file,
                                                  DiagramPresentationModel presentationModel) {
    // Only placeholders built by the element manager or the VFS resolver start this diagram; a null
    // or plain class element gives none.
    if (!(element instanceof GemsUmlDummyModel)) return null;
    final GemsUmlDummyModel model = (GemsUmlDummyModel) element;
    // The new model has no nodes until the framework calls refreshDataModel on it.
    return new GemsUmlDataModel(model.getModule(), model.getGem());
  }

  @Nullable
  public static DiagramProvider<RClass> getInstance() {
    return findByID(ID);
  }
}
