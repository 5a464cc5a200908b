/*
 * Layers highlighters over a base ERB highlighter. Ruby code tokens are re-lexed by the Ruby
 * highlighter, and template text tokens by the highlighter of the template language. The template
 * language comes from the file name: a trailing ".erb" is dropped, the last remaining extension is
 * looked up as a file type, and HTML is the fallback.
 */
package org.jetbrains.plugins.ruby.erb.highlighting;

import com.intellij.lang.Language;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.ex.util.LayerDescriptor;
import com.intellij.openapi.editor.ex.util.LayeredLexerEditorHighlighter;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.erb.ERbLanguage;
import org.jetbrains.plugins.ruby.erb.psi.ERbTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

/**
 * Highlights the ERB tags, the Ruby code in them through the Ruby highlighter, and the template
 * text through the highlighter of the language named by the file's inner extension
 * ({@code page.html.erb} gives HTML).
 */
public class ERbEditorHighlighter extends LayeredLexerEditorHighlighter {

  public ERbEditorHighlighter(EditorColorsScheme scheme, @Nullable Project project, @Nullable VirtualFile file) {
    super(new ERbFileHighlighterImpl(), scheme);
    // Each layer is registered only when a highlighter is found; otherwise those tokens keep the
    // base highlighter's single color.
    SyntaxHighlighter ruby = SyntaxHighlighterFactory.getSyntaxHighlighter(RubyLanguage.INSTANCE, project, file);
    if (ruby != null) {
      // Ruby pieces from separate tags are joined with a line break when lexed as one layer, so
      // code from one tag does not run into the next.
      registerLayer(ERbTokenTypes.RUBY_CODE_CHARACTERS, new LayerDescriptor(ruby, "\n"));
    }
    SyntaxHighlighter template = SyntaxHighlighterFactory.getSyntaxHighlighter(getTemplateDataLanguage(file), project, file);
    if (template != null) {
      // Template text pieces are joined with nothing between them.
      registerLayer(ERbTokenTypes.TEMPLATE_CHARACTERS_IN_RHTML, new LayerDescriptor(template, ""));
    }
  }

  private static Language getTemplateDataLanguage(@Nullable VirtualFile file) {
    if (file == null) return HTMLLanguage.INSTANCE;
    String name = file.getName();
    // Drops the four characters of ".erb", so "page.html.erb" becomes "page.html".
    if (name.endsWith(".erb")) name = name.substring(0, name.length() - 4);
    int dot = name.lastIndexOf('.');
    // A name such as "page.erb" is left as "page", with no dot, and falls back to HTML.
    if (dot < 0) return HTMLLanguage.INSTANCE;
    FileType type = FileTypeManager.getInstance().getFileTypeByExtension(name.substring(dot + 1));
    if (type instanceof LanguageFileType) {
      Language language = ((LanguageFileType)type).getLanguage();
      // Skipping ERB itself keeps "a.erb.erb" from mapping back to ERB: its inner extension "erb"
      // gives the ERB type, so HTML is used.
      if (language != null && language != ERbLanguage.RHTML) return language;
    }
    return HTMLLanguage.INSTANCE;
  }
}
