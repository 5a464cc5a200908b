/*
 * Library type bound to RubyLibraryKind. Every user-facing hook returns null, so there is no
 * create action, no new-library dialog, no properties editor and no custom icon.
 */
package org.jetbrains.plugins.ruby.library;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.LibraryType;
import com.intellij.openapi.roots.libraries.NewLibraryConfiguration;
import com.intellij.openapi.roots.libraries.ui.LibraryEditorComponent;
import com.intellij.openapi.roots.libraries.ui.LibraryPropertiesEditor;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RubyLibraryType extends LibraryType<RubyLibraryProperties> {

  /**
   * Binds this type to the shared RubyLibraryKind.INSTANCE.
   */
  protected RubyLibraryType() {
    super(RubyLibraryKind.INSTANCE);
  }

  @Nullable
  @Override
  public String getCreateActionName() {
    // On the platform, a null action name means users are not offered a way to create a library of
    // this type.
    return null;
  }

  @Nullable
  @Override
  public NewLibraryConfiguration createNewLibrary(@NotNull JComponent parentComponent,
                                                  @Nullable VirtualFile contextDirectory,
                                                  @NotNull Project project) {
    // Because there is no create action, no new library configuration is built here.
    return null;
  }

  @Nullable
  @Override
  public LibraryPropertiesEditor createPropertiesEditor(@NotNull LibraryEditorComponent<RubyLibraryProperties> editorComponent) {
    // Null means these properties get no editor in the library settings.
    return null;
  }

  @Nullable
  @Override
  public Icon getIcon(@Nullable RubyLibraryProperties properties) {
    // Returns no icon, whatever the properties are.
    return null;
  }
}
