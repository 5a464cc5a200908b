/*
 * Default provider for the Ruby file structure view. It returns a tree-based builder whose model
 * is a RubyStructureViewModel over the given file and the editor passed in, which may be null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.structure;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.openapi.editor.Editor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

public class DefaultRubyStructureViewProvider implements RubyFileStructureViewProvider {
    /**
     * This never returns null, so the factory stops its provider search here whenever this
     * provider is reached.
     */
    public StructureViewBuilder createStructureViewBuilder(@NotNull RFile file) {
        return new TreeBasedStructureViewBuilder() {
            @NotNull
            public StructureViewModel createStructureViewModel(@Nullable Editor editor) {
                return new RubyStructureViewModel(file, editor);
            }
        };
    }
}
