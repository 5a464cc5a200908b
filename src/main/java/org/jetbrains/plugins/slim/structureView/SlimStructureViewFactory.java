/*
 * Creates the structure view for a Slim file through the template-language builder, which is built
 * for files that mix languages. The Slim part of that view is a StructureViewModelBase rooted at a
 * SlimFileNode.
 */
package org.jetbrains.plugins.slim.structureView;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModelBase;
import com.intellij.ide.structureView.impl.TemplateLanguageStructureViewBuilder;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.slim.psi.SlimFile;

public final class SlimStructureViewFactory implements PsiStructureViewFactory {
    @Override
    public StructureViewBuilder getStructureViewBuilder(@NotNull final PsiFile psiFile) {
        // The lambda casts the file it receives to SlimFile to build the root node, so it relies
        // on the builder passing it the Slim file.
        return TemplateLanguageStructureViewBuilder.create(psiFile, (psi, editor) ->
                new StructureViewModelBase(psi, editor, new SlimFileNode((SlimFile)psi)));
    }
}
