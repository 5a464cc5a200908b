/*
 * Debug parser that builds no structure: it wraps every token in one root node, then prints a
 * separator line and each token type to standard output.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RubyMockParser implements PsiParser {
    @Override
    @NotNull
    public ASTNode parse(@NotNull final IElementType root, @NotNull final PsiBuilder builder) {
        final List<IElementType> lexems = new LinkedList<>();
        final PsiBuilder.Marker marker = builder.mark();
        while (builder.getTokenType() != null) {
            lexems.add(builder.getTokenType());
            builder.advanceLexer();
        }
        // The marker is closed only after the loop, so the single root node spans every consumed
        // token.
        marker.done(root);

        System.out.println("----------------------------------");
        for (IElementType lexem : lexems) {
            System.out.println(lexem);
        }
        return builder.getTreeBuilt();
    }
}
