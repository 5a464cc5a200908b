/*
 * Modal dialog that collects extra command-line arguments before a gem command runs. The title and
 * OK button show the capitalized action name, e.g. "build" becomes "Build".
 */
package org.jetbrains.plugins.ruby.gem.application.actions;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.RawCommandLineEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUIUtil;

public class BuildGemDialog extends DialogWrapper {
  private RawCommandLineEditor scriptArgsEditor;
  private final String myAction;

  protected BuildGemDialog(Module module, String action) {
    super(module.getProject());

    // myAction must be set before init(), because init() builds the center panel, which reads it
    // for the editor caption.
    myAction = StringUtil.capitalize(action);
    final String mname = StringUtil.capitalize(module.getName());
    setTitle(RBundle.message("gem.build.options.dialog.title", myAction, mname));
    setOKButtonText(myAction);

    // init() calls createCenterPanel, which assigns scriptArgsEditor, so the focus and argument
    // getters are only usable after construction finishes.
    init();
  }

  protected JComponent createCenterPanel() {
    final JPanel main = new JPanel(new BorderLayout());
    // The helper hands back the inner editor through this Ref while returning the labeled wrapper,
    // so both are kept: the wrapper for layout, the editor for reading text.
    final Ref<RawCommandLineEditor> scriptArgsEditorRef = new Ref<>();
    final String dialogCaption = RBundle.message("gem.build.options.dialog.edit.arguments", myAction);
    final String text = RBundle.message("gem.build.options.arguments");
    final LabeledComponent<RawCommandLineEditor> editor = RunConfigurationUIUtil.createRawEditorComponent(scriptArgsEditorRef, dialogCaption, text);
    scriptArgsEditor = scriptArgsEditorRef.get();
    // Sets only a minimum width of 350 pixels for the argument field.
    scriptArgsEditor.setMinimumSize(new Dimension(350, -1));
    main.add(editor, BorderLayout.NORTH);
    return main;
  }

  public JComponent getPreferredFocusedComponent() {
    return scriptArgsEditor.getTextField();
  }

  public String getAdditionalArguments() {
    // Returns the raw argument text as typed; the caller appends it unparsed to the command.
    return scriptArgsEditor.getText();
  }
}
