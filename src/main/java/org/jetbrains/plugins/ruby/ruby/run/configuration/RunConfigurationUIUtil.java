/*
 * Static factories for the Swing parts of the Ruby run configuration editors. Most factories
 * create a control, attach a file or folder chooser where needed, pass the control back through
 * the caller's Ref, and return it wrapped with its label. The caller can then lay out the labeled
 * component and still read the control later. The editor factories give the panel a BorderLayout
 * with the editor at its centre. setWorkingDirectoryIfNotDefinedByUser chooses a default working
 * directory for a configuration made from a file or folder.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.RawCommandLineEditor;

import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTextField;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the parts of the run configuration editors: labeled fields with file and folder choosers,
 * argument editors, and the common Ruby settings panel.
 */
public final class RunConfigurationUIUtil {
  private RunConfigurationUIUtil() {
  }

  public static void addFileChooser(@NotNull final String title, @NotNull final TextFieldWithBrowseButton field, @Nullable final Project project) {
    // Allows a single file but not the contents of jars; the description is null, and project may
    // be null, as the factories below pass it.
    field.addBrowseFolderListener(title, null, project, FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor());
  }

  public static void addFolderChooser(@NotNull final String title, @NotNull final TextFieldWithBrowseButton field, @Nullable final Project project) {
    // Allows a single folder only; the title and project are passed the same way as for files.
    field.addBrowseFolderListener(title, null, project, FileChooserDescriptorFactory.createSingleFolderDescriptor());
  }

  /** A labeled argument editor; the editor is handed back through the reference. */
  @NotNull
  public static LabeledComponent<RawCommandLineEditor> createRawEditorComponent(@NotNull final Ref<? super RawCommandLineEditor> editorRef,
                                                                               @NotNull final String dialogCaption,
                                                                               @NotNull final String text) {
    final RawCommandLineEditor editor = new RawCommandLineEditor();
    editor.setDialogCaption(dialogCaption);
    // Set before wrapping, so the Ref already holds the editor when the component is returned.
    editorRef.set(editor);
    return LabeledComponent.create(editor, text);
  }

  /** A labeled script field with a file chooser; the field is handed back through the reference. */
  @NotNull
  public static LabeledComponent<TextFieldWithBrowseButton> createScriptPathComponent(@NotNull final Ref<? super TextFieldWithBrowseButton> fieldRef,
                                                                                     @NotNull final String text) {
    final TextFieldWithBrowseButton field = new TextFieldWithBrowseButton();
    // The label text also serves as the chooser's title; no project is passed to the chooser.
    addFileChooser(text, field, null);
    fieldRef.set(field);
    return LabeledComponent.create(field, text);
  }

  @NotNull
  public static LabeledComponent<TextFieldWithBrowseButton> createTestFolderComponent(@NotNull final Ref<? super TextFieldWithBrowseButton> fieldRef) {
    // Fixed label that also serves as the folder chooser's title.
    final String text = "Tests folder:";
    final TextFieldWithBrowseButton field = new TextFieldWithBrowseButton();
    addFolderChooser(text, field, null);
    fieldRef.set(field);
    return LabeledComponent.create(field, text);
  }

  @NotNull
  public static LabeledComponent<JTextField> createTextFieldLabeledComponent(@NotNull final Ref<? super JTextField> fieldRef, @NotNull final String text) {
    final JTextField field = new JTextField();
    fieldRef.set(field);
    return LabeledComponent.create(field, text);
  }

  /** The common settings editor, for the gem's executable, put into the panel. */
  @NotNull
  public static RubyCommonRunParamsEditor createRubyCommonRunParamsEditor(@NotNull final AbstractRubyRunConfiguration<?> configuration,
                                                                          @Nullable final String gemName,
                                                                          @NotNull final JPanel panel) {
    final RubyCommonRunParamsEditor editor = new RubyCommonRunParamsEditor(configuration);
    // With a null gem name, setGemName is not called and the editor keeps its own setting.
    if (gemName != null) editor.setGemName(gemName);
    // Replaces the panel's layout; the editor's main panel fills the centre.
    panel.setLayout(new java.awt.BorderLayout());
    panel.add(editor.getMainPanel(), java.awt.BorderLayout.CENTER);
    return editor;
  }

  @NotNull
  public static GemRunnerBasedParamsEditor createGemRunnerBasedParamsEditor(@NotNull final JPanel panel,
                                                                            @NotNull final List<String> gemNames,
                                                                            @Nullable final Map<String, GemRunnerBasedParamsEditor.Filter> gems2FilterTable,
                                                                            @NotNull final RubyCommonRunParamsEditor commonEditor) {
    // Needs an existing common editor, so createRubyCommonRunParamsEditor has to run first; the
    // filter table may be null.
    final GemRunnerBasedParamsEditor editor = new GemRunnerBasedParamsEditor(gemNames, gems2FilterTable, commonEditor);
    panel.setLayout(new java.awt.BorderLayout());
    panel.add(editor.getMainPanel(), java.awt.BorderLayout.CENTER);
    return editor;
  }

  /**
   * A configuration made for a file or folder runs, unless the user chose otherwise, in the
   * module's content root that holds it, or else in the folder of the file.
   */
  public static void setWorkingDirectoryIfNotDefinedByUser(@Nullable final VirtualFile file,
                                                           @NotNull final AbstractRubyRunConfigurationParams configuration,
                                                           @Nullable final Module module) {
    // Any non-blank working directory counts as set by the user and is kept; without a file there
    // is nothing to derive a directory from.
    if (!StringUtil.isEmptyOrSpaces(configuration.getWorkingDirectory()) || file == null) return;
    if (module != null) {
      // The first content root that contains the file, or is the file itself, wins. Example: a
      // file at /p/app/test/a_test.rb in a module with root /p/app gives /p/app.
      for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
        if (VfsUtilCore.isAncestor(root, file, false)) {
          configuration.setWorkingDirectory(root.getPath());
          return;
        }
      }
    }
    // With no matching root, a folder is used as it is and a file gives its parent; a file without
    // a parent leaves the setting unchanged.
    final VirtualFile dir = file.isDirectory() ? file : file.getParent();
    if (dir != null) configuration.setWorkingDirectory(dir.getPath());
  }
}
