// Stand-in for the host platform's com.intellij.ide.actions.CreateFileFromTemplateDialog.
package com.intellij.ide.actions;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.ui.InputValidator;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

/** The "new file" dialog: a name and a kind (a template). */
public final class CreateFileFromTemplateDialog {
  private CreateFileFromTemplateDialog() {
  }

  /** Makes the file once the dialog is answered, in a write command named by its action name. */
  public interface FileCreator<T> {
    T createFile(String name, String templateName);

    String getActionName(String name, String templateName);
  }

  /** Sets up the dialog: its title, its kinds and the validator of the name. */
  public static final class Builder {
    private String myTitle = "";
    private final List<String> myKindNames = new ArrayList<>();
    private final List<Icon> myKindIcons = new ArrayList<>();
    private final List<String> myTemplateNames = new ArrayList<>();
    private InputValidator myValidator;

    public Builder setTitle(String title) {
      myTitle = title == null ? "" : title;
      return this;
    }

    public Builder addKind(String kind, Icon icon, String templateName) {
      myKindNames.add(kind);
      myKindIcons.add(icon);
      myTemplateNames.add(templateName);
      return this;
    }

    public Builder setValidator(InputValidator validator) {
      myValidator = validator;
      return this;
    }

    public String getTitle() { return myTitle; }

    /** Whether the dialog lists the kind (by its name or its template's); if not, says so and names the kinds that it lists. */
    boolean offers(String kind) {
      if (myKindNames.contains(kind) || myTemplateNames.contains(kind)) return true;
      System.out.println("[dialog] " + myTitle + " lists no kind " + kind + "; its kinds: " + String.join(", ", myKindNames));
      return false;
    }

    /**
     * Answers the dialog with the default choice: the given (or first) kind, by its template's name or its own, and the
     * given name. With no name given, as when no one can type one, the dialog is cancelled and null returned.
     */
    public <T> T show(String errorTitle, String selectedTemplateName, String name, FileCreator<T> creator) {
      if (myKindNames.contains(selectedTemplateName)) selectedTemplateName = myTemplateNames.get(myKindNames.indexOf(selectedTemplateName));
      String template = selectedTemplateName != null && myTemplateNames.contains(selectedTemplateName) ? selectedTemplateName
                        : myTemplateNames.isEmpty() ? null : myTemplateNames.get(0);
      // A name the validator rejects cancels at once, where the platform keeps its dialog open so
      // the name can be typed again.
      boolean valid = name != null && !name.isEmpty() && (myValidator == null || myValidator.checkInput(name) && myValidator.canClose(name));
      System.out.println("[dialog] " + myTitle + " " + myKindNames + " -> " + (valid && template != null ? template + " " + name : "cancelled"));
      if (!valid || template == null) return null;
      return WriteCommandAction.writeCommandAction(null).withName(creator.getActionName(name, template)).compute(() -> creator.createFile(name, template));
    }
  }
}
