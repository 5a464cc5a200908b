package org.jetbrains.plugins.ruby.rails.actions;

import java.io.IOException;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates a missing file that a reference names (a view, an asset, a channel's client script) under a folder and
 * opens it. A name without an extension gets the extension used last for this kind of file, or the default one.
 */
public class CreateNamedFileFix implements LocalQuickFix {
  private static final Logger LOG = Logger.getInstance(CreateNamedFileFix.class);

  @NotNull private final String myFileName;
  @NotNull private final VirtualFile myFolder;
  @Nullable private final String myExtensionPropertyKey;
  @NotNull private final String myDefaultExtension;
  @NotNull private final String myKindName;

  /**
   * @param fileName             path of the file relative to the folder, with or without its extension
   * @param extensionPropertyKey the setting that remembers the extension used last, or null
   * @param kindName             what the file is, for the fix's name ("View")
   */
  public CreateNamedFileFix(@NotNull String fileName, @NotNull VirtualFile folder, @Nullable String extensionPropertyKey,
                            @NotNull String defaultExtension, @NotNull String kindName) {
    myFileName = fileName;
    myFolder = folder;
    myExtensionPropertyKey = extensionPropertyKey;
    myDefaultExtension = defaultExtension;
    myKindName = kindName;
  }

  @NotNull
  @Override
  public String getName() {
    return "Create " + myKindName + " '" + myFileName + "'";
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return "Create file";
  }

  @Override
  public boolean startInWriteAction() {
    // The fix shows an input dialog, which cannot be shown inside a write action, so createFile
    // opens its own write command after the dialog.
    return false;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    createFile(project, myFileName, myExtensionPropertyKey, myDefaultExtension, myFolder, null,
               "Name of the new " + myKindName.toLowerCase() + ":", getName(), "");
  }

  /**
   * Asks for the file's name (unless prompt is null), creates the file with the content under the folder and opens it.
   *
   * @param onCreated run after the file has been created, or null
   * @return the created (or already existing) file, or null if the user cancelled or it couldn't be created
   */
  @Nullable
  public static VirtualFile createFile(@NotNull Project project, @NotNull String fileName, @Nullable String extensionPropertyKey,
                                       @NotNull String defaultExtension, @NotNull VirtualFile folder, @Nullable Runnable onCreated,
                                       @Nullable String prompt, @Nullable String title, @NotNull String content) {
    PropertiesComponent properties = PropertiesComponent.getInstance(project);
    // Without a key nothing is remembered, so the default extension is always used.
    String extension = extensionPropertyKey != null ? properties.getValue(extensionPropertyKey, defaultExtension) : defaultExtension;
    // Only the last path segment is checked for a dot, so "v1.2/show" still gets an extension:
    // with "html.erb" it becomes "v1.2/show.html.erb".
    String lastSegment = fileName.substring(fileName.lastIndexOf('/') + 1);
    String name = lastSegment.contains(".") ? fileName : fileName + "." + extension;
    if (prompt != null) {
      name = Messages.showInputDialog(project, prompt, title, Messages.getQuestionIcon(), name, null);
      // Cancel returns null, and a blank name is treated as a cancel.
      if (name == null || name.trim().isEmpty()) return null;
      name = name.trim();
    }
    // The name may be reassigned above, so the lambda below needs this unchanging copy.
    String chosenName = name;
    String chosenShortName = chosenName.substring(chosenName.lastIndexOf('/') + 1);
    int dot = chosenShortName.indexOf('.');
    if (extensionPropertyKey != null && dot >= 0) {
      // "show.html.haml" remembers "html.haml" for the next file of this kind
      properties.setValue(extensionPropertyKey, chosenShortName.substring(dot + 1));
    }
    // A one-element array carries the file out of the lambda.
    VirtualFile[] created = new VirtualFile[1];
    WriteCommandAction.runWriteCommandAction(project, () -> {
      try {
        VirtualFile dir = folder;
        int slash = chosenName.lastIndexOf('/');
        // A name that starts with "/" has slash 0, so its file is created directly in the folder
        // under the rest of the name.
        if (slash > 0) {
          dir = VfsUtil.createDirectoryIfMissing(folder, chosenName.substring(0, slash));
        }
        String shortName = chosenName.substring(slash + 1);
        VirtualFile file = dir.findChild(shortName);
        // An existing file is returned as it is; the content is written only into a new file.
        if (file == null) {
          file = dir.createChildData(CreateNamedFileFix.class, shortName);
          VfsUtil.saveText(file, content);
        }
        created[0] = file;
      }
      catch (IOException e) {
        // The failure is only logged. The result stays null, so nothing is opened and the method
        // returns null.
        LOG.warn("Cannot create " + chosenName + " in " + folder.getPath(), e);
      }
    });
    if (created[0] == null) return null;
    // This runs after the write command has finished, and also when the file already existed.
    if (onCreated != null) onCreated.run();
    FileEditorManager.getInstance(project).openFile(created[0], true);
    return created[0];
  }
}
