/*
 * Provides the IntelliJ platform with the syntax highlighter for Slim files.
 */
package org.jetbrains.plugins.slim;

import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public final class RubySlimSyntaxHighlighterFactory extends SyntaxHighlighterFactory {
    @NotNull
    @Override
    public SyntaxHighlighter getSyntaxHighlighter(Project project, VirtualFile virtualFile) {
        // The project and file arguments are ignored, so every call returns a new highlighter of
        // the same kind.
        return new RubySlimSyntaxHighlighter();
    }
}
