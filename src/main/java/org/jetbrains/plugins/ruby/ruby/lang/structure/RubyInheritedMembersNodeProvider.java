/*
 * Adds inherited members to the structure view of a Ruby class or module. It collects the
 * container's superclasses and all its modules, and builds each ancestor's children through the
 * node's own element factory. It returns the children not already shown, marked as inherited. Any
 * other node gets no extra children.
 */
package org.jetbrains.plugins.ruby.ruby.lang.structure;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.util.InheritedMembersNodeProvider;
import com.intellij.ide.util.treeView.smartTree.TreeElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubySuperClassesCollector;

public class RubyInheritedMembersNodeProvider extends InheritedMembersNodeProvider {
    @NotNull
    @Override
    public Collection<TreeElement> provideNodes(@NotNull TreeElement node) {
        if (node instanceof RubyStructureViewElement) {
            RPsiElement element = ((RubyStructureViewElement)node).getValue();
            if (element instanceof RClass || element instanceof RModule) {
                final Map<RContainer, Context> supers = RubySuperClassesCollector.getSuperClassesAndAllModules((RContainer)element, false);
                TreeElement[] ownChildren = node.getChildren();
                // Names are compared by presentable text only. An own member therefore hides any
                // inherited member of the same name, and among ancestors the first one visited
                // wins.
                Set<String> alreadyAddedElements = new HashSet<>();
                for (TreeElement child : ownChildren) {
                    alreadyAddedElements.add(child.getPresentation().getPresentableText());
                }
                final List<TreeElement> inherited = new ArrayList<>();
                for (RContainer aClass : supers.keySet()) {
                    // The ancestor node is built with inherited false only to read its child list.
                    // The node that is kept is rebuilt below with inherited true.
                    final StructureViewTreeElement[] children = ((RubyStructureViewElement)node).createTreeElement(aClass, false).getChildren();
                    for (StructureViewTreeElement child : children) {
                        final String text = child.getPresentation().getPresentableText();
                        if (!alreadyAddedElements.contains(text)) {
                            inherited.add(((RubyStructureViewElement)node).createTreeElement((RPsiElement)child.getValue(), true));
                            // Recording the name stops a member shared by two ancestors from
                            // appearing twice.
                            alreadyAddedElements.add(text);
                        }
                    }
                }
                return inherited;
            }
        }

        return Collections.emptyList();
    }
}
