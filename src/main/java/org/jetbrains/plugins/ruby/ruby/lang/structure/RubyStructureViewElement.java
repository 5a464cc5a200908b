/*
 * Tree node for the Ruby structure view. It wraps one PSI element and a flag saying whether it is
 * shown as an inherited member. Children come either from a call whose call type carries a
 * structure presentation, which then decides whether the node can have children and which they
 * are, or from a container's structure elements plus its global variables, constants and fields.
 * Each child goes back through createTreeElement, so structure-presentation calls are swapped for
 * their own view element. Presentation is delegated to the original element, and inherited nodes
 * get a trimmed location and the function-call colour.
 */
package org.jetbrains.plugins.ruby.ruby.lang.structure;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.impl.common.PsiTreeElementBase;
import com.intellij.navigation.ColoredItemPresentation;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.ArgumentFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RConstantHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RFieldHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RGlobalVarHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.CallTypeWithStructurePresentation;

public class RubyStructureViewElement extends PsiTreeElementBase<RPsiElement> {
    /**
     * The element as given, which may be a fake argument element. getOriginalElement maps it to
     * its owning call for child and presentation lookups.
     */
    private final RPsiElement myElement;
    private final boolean myInherited;

    public RubyStructureViewElement(RPsiElement element) {
        this(element, false);
    }

    public RubyStructureViewElement(RPsiElement element, boolean inherited) {
        super(element);
        myElement = element;
        myInherited = inherited;
    }

    @NotNull
    public Collection<StructureViewTreeElement> getChildrenBase() {
        // A LinkedHashSet keeps insertion order and drops an element returned by more than one of
        // the sources below.
        Collection<RPsiElement> elements = new LinkedHashSet<RPsiElement>();
        if (canElementHaveChildren()) {
            List<? extends RPsiElement> childrenList = getElementPsiChildren();
            for (RPsiElement element : childrenList) {
                processPsiChild(element, elements);
            }
            if (myElement instanceof RGlobalVarHolder) {
                elements.addAll(((RGlobalVarHolder)myElement).getGlobalVarDefinitions());
            }
            if (myElement instanceof RConstantHolder) {
                elements.addAll(((RConstantHolder)myElement).getConstantDeclarations());
            }
            if (myElement instanceof RFieldHolder){
                elements.addAll(((RFieldHolder) myElement).getFieldsDeclarations());
            }
        }
        // Children are always built with inherited false, even under an inherited node.
        return ContainerUtil.map(elements, element -> createTreeElement(element, false));
    }

    protected boolean canElementHaveChildren() {
        // This is checked on the original element, so a fake argument element asks its owning
        // call.
        if (RubyPsiUtil.isCallOfType(getOriginalElement(), CallTypeWithStructurePresentation.class::isInstance)) {
            final RPossibleCall call = (RPossibleCall)getOriginalElement();
            return ((CallTypeWithStructurePresentation)call.getCallType()).canHaveChildren(call);
        }
        // Otherwise only containers can have children.
        return myElement instanceof RContainer;
    }

    /**
     * Overridable factory, also used by RubyInheritedMembersNodeProvider. A call with a
     * structure-presentation call type is replaced by the element its call type supplies, and that
     * branch builds a node with inherited false.
     */
    protected RubyStructureViewElement createTreeElement(@NotNull RPsiElement element, boolean inherited) {
        if (RubyPsiUtil.isCallOfType(element, CallTypeWithStructurePresentation.class::isInstance)) {
            final RPossibleCall call = (RPossibleCall)element;
            return new RubyStructureViewElement(((CallTypeWithStructurePresentation)call.getCallType()).getStructureViewElement(call));
        }
        return new RubyStructureViewElement(element, inherited);
    }

    /**
     * Makes the same two-way choice as canElementHaveChildren. A non-container without such a call
     * type yields an empty list.
     */
    protected List<? extends RPsiElement> getElementPsiChildren() {
        if (RubyPsiUtil.isCallOfType(getOriginalElement(), CallTypeWithStructurePresentation.class::isInstance)) {
            final RPossibleCall call = (RPossibleCall)getOriginalElement();
            return ((CallTypeWithStructurePresentation)call.getCallType()).getChildren(call);
        }
        if (myElement instanceof RContainer) {
            return ((RContainer)myElement).getStructureElements();
        }
        return Collections.emptyList();
    }

    /**
     * Keeps containers, alias statements and calls with a structure presentation, and drops other
     * statements. getChildrenBase ignores the returned flag.
     */
    protected boolean processPsiChild(@NotNull RPsiElement child, @NotNull Collection<RPsiElement> elements) {
        if (child instanceof RContainer || child instanceof RAliasStatement ||
            (child instanceof RPossibleCall && ((RPossibleCall)child).getCallType() instanceof CallTypeWithStructurePresentation)) {
            elements.add(child);
            return true;
        }
        return false;
    }

    @NotNull
    public ItemPresentation getPresentation() {
        // The assert runs only with assertions enabled. Otherwise a null presentation fails on
        // first use inside the returned object.
        final ItemPresentation presentation = getOriginalElement().getPresentation();
        assert presentation != null;
        return new ColoredItemPresentation() {
            @Override
            public String getPresentableText() {
                return presentation.getPresentableText();
            }

            @Override
            public String getLocationString() {
                // An invalidated element reports "invalid" rather than asking its presentation for
                // a location.
                String location = myElement.isValid() ? presentation.getLocationString() : "invalid";
                // Only inherited nodes show a location. The regex strips parentheses and any " in
                // ..." tail, so "(Base in base.rb)" becomes "Base".
                return myInherited && location != null ? location.replaceAll("\\(|\\)|( in .*)", "")
                                                       : null;
            }

            @Override
            public Icon getIcon(boolean open) {
                return presentation.getIcon(open);
            }

            @Override
            public TextAttributesKey getTextAttributesKey() {
                // Inherited members are coloured as function calls to set them apart from own
                // members. Other nodes keep their element's colour key, or none.
                if (myInherited) {
                    return DefaultLanguageHighlighterColors.FUNCTION_CALL;
                }
                return presentation instanceof ColoredItemPresentation ? ((ColoredItemPresentation)presentation).getTextAttributesKey() : null;
            }
        };
    }

    public RPsiElement getValue() {
        return myElement;
    }

    public void navigate(boolean requestFocus) {
        myElement.navigate(requestFocus);
    }

    public boolean canNavigate() {
        return myElement.canNavigate();
    }

    public boolean canNavigateToSource() {
        return myElement.canNavigateToSource();
    }

    @Nullable
    public String getPresentableText() {
        // Callers must use getPresentation; this always throws.
        throw new UnsupportedOperationException("Use getPresentation() to obtain presentation");
    }

    private RPsiElement getOriginalElement() {
        // If the element is a fake argument element with an owning call, that call is used;
        // otherwise the element itself is used.
        return ObjectUtils.coalesce(ArgumentFakePsiElement.getCallByArgument(myElement), myElement);
    }
}
