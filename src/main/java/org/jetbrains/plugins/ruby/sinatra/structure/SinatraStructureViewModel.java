/*
 * Model behind the Sinatra structure view. Its root wraps the file in a
 * SinatraStructureViewElement, containers open automatically, and plain calls are fixed leaves.
 * Calls and block calls are the element kinds the view can match to the caret.
 */
package org.jetbrains.plugins.ruby.sinatra.structure;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.util.treeView.smartTree.NodeProvider;
import com.intellij.openapi.editor.Editor;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.structure.RubyStructureViewModel;

public class SinatraStructureViewModel extends RubyStructureViewModel {

    public SinatraStructureViewModel(RFile file, @Nullable Editor editor) {
        super(file, editor);
    }

    @NotNull
    @Override
    public Collection<NodeProvider> getNodeProviders() {
        // No node providers are offered, so the view shows no optional extra node kinds.
        return Collections.emptyList();
    }

    @NotNull
    @Override
    public StructureViewTreeElement getRoot() {
        return new SinatraStructureViewElement(getPsiFile());
    }

    /**
     * Calls other than block calls are leaves here; block calls stay expandable so their block
     * statements can be shown.
     */
    @Override
    public boolean isAlwaysLeaf(StructureViewTreeElement element) {
        if (super.isAlwaysLeaf(element)) return true;
        final Object value = element.getValue();
        return value instanceof RPossibleCall && !(value instanceof RBlockCall);
    }

    @Override
    public boolean isAutoExpand(@NotNull StructureViewTreeElement element) {
        // Containers such as the file and classes open on their own, so top-level route block
        // calls are visible at once.
        return super.isAutoExpand(element) || element.getValue() instanceof RContainer;
    }

    @NotNull
    @Override
    protected Class[] getSuitableClasses() {
        // The caret in the editor is matched to its nearest enclosing call or block call in the
        // tree.
        return new Class[] {RCall.class, RBlockCall.class};
    }
}
