/*
 * Supplies the Sinatra structure view for a Ruby file only when SinatraUtil recognises it as a
 * Sinatra app file. The builder creates a SinatraStructureViewModel over that file.
 */
package org.jetbrains.plugins.ruby.sinatra.structure;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.openapi.editor.Editor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.structure.RubyFileStructureViewProvider;
import org.jetbrains.plugins.ruby.sinatra.SinatraUtil;

public class SinatraStructureViewProvider implements RubyFileStructureViewProvider {

    @Nullable
    @Override
    public StructureViewBuilder createStructureViewBuilder(@NotNull final RFile file) {
        // For a file that is not a Sinatra app file this provider returns no builder.
        if (!SinatraUtil.isSinatraAppFile(file)) return null;

        return new TreeBasedStructureViewBuilder() {
            @NotNull
            @Override
            public StructureViewModel createStructureViewModel(@Nullable Editor editor) {
                // A new model is made for each request, with the current editor, which may be
                // null.
                return new SinatraStructureViewModel(file, editor);
            }
        };
    }

}
