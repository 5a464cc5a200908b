/*
 * Supplies the editor highlighter for EPP files by building a layered EppHighlighter.
 */
package com.intellij.lang.puppet.epp.ide;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.EditorHighlighterProvider;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EppHighlighterProvider implements EditorHighlighterProvider {
  @Override
  public EditorHighlighter getEditorHighlighter(@Nullable Project project, @NotNull FileType fileType,
                                                @Nullable VirtualFile virtualFile, @NotNull EditorColorsScheme colors) {
    // A new EppHighlighter for each request; the file type argument is not used, and a null file
    // yields a highlighter without the template-language layer.
    return new EppHighlighter(project, virtualFile, colors);
  }
}
