/*
 * Extension point through which plugins supply the structure-view builder for a Ruby file. The
 * factory asks each registered provider in turn and uses the first builder that is not null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.structure;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

public interface RubyFileStructureViewProvider {
    ExtensionPointName<RubyFileStructureViewProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.rubyFileStructureProvider");

    /**
     * Return null to let the next registered provider handle the file.
     */
    @Nullable StructureViewBuilder createStructureViewBuilder(@NotNull RFile rFile);
}
