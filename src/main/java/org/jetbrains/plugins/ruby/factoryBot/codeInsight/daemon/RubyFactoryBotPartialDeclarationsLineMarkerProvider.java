/*
 * Marks the name argument of a FactoryBot factory call with a partial-declaration gutter icon when
 * the same factory is also declared by other calls, and opens a popup to choose among them.
 * collectSlowLineMarkers maps each leaf token to its enclosing string or symbol literal and finds
 * the factory call that takes it as name argument. It then hands that call to
 * getFactoryPartialDeclarationLineMarker, which gathers the declarations for every name of the
 * call and drops those made by the call itself. The remaining list drives the marker's tooltip and
 * its navigation popup, whose rows FACTORY_LIST_CELL_RENDERER formats.
 */
package org.jetbrains.plugins.ruby.factoryBot.codeInsight.daemon;

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor;
import com.intellij.codeInsight.daemon.impl.PsiElementListNavigator;
import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import icons.RubyIcons;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotModelCallType;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.impl.methodCall.RubyFactoryBotCallNavigator;
import org.jetbrains.plugins.ruby.factoryBot.model.RubyFactoryBotFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers.RubyPartialToolTipProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.ArgumentFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.RSymbolNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RBaseStringNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public final class RubyFactoryBotPartialDeclarationsLineMarkerProvider extends LineMarkerProviderDescriptor {
    /**
     * Shared renderer for the popup rows. Each row shows the declaration's name with its location
     * string as container text, and the icon flags are 0.
     */
    private static final ListCellRenderer<?> FACTORY_LIST_CELL_RENDERER = new PsiElementListCellRenderer<ArgumentFakePsiElement>() {
        @Override
        protected @Nullable String getContainerText(@NotNull ArgumentFakePsiElement element, @Nullable String name) {
            return element.getLocationString();
        }

        @Override
        protected int getIconFlags() {
            return 0;
        }

        @Override
        public @NotNull String getElementText(@NotNull final ArgumentFakePsiElement element) {
            return element.getName();
        }
    };

    @Override
    public void collectSlowLineMarkers(@NotNull List<PsiElement> elements,
                                       @NotNull Collection<LineMarkerInfo> result) {
        for (PsiElement element : elements) {
            final PsiElement parent = element.getParent();
            // The parent of the leaf is the candidate literal that may be a factory's name
            // argument.
            if (element instanceof LeafElement && parent != null) {
                // The parent is tried first as a string literal, then as a symbol or its string
                // content, and coalesce keeps the first non-null result.
                final PsiElement argument =
                        ObjectUtils.coalesce(
                                RBaseStringNavigator.getByPsiElement(parent),
                                RSymbolNavigator.getSymbolByObjectOrStringContent(parent)
                        );
                // Tokens that are not inside a string or symbol literal are skipped.
                if (argument == null) {
                    continue;
                }

                // This is null when the literal is not the name argument of a factory call.
                final RCall call = RubyFactoryBotCallNavigator.getFactoryCallByNameArgument(argument);
                if (call != null) {
                    ContainerUtil.addIfNotNull(
                            result,
                            RubyFactoryBotPartialDeclarationsLineMarkerProvider.getFactoryPartialDeclarationLineMarker(
                                    call,
                                    element
                            )
                    );
                }
            }
        }
    }

    @Override
    public @NotNull Icon getIcon() {
        return RubyIcons.Ruby.Partial;
    }

    @Override
    public @Nullable LineMarkerInfo getLineMarkerInfo(@NotNull PsiElement element) {
        // The fast pass adds no markers, and all of them are built in collectSlowLineMarkers.
        return null;
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getName() {
        return RBundle.message("ruby.factoryBot.lineMarker.overridden.factory.name");
    }

    private static @Nullable LineMarkerInfo<?> getFactoryPartialDeclarationLineMarker(@NotNull RCall call,
                                                                                      @NotNull PsiElement element) {
        // getNames can yield several names for one call, and with none there is nothing to look
        // up.
        final List<String> names = RubyFactoryBotModelCallType.getNames(call);
        if (names.isEmpty()) {
            return null;
        }

        final Project project = call.getProject();
        // The manager supplies areElementsEquivalent for the filter below, which tells whether a
        // declaration's call is this very call and not just an equal-looking one.
        final PsiManager manager = call.getManager();

        // declarations of the same factories made elsewhere than this call
        final List<ArgumentFakePsiElement> declarations =
                names.stream()
                        .map(name -> RubyFactoryBotFactory.findByName(
                                project,
                                name,
                                element.getResolveScope())
                        )
                        .flatMap(factory -> factory.getDeclarations().stream())
                        .filter(declaration ->
                                !manager.areElementsEquivalent(
                                        declaration.getCall(),
                                        call
                                )
                        ).collect(Collectors.toList());
        // For example, with names [a, b], where a is declared by this call and in one other file
        // and b only by this call, one declaration remains and a marker is shown. If b alone were
        // named, the list would be empty and no marker would appear.
        if (declarations.isEmpty()) {
            return null;
        }

        // The popup is built on click from the list captured here. Its find-usages title uses only
        // the first name, even when the call has several.
        final GutterIconNavigationHandler<PsiElement> psiElementGutterIconNavigationHandler =
                (mouseEvent, elt) -> PsiElementListNavigator.openTargets(
                        mouseEvent,
                        declarations.toArray(NavigatablePsiElement.EMPTY_NAVIGATABLE_ELEMENT_ARRAY),
                        RBundle.message("ruby.factoryBot.lineMarker.overridden.factory.title"),
                        RBundle.message("ruby.factoryBot.lineMarker.overridden.factory.findUsages.title",
                                names.get(0)
                        ),
                        FACTORY_LIST_CELL_RENDERER
                );

        // The tooltip is built from the same declaration list the popup offers, and the marker is
        // right-aligned on the leaf token.
        return new LineMarkerInfo(
                element,
                element.getTextRange(),
                RubyIcons.Ruby.Partial,
                new RubyPartialToolTipProvider(declarations),
                psiElementGutterIconNavigationHandler,
                GutterIconRenderer.Alignment.RIGHT
        );
    }
}
