/*
 * Static helpers that gather a holder's declarations from either its stub tree or its PSI. Stub
 * children are walked depth-first, keeping elements of the requested class and never descending
 * into nested holders. Methods are picked out of the structure elements, and documentation symbols
 * come from a stub when one exists, otherwise from the container itself.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.stubs.StubElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.rdoc.RDocMembersUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RMethodHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.RContainerBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RContainerStub;

public class RHolderUtil {
    private RHolderUtil() {
    }

    @SuppressWarnings({"unchecked"})
    public static <T extends PsiNamedElement> void collectStubElements(Class<T> elementClass, Class holderClass,
                                                                       List<T> list, StubElement stub) {
        //noinspection unchecked
        for (StubElement<?> child : (List<StubElement>) stub.getChildrenStubs()) {
            PsiElement element = child.getPsi();
            // A matching element is collected and its stub children are not searched, so
            // declarations nested inside a match are not gathered.
            if (elementClass.isInstance(element)) {
                addDeclaration(list, (T) element);
                continue;
            }
            // Any other holder is skipped with its whole subtree, keeping declarations of a nested
            // holder out of this list.
            if (holderClass.isInstance(element)) {
                continue;
            }

            // Recursive going
            collectStubElements(elementClass, holderClass, list, child);
        }
    }

    public static <T extends PsiNamedElement> void addDeclaration(@NotNull List<T> list, @NotNull T item) {
        list.add(item);
    }

    @SuppressWarnings("unchecked")
    @NotNull
    public static <E> List<RMethod> collectMethodDeclarations(RMethodHolder holder, StubElement<? extends E> stub) {
        ArrayList<RMethod> methods = new ArrayList<RMethod>();

        //noinspection unchecked
        List<RPsiStructureElement> elements = RContainerUtil.getStructureElements(holder, stub);
        // Structure elements keep their order and non-methods are dropped, so the result is an
        // empty list rather than null when nothing matches.
        for (PsiElement element : elements) {
            if (element instanceof RMethod) {
                methods.add(((RMethod) element));
            }
        }

        return methods;
    }

    public static <E> Map<String, DocumentationSymbol> collectDocumentationSymbols(@NotNull RContainerBase container,
                                                                                   @Nullable RContainerStub<? extends E> stub) {
        // With a stub, the symbols already stored in it are returned; without one, they are
        // computed from the container's PSI.
        if (stub != null) {
            return stub.getDocumentationSymbols();
        } else {
            return RDocMembersUtil.collectDocumentationSymbols(container);
        }
    }
}
