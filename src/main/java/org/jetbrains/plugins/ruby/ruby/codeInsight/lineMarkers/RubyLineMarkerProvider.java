/*
 * Puts Ruby-specific markers in the editor gutter in two passes. The fast pass, getLineMarkerInfo,
 * only draws method separators, and only when the IDE setting for them is on. The slow pass walks
 * leaf tokens and picks those that form the name of a method, class or module. It gives any of
 * these an overriding-elements marker, adds a partial-declarations marker for a class or module,
 * and adds a super-methods marker for a method. Each clickable marker pairs a tooltip provider
 * with a RubyElementsNavigator built from the same collection.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzerSettings;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.editor.markup.SeparatorPlacement;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.containers.ContainerUtil;

import icons.RubyIcons;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyFQNUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyOverrideImplementUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubySuperMethodInfoProvider;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.search.overriden.RubySuperMethodsSearch;

public class RubyLineMarkerProvider implements LineMarkerProvider, RubyLineSeparatorProvider {
    /**
     * Token types that can form a declaration name; a name leaf of any other type gets no slow
     * markers.
     */
    private static final List<IElementType> LEAF_ELEMENT_TYPES = Arrays.asList(RubyTokenTypes.tIDENTIFIER, RubyTokenTypes.tFID,
            RubyTokenTypes.tCONSTANT, RubyTokenTypes.tCOLON2);

    @Override
    public LineMarkerInfo getLineMarkerInfo(@NotNull PsiElement element) {
        // Non-Ruby elements never get a fast-pass marker.
        if (!(element instanceof RPsiElement)) return null;

        // Separators are the only marker this fast pass produces, so with the setting off every
        // element yields null.
        if (DaemonCodeAnalyzerSettings.getInstance().SHOW_METHOD_SEPARATORS) {
            return getLineSeparator(this, element);
        }
        return null;
    }

    // todo do more care about psi structure
    public static boolean isNameElement(PsiElement element) {
        // True only when element is the name child of its parent RMethod, RClass or RModule; a
        // null element, or a parent of another kind, gives false.
        PsiElement parent = element == null ? null : element.getParent();
        return parent instanceof RMethod && element == ((RMethod) parent).getMethodName() ||
                parent instanceof RClass && element == ((RClass) parent).getClassName() ||
                parent instanceof RModule && element == ((RModule) parent).getModuleName();
    }

    /*
     * Implementation of RubyLineSeparatorProvider
     */

    public boolean isSeparatorAllowed(PsiElement element) {
        // Separators go only to methods, classes and modules; getLineSeparator calls this for the
        // element and for each earlier sibling.
        return element instanceof RMethod || element instanceof RClass || element instanceof RModule;
    }

    private static void addSuperMethodMarker(PsiElement element,
                                             RMethod method,
                                             Collection<LineMarkerInfo> result) {
        Collection<PsiElement> superMethods = RubySuperMethodsSearch.search(method).findAll();
        // An empty search result means no marker at all for this method.
        if (!superMethods.isEmpty()) {
            Icon icon = null;
            for (PsiElement superMethod : superMethods) {
                // Only the first super method is offered to the extension providers, because once
                // an icon is set this block is skipped for the rest. If no provider answers for
                // it, the default is used: when providers return null for the first of two super
                // methods, the second is never asked about and the icon is
                // AllIcons.Gutter.OverridingMethod.
                if (icon == null) {
                    for (RubySuperMethodInfoProvider provider : RubySuperMethodInfoProvider.EP_NAME.getExtensionList()) {
                        icon = provider.getSuperMethodIcon(method, superMethod);
                        if (icon != null) {
                            break;
                        }
                    }
                }
                if (icon == null) {
                    icon = AllIcons.Gutter.OverridingMethod;
                }
            }
            RubyElementsNavigator<PsiElement> navigator = new RubyElementsNavigator<>(
                    RBundle.message("line.marker.select.overriden.variant"), superMethods);

            // The marker spans the name leaf, and its icon sits right-aligned in the gutter.
            result.add(new LineMarkerInfo<PsiElement>(element,
                                                                      element.getTextRange(),
                                                                      icon,
                                                                      11,
                                                                      new RubyOverridenToolTipProvider(superMethods),
                                                                      navigator,
                                                                      GutterIconRenderer.Alignment.RIGHT));
        }
    }

    @Override
    public void collectSlowLineMarkers(@NotNull List<PsiElement> elements, @NotNull Collection<LineMarkerInfo> result) {
        for (PsiElement element : ContainerUtil.filterIsInstance(elements, LeafPsiElement.class)) {
            PsiElement parent = element.getParent();
            // The leaf sits under a parent node whose own parent must be the declaration's name
            // element, so the declaration itself is three levels above the leaf.
            if (LEAF_ELEMENT_TYPES.contains(PsiUtilCore.getElementType(element))
                    && parent != null && isNameElement(parent.getParent())) {
                // isNameElement has just shown this is an RMethod, RClass or RModule, and the cast
                // relies on each of them being an RContainer.
                RContainer container = (RContainer) parent.getParent().getParent();
                addOverridingMarker(element, container, result);
                // Each container gets at most two markers: any container may get the overriding
                // marker, classes and modules add the partial marker, and methods add the
                // super-method marker.
                if (container instanceof RClass || container instanceof RModule) {
                    addPartialElementMarker(element, container, result);
                }
                if (container instanceof RMethod) {
                    addSuperMethodMarker(element, (RMethod) container, result);
                }
            }
        }
    }

    private static void addOverridingMarker(PsiElement element,
                                     RContainer container,
                                     Collection<LineMarkerInfo> result) {
        Collection<RContainer> elements = RubyOverrideImplementUtil.getOverridingElements(container);
        // With no overriding elements there is no marker; otherwise the navigator and the tooltip
        // share the same collection.
        if (!elements.isEmpty()) {
            RubyElementsNavigator<PsiElement> navigator = new RubyElementsNavigator<>(
                    RBundle.message("line.marker.select.overriding.variant"), elements);
            LineMarkerInfo<PsiElement> info = new LineMarkerInfo<>(element,
                                                                                   element.getTextRange(),
                                                                                   AllIcons.Gutter.OverridenMethod,
                                                                                   11,
                                                                                   new RubyOverridingToolTipProvider(elements),
                                                                                   navigator,
                                                                                   GutterIconRenderer.Alignment.RIGHT);
            result.add(info);
        }

    }

    private static void addPartialElementMarker(PsiElement element,
                                                RContainer container,
                                                Collection<LineMarkerInfo> result) {
        // Partial declarations are found by fully qualified name; if none are found, the class or
        // module gets no partial marker.
        Collection<RContainer> partials = RubyFQNUtil.getFQNBasedPartialDeclarations(container, false, container);
        if (!partials.isEmpty()) {
            RubyElementsNavigator<PsiElement> navigator = new RubyElementsNavigator<>(
                    RBundle.message("line.marker.select.overriden.partial.variant"), partials);
            LineMarkerInfo<PsiElement> info = new LineMarkerInfo<>(element,
                                                                                   element.getTextRange(),
                                                                                   RubyIcons.Ruby.Partial,
                                                                                   11,
                                                                                   new RubyPartialToolTipProvider(partials),
                                                                                   navigator,
                                                                                   GutterIconRenderer.Alignment.RIGHT);
            result.add(info);
        }
    }

    /*
     * Separator
     */
    @Nullable
    public static LineMarkerInfo getLineSeparator(final RubyLineSeparatorProvider lineSeparatorProvider, final PsiElement element) {
        // line separator is meaningful only if there is at least two members with this provider in class definition
        final Ref<LineMarkerInfo> info = new Ref<>(null);
        // PSI is read inside a read action, and the result leaves the lambda through the Ref
        // because locals captured by a lambda must be effectively final.
        ApplicationManager.getApplication().runReadAction(() -> {
            if (!lineSeparatorProvider.isSeparatorAllowed(element)) {
                return;
            }
            boolean hasSeparableBefore = false;
            PsiElement parent = element.getParent();
            if (parent == null) {
                return;
            }


            // Siblings are scanned in order only up to element itself. For a class with methods a
            // then b, a finds no earlier separable sibling and gets no separator, while b finds a
            // and gets one; a later sibling never counts.
            for (PsiElement child : parent.getChildren()) {
                if (child == element) {
                    break;
                }
                if (child instanceof RPsiElement && lineSeparatorProvider.isSeparatorAllowed(child)) {
                    hasSeparableBefore = true;
                    break;
                }
            }

            if (!hasSeparableBefore) {
                return;
            }

            info.set(createLineSeparatorByElement(element));
        });
        return info.get();
    }

    private static LineMarkerInfo<PsiElement> createLineSeparatorByElement(PsiElement element) {
        List<PsiComment> comments = RubyCommentsUtil.getPsiComments(element);
        // When the element has comments, the first one returned becomes the anchor, so the
        // separator is drawn at that comment rather than at the declaration.
        PsiElement anchor = comments.isEmpty() ? element : comments.get(0);
        // The marker is attached to the deepest first leaf of the anchor, and its text range is
        // that leaf's range.
        PsiElement leaf = PsiTreeUtil.getDeepestFirst(anchor);

        LineMarkerInfo<PsiElement> info = new LineMarkerInfo<>(leaf,
                                                                               leaf.getTextRange(),
                                                                               null,
                                                                               11,
                                                                               null, null,
                                                                               GutterIconRenderer.Alignment.RIGHT);
        // The color comes from the global color scheme at creation time; with no icon, tooltip or
        // navigator, the marker only draws a line at the top of the leaf.
        info.separatorColor = EditorColorsManager.getInstance().getGlobalScheme().getColor(CodeInsightColors.METHOD_SEPARATORS_COLOR);
        info.separatorPlacement = SeparatorPlacement.TOP;
        return info;
    }
}
