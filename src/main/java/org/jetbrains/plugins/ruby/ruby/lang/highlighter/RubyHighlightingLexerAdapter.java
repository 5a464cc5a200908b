/*
 * Wraps a Ruby lexer for syntax highlighting and rewrites token types as the merging base adapter
 * reads them. String delimiters and content become one simple or interpolated string type, and
 * symbol starts take in the tokens after them. Heredoc bodies whose identifier names a registered
 * language are merged into one token of a type made for that language. All instances share a
 * lazily built map of those types and a single merge function whose stack of open strings lasts
 * across calls.
 */
package org.jetbrains.plugins.ruby.ruby.lang.highlighter;

import com.intellij.lang.Language;
import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.FlexLexer;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.MergeFunction;
import com.intellij.lexer.MergingLexerAdapterBase;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyLexer;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer._RubyLexer18;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.managers.HeredocsManager;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19._RubyLexer19;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyCoreElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementType;

public class RubyHighlightingLexerAdapter extends MergingLexerAdapterBase {

  /**
   * Built on first use: each registered language gets one heredoc element type, keyed by its
   * lowercased display name. "js" and "erb" are extra keys that share the JavaScript and HTML
   * types. A repeated lowercased name overwrites the earlier entry.
   */
  public final static NotNullLazyValue<Map<String, IElementType>> ourLanguageTypesMap = new NotNullLazyValue<Map<String, IElementType>>() {
    @NotNull
    @Override
    protected Map<String, IElementType> compute() {
      Map<String, IElementType> languageTypesMap = new HashMap<String, IElementType>();

      for (Language language : Language.getRegisteredLanguages()) {
        String name = StringUtil.toLowerCase(language.getDisplayName()); //TODO: method getID for ruby
        RubyElementType heredocElementType = new RubyElementType("RUBY_HEREDOC_LANGUAGE: " + name, null);
        languageTypesMap.put(name, heredocElementType);

        if ("javascript".equals(name)) {
          languageTypesMap.put("js", heredocElementType);
        }
        else if ("html".equals(name)) { // Register erb as alias for HTML
          languageTypesMap.put("erb", heredocElementType);
        }
      }

      return languageTypesMap;
    }
  };

  /**
   * Every adapter shares this one instance, so the string stack below is shared by all lexers that
   * use it.
   */
  public static final MyMergeFunction MERGE_FUNCTION = new MyMergeFunction();

  public RubyHighlightingLexerAdapter(final Lexer delegate) {
    super(delegate);
  }

  @Override
  public MergeFunction getMergeFunction() {
    return MERGE_FUNCTION;
  }

  private static class MyMergeFunction implements MergeFunction {

    private enum StringType {
      SIMPLE,
      INTERPOLATED
    }

    /**
     * Strings that are open and nested, innermost on top; the top decides whether delimiters and
     * content are typed as simple or interpolated.
     */
    private final Stack<StringType> stringSeen = new Stack<StringType>();

    @Override
    public IElementType merge(IElementType type, Lexer originalLexer) {
      if (TokenBNF.tSTRINGS_BEGINNINGS.contains(type)) {
        stringSeen.push(type == RubyTokenTypes.tSINGLE_QUOTED_STRING_BEG ? StringType.SIMPLE : StringType.INTERPOLATED);
      }

      if (!stringSeen.isEmpty()) {

        // The finally pops on tSTRING_END whether or not the return runs, so the closing token is
        // still typed by the string it closes.
        try {
          if (TokenBNF.tSTRING_DELIMITERS.contains(type) || type == RubyTokenTypes.tSTRING_CONTENT) {
            return stringSeen.peek() == StringType.SIMPLE ? RubyCoreElementTypes.SIMPLE_STRING : RubyCoreElementTypes.INTERPOLATED_STRING;
          }
        }
        finally {
          if (type == RubyTokenTypes.tSTRING_END) {
            stringSeen.pop();
          }
        }
      }

      // Each advance of the original lexer lengthens the merged token, so SYMBOL covers every
      // token used up here.
      if (type == RubyTokenTypes.tSYMBEG) {
        originalLexer.advance();
        final IElementType tokenType = originalLexer.getTokenType();
        if (tokenType != null && TokenBNF.tFNAME.contains(tokenType)) {
          originalLexer.advance();
        }

        return RubySyntaxHighlighter.SYMBOL;
      }

      if (type == RubyTokenTypes.tHEREDOC_CONTENT) {
        // Reads the current heredoc identifier through the flex lexer under the RubyLexer; the
        // casts expect that delegate chain and a 1.8 lexer or else a 1.9 one.
        FlexLexer lexer = ((FlexAdapter)((RubyLexer)originalLexer).getDelegate()).getFlex();
        HeredocsManager manager = lexer instanceof _RubyLexer18 ? ((_RubyLexer18) lexer).myHM : ((_RubyLexer19) lexer).myHM;
        String id = manager.getId();
        IElementType resultType = ourLanguageTypesMap.getValue().get(StringUtil.toLowerCase(id));

        originalLexer.advance();
        // If the identifier is not a known language, the heredoc content keeps its own type.
        if (resultType == null) {
          return type;
        }

        // Takes in tokens up to a heredoc end or the end of input, so the body becomes one token
        // of the language type.
        while (true) {
          IElementType tokenType = originalLexer.getTokenType();
          if (tokenType == null || TokenBNF.tHEREDOC_ENDS.contains(tokenType)) {
            return resultType;
          }
          originalLexer.advance();
        }
      }

      return type;
    }
  }

}
