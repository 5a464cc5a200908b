// Stand-in for the host platform's com.intellij.openapi.actionSystem.AnActionEvent.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

import java.awt.event.InputEvent;

/** One run (or update) of an action: where it happens, its context data and the presentation to set. */
public class AnActionEvent {
  private final InputEvent myInputEvent;
  private final DataContext myDataContext;
  private final String myPlace;
  private final Presentation myPresentation;
  private final ActionManager myActionManager;
  private final int myModifiers;

  public AnActionEvent(InputEvent inputEvent, DataContext dataContext, String place, Presentation presentation,
                       ActionManager actionManager, int modifiers) {
    myInputEvent = inputEvent;
    myDataContext = dataContext == null ? DataContext.EMPTY_CONTEXT : dataContext;
    myPlace = place;
    myPresentation = presentation;
    myActionManager = actionManager;
    myModifiers = modifiers;
  }

  /** An event for the action, with a copy of its template presentation. */
  public static AnActionEvent createFromAnAction(AnAction action, InputEvent inputEvent, String place, DataContext dataContext) {
    int modifiers = inputEvent == null ? 0 : inputEvent.getModifiersEx();
    return new AnActionEvent(inputEvent, dataContext, place, action.getTemplatePresentation().clone(), ActionManager.getInstance(), modifiers);
  }

  public static AnActionEvent createFromDataContext(String place, Presentation presentation, DataContext dataContext) {
    return new AnActionEvent(null, dataContext, place, presentation == null ? new Presentation() : presentation, ActionManager.getInstance(), 0);
  }

  public <T> T getData(DataKey<T> key) {
    return key.getData(myDataContext);
  }

  public <T> T getRequiredData(DataKey<T> key) {
    T data = getData(key);
    if (data == null) throw new IllegalStateException("No " + key.getName() + " in the action's context");
    return data;
  }

  public Project getProject() {
    return getData(CommonDataKeys.PROJECT);
  }

  public DataContext getDataContext() {
    return myDataContext;
  }

  public Presentation getPresentation() {
    return myPresentation;
  }

  public String getPlace() {
    return myPlace;
  }

  public InputEvent getInputEvent() {
    return myInputEvent;
  }

  public int getModifiers() {
    return myModifiers;
  }
}
