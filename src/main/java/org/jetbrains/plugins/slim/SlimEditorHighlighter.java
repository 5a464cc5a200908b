/*
 * Highlights Slim files in layers. The Slim syntax highlighter forms the base layer. For each
 * registered embedded token type, a further layer highlights those tokens with the highlighter of
 * the token's own language, so embedded code is coloured by its own language.
 */
package org.jetbrains.plugins.slim;

import com.intellij.lang.Language;
import com.intellij.lexer.EmbeddedTokenTypesProvider;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.ex.util.LayerDescriptor;
import com.intellij.openapi.editor.ex.util.LayeredLexerEditorHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.tree.IElementType;

import java.util.List;

public final class SlimEditorHighlighter extends LayeredLexerEditorHighlighter {
  /**
   * Read once, when the class is loaded, and shared by every highlighter instance.
   */
  private static final List<EmbeddedTokenTypesProvider> ourEmbeddedTokenTypesProviders;

  static {
    ourEmbeddedTokenTypesProviders = EmbeddedTokenTypesProvider.EXTENSION_POINT_NAME.getExtensionList();
  }

  public SlimEditorHighlighter(final EditorColorsScheme scheme,
                               final Project project,
                               final VirtualFile file) {
    super(SyntaxHighlighterFactory.getSyntaxHighlighter(SlimLanguage.INSTANCE, project, file), scheme);
    registerEmbeddedTokenTypeProviderLayers(project, file);
  }

  /**
   * Each provider's element type adds one layer, keyed by that type and using that type's
   * language.
   */
  private void registerEmbeddedTokenTypeProviderLayers(Project project, final VirtualFile virtualFile) {
    for (final EmbeddedTokenTypesProvider provider: ourEmbeddedTokenTypesProviders) {
      final IElementType embeddedTokenType = provider.getElementType();
      final Language language = embeddedTokenType.getLanguage();
      registerLayer(project, virtualFile, language, embeddedTokenType);
    }
  }

  private void registerLayer(final Project project,
                             final VirtualFile virtualFile,
                             final Language language,
                             final IElementType tokenType) {
    final SyntaxHighlighter embeddedHighlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(language, project, virtualFile);

    // The "\n" is the separator placed between adjacent fragments of this layer's text when they
    // are lexed together.
    final LayerDescriptor embeddedLayer = new LayerDescriptor(embeddedHighlighter, "\n"); //NON-NLS
    registerLayer(tokenType, embeddedLayer);
  }

}
