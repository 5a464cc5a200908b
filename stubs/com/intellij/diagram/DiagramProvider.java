// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramProvider.
package com.intellij.diagram;

import com.intellij.diagram.actions.DiagramCreateNewElementAction;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A kind of diagram: the parts that read, show and resolve its elements. Each provider made is found by its id. */
public abstract class DiagramProvider<T> {
  /**
   * Each provider made registers itself here under getID(), and a later one with the same id
   * replaces the earlier one; the plug-in's findByID searches its registered extensions instead.
   */
  private static final Map<String, DiagramProvider<?>> PROVIDERS = new ConcurrentHashMap<>();

  protected DiagramProvider() {
    PROVIDERS.put(getID(), this);
  }

  @SuppressWarnings("unchecked")
  public static <T> DiagramProvider<T> findByID(String id) {
    return (DiagramProvider<T>)PROVIDERS.get(id);
  }

  public abstract String getID();

  public abstract DiagramElementManager<T> getElementManager();

  public abstract DiagramVfsResolver<T> getVfsResolver();

  public abstract String getPresentableName();

  public abstract DiagramDataModel<T> createDataModel(Project project, T element, VirtualFile file,
                                                      DiagramPresentationModel presentationModel);

  public abstract DiagramExtras<T> getExtras();

  public abstract DiagramColorManager getColorManager();

  public abstract DiagramNodeContentManager getNodeContentManager();

  public DiagramCreateNewElementAction[] getCreateNewActions() {
    return new DiagramCreateNewElementAction[0];
  }

  public String getActionName(boolean isPopup) {
    return getPresentableName();
  }

  public Icon getActionIcon(boolean isPopup) {
    return null;
  }
}
