/*
 * Registers the Ruby class diagram with the diagram framework and hands out the helpers that build
 * and draw it. One VFS resolver, element manager, color manager, category manager and extras
 * object is created with the provider, and the same instance is returned on every call to its
 * getter. createDataModel builds a RubyDiagramModel from the chosen container alone. getInstance
 * looks the provider up by its ID, and nodes and the model use it to reach this provider.
 */
package com.intellij.diagram.ruby;

import com.intellij.diagram.BaseDiagramProvider;
import com.intellij.diagram.DiagramColorManager;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.intellij.lang.annotations.Pattern;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class RubyDiagramProvider extends BaseDiagramProvider<RContainer> {
   /**
    * Must match the pattern on getID (letters, digits, underscore, hyphen), and getInstance finds
    * the provider through this value.
    */
   private static final String ID = "Ruby";

  private final RubyUmlVfsResolver myVfsResolver = new RubyUmlVfsResolver();
  private final RubyUmlElementManager myElementManager = new RubyUmlElementManager();
  private final RubyUmlColorManager myColorManager = new RubyUmlColorManager();
  private final DiagramNodeContentManager myCategoryManager = new RubyUmlCategoryManager();
  private final RubyUmlExtras myExtras = new RubyUmlExtras();

  @Override
  @Pattern("[a-zA-Z0-9_-]*")
  public String getID() {
    return ID;
  }

  @Override
  public DiagramElementManager<RContainer> getElementManager() {
    return myElementManager;
  }

  @Override
  public DiagramVfsResolver<RContainer> getVfsResolver() {
    return myVfsResolver;
  }

  @Override
  public String getPresentableName() {
    return "Ruby Class Diagram";
  }

  @Override
  public DiagramDataModel<RContainer> createDataModel(@NotNull final Project project,
                                                                        @Nullable final RContainer element,
                                                                        @Nullable VirtualFile file,
                                                                        final DiagramPresentationModel presentationModel) {
    // The file and the presentation model are not used; the model derives everything from the
    // element.
    return new RubyDiagramModel(project, element);
  }

  @Override
  public DiagramNodeContentManager getNodeContentManager() {
    return myCategoryManager;
  }

  @Nullable
  public static DiagramProvider<RContainer> getInstance() {
    return findByID(ID);
  }

  @Override
  public DiagramColorManager getColorManager() {
    return myColorManager;
  }

  @NotNull
  @Override
  public DiagramExtras<RContainer> getExtras() {
    return myExtras;
  }
}
