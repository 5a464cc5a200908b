package org.jetbrains.plugins.ruby.ruby.lang.psi.indexes;

import com.intellij.lexer.Lexer;
import com.intellij.psi.impl.cache.impl.BaseFilterLexer;
import com.intellij.psi.impl.cache.impl.OccurrenceConsumer;
import com.intellij.psi.impl.cache.impl.todo.LexerBasedTodoIndexer;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyLexer;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RubyTodoIndexer extends LexerBasedTodoIndexer {

    @Override
    @NotNull
    public Lexer createLexer(@NotNull final OccurrenceConsumer consumer) {
        return new BaseFilterLexer(new RubyLexer(LanguageLevel.DEFAULT), consumer) {
            @Override
            public void advance() {
                // The token is checked and scanned before myDelegate.advance, so both scans see
                // the current comment token rather than the next one.
                final IElementType tt = myDelegate.getTokenType();
                if (RubyIndexPatternBuilder.COMMENTS.contains(tt)) {
                    scanWordsInToken(UsageSearchContext.IN_COMMENTS, false, false);
                    advanceTodoItemCountsInToken();
                }
                myDelegate.advance();
            }
        };
    }
}
