/*
 * Wraps one Ruby PSI element as a node of the RSpec structure tree and builds its children and
 * label on demand. Every node holds the shared RSpecStructureViewModel, whose list-view toggle
 * decides both the tree's shape and each label. In list mode only the root has children, a flat
 * list of all examples collected beneath it. In tree mode children come from
 * RSpecUtil.collectChildren. Child nodes are created anew on each getChildren call, always as
 * non-root nodes sharing the same model, and navigation goes straight to the wrapped element.
 */
package org.jetbrains.plugins.ruby.testing.rspec.structure;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.navigation.ColoredItemPresentation;
import com.intellij.navigation.ItemPresentation;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

public class RSpecStructureViewElement implements StructureViewTreeElement {

    private static final TreeElement[] EMPTY_CHILDREN = TreeElement.EMPTY_ARRAY;

    private final RPsiElement myElement;
    private final RSpecStructureViewModel myStructureViewModel;
    /**
     * True only for the node made by the model's getRoot, the one node that gets children in list
     * mode.
     */
    private final boolean myIsRootNode;

    public RSpecStructureViewElement(@NotNull final RPsiElement element,
                                     final boolean isRootNode,
                                     @NotNull final RSpecStructureViewModel structureViewModel) {
        myElement = element;
        myIsRootNode = isRootNode;
        myStructureViewModel = structureViewModel;
    }

    @Override
    @NotNull
    public TreeElement[] getChildren() {
        final List<RPsiElement> children = new ArrayList<RPsiElement>();
        if (myStructureViewModel.isListViewEnabled()) {
            // In list mode every non-root node is a leaf, so each example appears once, directly
            // under the root, instead of also under its group.
            if (!myIsRootNode)
                return EMPTY_CHILDREN;
            children.addAll(RSpecUtil.collectAllExamplesFrom(myElement));
        } else {
            // The same list is passed as both collection arguments, so everything RSpecUtil
            // gathers into either one ends up as a child of this node.
            RSpecUtil.collectChildren(myElement, children, children, false);
        }

        return wrapToTreeElements(children);
    }

    @Override
    @NotNull
    public ItemPresentation getPresentation() {
        // Only calls whose PSI is still valid get the RSpec labels; any other element, or a call
        // invalidated by an edit, falls back to the element's own presentation.
        if (myElement instanceof RPossibleCall && myElement.isValid()) {

            final RPossibleCall call = (RPossibleCall) myElement;

            // Support of plug-in's mode
            if (myStructureViewModel.isListViewEnabled()) {
                return RSpecStructureViewPresentationUtil.getNodePresentationInListMode(call);

            } else {

                // Support of standard way
                return RSpecStructureViewPresentationUtil.getNodePresentationInTreeMode(call);
            }
        }

        final ItemPresentation presentation = myElement.getPresentation();
        // The fallback copies the text, the closed-state icon and, for colored presentations, the
        // text attributes key; the assert expects every wrapped element to provide a presentation.
        assert presentation != null;
        return new PresentationData(presentation.getPresentableText(), null, presentation.getIcon(false),
                presentation instanceof ColoredItemPresentation ? ((ColoredItemPresentation) presentation).getTextAttributesKey() : null);
    }

    @Override
    @NotNull
    public RPsiElement getValue() {
        return myElement;
    }

    public void navigate(final boolean requestFocus) {
        myElement.navigate(requestFocus);
    }

    public boolean canNavigate() {
        return myElement.canNavigate();
    }

    public boolean canNavigateToSource() {
        return myElement.canNavigateToSource();
    }

    /**
     * Wrapped children are never roots, so in list mode they return no children and the tree stays
     * one level deep.
     */
    private TreeElement[] wrapToTreeElements(final List<RPsiElement> children) {
        final StructureViewTreeElement[] elements = new StructureViewTreeElement[children.size()];
        for (int i = 0; i < elements.length; i++) {
            elements[i] = new RSpecStructureViewElement(children.get(i), false, myStructureViewModel);
        }
        return elements;
    }
}
