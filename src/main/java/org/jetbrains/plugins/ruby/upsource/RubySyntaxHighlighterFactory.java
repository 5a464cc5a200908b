/*
 * Supplies a Ruby syntax highlighter for the default language level, ignoring the given project
 * and file, so every file is highlighted by the same rules.
 */
package org.jetbrains.plugins.ruby.upsource;

import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.highlighter.RubySyntaxHighlighter;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RubySyntaxHighlighterFactory extends SyntaxHighlighterFactory {
    @NotNull
    @Override
    public SyntaxHighlighter getSyntaxHighlighter(@Nullable Project project, @Nullable VirtualFile virtualFile) {
        // A new highlighter is built on each call; nothing is cached.
        return new RubySyntaxHighlighter(LanguageLevel.DEFAULT);

    }
}
