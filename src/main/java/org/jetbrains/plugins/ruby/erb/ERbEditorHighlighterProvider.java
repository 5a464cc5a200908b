/*
 * Supplies the editor highlighter for ERB files by passing the color scheme, project and file to
 * an ERbEditorHighlighter. The file type argument is not used.
 */
package org.jetbrains.plugins.ruby.erb;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.EditorHighlighterProvider;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.erb.highlighting.ERbEditorHighlighter;

public class ERbEditorHighlighterProvider implements
    EditorHighlighterProvider {

  @Override
  public EditorHighlighter getEditorHighlighter(@Nullable Project project,
                                                @NotNull FileType fileType,
                                                @Nullable VirtualFile virtualFile,
                                                @NotNull EditorColorsScheme colors) {
    // A new highlighter is built on every call, and a null project or file is passed on as it is.
    return new ERbEditorHighlighter(colors, project, virtualFile);
  }
}
