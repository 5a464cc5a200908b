/*
 * Editor highlighter for EPP files that colours EPP tokens with the EPP syntax highlighter and
 * re-lexes template text with the highlighter of the file's template language.
 */
package com.intellij.lang.puppet.epp.ide;

import com.intellij.lang.Language;
import com.intellij.lang.puppet.epp.EppFileViewProvider;
import com.intellij.lang.puppet.epp.elementTypes.EppElementTypes;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.ex.util.LayerDescriptor;
import com.intellij.openapi.editor.ex.util.LayeredLexerEditorHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EppHighlighter extends LayeredLexerEditorHighlighter {
  public EppHighlighter(@Nullable Project project, @Nullable VirtualFile file, @NotNull EditorColorsScheme colors) {
    super(new EppSyntaxHighlighter(project), colors);
    // Without a file the template language cannot be computed, so only the EPP layer is used.
    if (file == null) return;

    Language language = EppFileViewProvider.computeTemplateLanguage(file);
    SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(language, project, file);
    // Each EPP_TEMPLATE_BLOCK token range is highlighted as a separate layer by the template
    // language's highlighter.
    registerLayer(EppElementTypes.EPP_TEMPLATE_BLOCK, new LayerDescriptor(highlighter, ""));
  }
}
