package org.jetbrains.plugins.ruby.rdoc;

import com.intellij.psi.PsiComment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rdoc.yard.DocumentationSymbolProducer;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDParser;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDTag;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.CommentDescriptor;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.RContainerBase;

/**
 * Collects the members that the documentation of a class or module declares: the @attr tags of its
 * own comment and the @!attribute and @!method directives of the comments in its body.
 */
public final class RDocMembersUtil {
  private RDocMembersUtil() {
  }

  /**
   * The documented members by name; a later declaration of a name replaces an earlier one.
   */
  @NotNull
  public static Map<String, DocumentationSymbol> collectDocumentationSymbols(@NotNull RContainerBase container) {
    final Map<String, DocumentationSymbol> result = new LinkedHashMap<>();
    // The container's own comment goes first, so an @!attribute or @!method in the body replaces
    // an @attr of the same name.
    addSymbols(result, RubyCommentsUtil.getPsiComments(container));
    for (CommentDescriptor descriptor : RubyCommentsUtil.collectCommentDescriptorsFromContainer(container)) {
      addSymbols(result, descriptor.getComments());
    }
    // An empty result is the shared immutable map; callers must not add to it.
    return result.isEmpty() ? Collections.emptyMap() : result;
  }

  private static void addSymbols(@NotNull Map<String, DocumentationSymbol> result, @NotNull List<PsiComment> comments) {
    // Containers without comments skip the parse.
    if (comments.isEmpty()) return;
    for (YARDTag tag : YARDParser.parse(comments)) {
      if (tag instanceof DocumentationSymbolProducer) {
        for (DocumentationSymbol symbol : ((DocumentationSymbolProducer)tag).createDocumentationSymbols()) {
          // A repeated name replaces the value, but the LinkedHashMap keeps the key at the
          // position of its first declaration.
          result.put(symbol.getName(), symbol);
        }
      }
    }
  }
}
