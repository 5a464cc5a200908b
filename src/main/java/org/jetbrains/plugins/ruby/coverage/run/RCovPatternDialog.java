/*
 * Shows a dialog for adding or editing a coverage pattern, with the form supplied by
 * RCovPatternDialogPanel. Both static entry points go through showDialog, which copies the form
 * into the given pattern only when OK is pressed. Edit reports true on OK, and add returns the
 * filled-in new pattern or null. In unit-test or headless mode no dialog opens and null comes
 * back.
 */
package org.jetbrains.plugins.ruby.coverage.run;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RCovPatternDialog extends DialogWrapper {
  private final RCovPatternDialogPanel myPanel;

  protected RCovPatternDialog(@NotNull final String title, @NotNull final Project project, @NotNull final RCovPattern pattern) {
    super(project, false);
    myPanel = new RCovPatternDialogPanel(pattern);
    setTitle(title);
    setButtonsAlignment(SwingConstants.CENTER);
    // init must run after myPanel is set, because DialogWrapper builds the dialog content through
    // createCenterPanel.
    init();
  }

  public static boolean showEditPatternDialog(@NotNull final Project project, @NotNull final RCovPattern pattern) {
    return showDialog(project, "Edit Pattern", pattern) != null;
  }

  @Nullable
  public static RCovPattern showAddPatternDialog(@NotNull final Project project) {
    return showDialog(project, "Add Pattern", new RCovPattern());
  }

  public JComponent getPreferredFocusedComponent() {
    return myPanel.getPreferredFocusedComponent();
  }

  @Nullable
  private static RCovPattern showDialog(@NotNull final Project project, @NotNull final String title,
                                        @NotNull final RCovPattern pattern) {
    final Application application = ApplicationManager.getApplication();
    // Without a UI no dialog can open, so add yields nothing and edit reports false.
    if (application.isUnitTestMode() || application.isHeadlessEnvironment())
      return null;

    final RCovPatternDialog dialog = new RCovPatternDialog(title, project, pattern);
    dialog.setSize(450, 215);

    dialog.show();

    // On cancel the pattern is left untouched.
    if (dialog.getExitCode() != OK_EXIT_CODE)
      return null;

    // The values are written into the object the caller passed, and edit relies on this change.
    dialog.applyTo(pattern);
    return pattern;
  }

  private void applyTo(@NotNull RCovPattern pattern) {
    myPanel.applyTo(pattern);
  }

  protected JComponent createCenterPanel() {
    return myPanel.getContentPane();
  }

  protected String getHelpId() {
    // null means the dialog has no help topic.
    return null;
  }
}
