// Stand-in for the host platform's com.intellij.ide.util.gotoByName.ChooseByNamePopup.
package com.intellij.ide.util.gotoByName;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A "go to by name" popup. The stand-in host has no one to type: invoking it takes the entered (predefined) text,
 * prints the matching names, and chooses the first element of the first match.
 */
public class ChooseByNamePopup implements ChooseByNamePopupComponent {
  private final Project myProject;
  private final ChooseByNameModel myModel;
  private final PsiElement myContext;
  private final String myEnteredText;
  private boolean myShowListForEmptyPattern;

  private ChooseByNamePopup(Project project, ChooseByNameModel model, PsiElement context, String predefinedText) {
    myProject = project;
    myModel = model;
    myContext = context;
    myEnteredText = predefinedText == null ? "" : predefinedText;
  }

  public static ChooseByNamePopup createPopup(Project project, ChooseByNameModel model, PsiElement context, String predefinedText) {
    return new ChooseByNamePopup(project, model, context, predefinedText);
  }

  public static ChooseByNamePopup createPopup(Project project, ChooseByNameModel model, PsiElement context) {
    return createPopup(project, model, context, null);
  }

  public void setShowListForEmptyPattern(boolean show) {
    myShowListForEmptyPattern = show;
  }

  public String getEnteredText() {
    return myEnteredText;
  }

  public Project getProject() {
    return myProject;
  }

  public PsiElement getContext() {
    return myContext;
  }

  /** The names that match the entered text: by the model's own matcher, or else as a case-insensitive part. */
  public List<String> getMatchingNames() {
    List<String> result = new ArrayList<>();
    if (myEnteredText.isEmpty() && !myShowListForEmptyPattern) return result;
    boolean checkBoxState = myModel.loadInitialCheckBoxState();
    for (String name : myModel.getNames(checkBoxState)) {
      if (name == null) continue;
      // Names match here as a case-insensitive substring unless the model is a CustomMatcherModel;
      // the platform popup matches camel-hump patterns instead.
      boolean matches = myModel instanceof CustomMatcherModel custom ? custom.matches(name, myEnteredText)
                                                                     : name.toLowerCase().contains(myEnteredText.toLowerCase());
      if (matches) result.add(name);
    }
    return result;
  }

  public void invoke(Callback callback, ModalityState modalityState, boolean allowMultipleSelection) {
    getMatchingNames();  // listing may start loading the names in the background: the person waits for the list to fill
    ((standin.HostApplication)ApplicationManager.getApplication()).waitForPooledTasks(120_000);
    List<String> names = getMatchingNames();
    Object chosen = null;
    for (String name : names) {
      Object[] elements = myModel.getElementsByName(name, myModel.loadInitialCheckBoxState(), myEnteredText);
      if (elements.length > 0) {
        chosen = elements[0];
        break;
      }
    }
    System.out.println("[go to] " + myModel.getPromptText() + " '" + myEnteredText + "' " + names + " -> "
                       + (chosen == null ? myModel.getNotFoundMessage() : myModel.getElementName(chosen)));
    if (chosen != null) callback.elementChosen(chosen);
    callback.onClose();
  }
}
