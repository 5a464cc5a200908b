/*
 * Entry point the platform calls to build a file's structure view. For a Ruby file it asks each
 * registered RubyFileStructureViewProvider in turn and returns the first builder that is not null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.structure;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

public class RubyStructureViewFactory implements PsiStructureViewFactory {
    public StructureViewBuilder getStructureViewBuilder(@NotNull PsiFile psiFile) {
        if (psiFile instanceof RFile) {
            for (RubyFileStructureViewProvider provider : RubyFileStructureViewProvider.EP_NAME.getExtensions()) {
                StructureViewBuilder builder = provider.createStructureViewBuilder((RFile)psiFile);
                if (builder != null) {
                    return builder;
                }
            }
        }
        // Reached for non-Ruby files and when every provider returns null, so this method never
        // returns null.
        throw new UnsupportedOperationException("Feature should be provided by extension point");
    }
}
