/*
 * Entry point of the Ruby grammar: parse wraps the platform PsiBuilder in an RBuilder for the
 * configured language level, lets PROGRAM consume the tokens, and returns the built tree. With a
 * non-null root, a marker opened before PROGRAM is closed with that type afterwards, so the whole
 * program sits under one node; with a null root the top-level nodes come back unwrapped. Unparsed
 * leftover tokens and stack overflows are logged instead of thrown, so a tree is returned either
 * way.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.embedding.MasqueradingPsiBuilderAdapter;
import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.impl.source.resolve.FileContextUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.PROGRAM;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilderImpl;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RubyParser implements PsiParser {
    private static final Logger LOG = Logger.getInstance(RubyParser.class);

    /**
     * parse only reads this per-thread flag, and only to warn, when debug logging is on, that
     * parsing happens while a symbol tree is being built.
     */
    public static final ThreadLocal<Boolean> inSymbolBuilding = new ThreadLocal<>();

    protected final LanguageLevel myLanguageLevel;

    public RubyParser(final LanguageLevel languageLevel) {
        myLanguageLevel = languageLevel;
    }

    @Override
    @NotNull
    public ASTNode parse(@Nullable final IElementType root, @NotNull final PsiBuilder builder) {
        if (LOG.isDebugEnabled() && inSymbolBuilding.get() == Boolean.TRUE) {
            LOG.warn("[" + Thread.currentThread().getId() + "] Parsing attempt during building FileSymbolTree detected!");
        }

        final RBuilder rBuilder = createBuilder(builder);
        // Debug mode is on only when the ruby.debug.parser system property equals true ignoring
        // case; an unset property yields false.
        builder.setDebugMode(Boolean.valueOf(System.getProperty("ruby.debug.parser")));
        try {
            RMarker rootMarker;
            rootMarker = root != null ? rBuilder.mark(false) : null;

            PROGRAM.parse(rBuilder);
            if (root != null) {
                rootMarker.done(root);
            }
            if (rBuilder.isDEBUG()) {
                rBuilder.printDebugStats();
            }
            if (!builder.eof()) {
                LOG.error("NOT ALL TOKENS WERE PARSED!!! file=" +
                        ObjectUtils.doIfNotNull(builder.getUserData(FileContextUtil.CONTAINING_FILE_KEY), file -> file.getVirtualFile().getPath()));
            }
        } catch (StackOverflowError e) {
            LOG.error("SOE while parsing\n" + builder.getOriginalText());
        }

        return rBuilder.getTreeBuilt();
    }

    protected RBuilderImpl createBuilder(@NotNull PsiBuilder builder) {
        // Also called by RubyReparsableType to wrap its own builder; the last argument records
        // whether the builder is a MasqueradingPsiBuilderAdapter.
        return new RBuilderImpl((builder), myLanguageLevel, (builder instanceof MasqueradingPsiBuilderAdapter));
    }
}
