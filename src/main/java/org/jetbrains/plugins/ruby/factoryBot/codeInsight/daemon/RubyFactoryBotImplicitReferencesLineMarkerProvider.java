/*
 * Adds gutter markers to identifiers inside FactoryBot define or modify blocks whose implicit
 * reference points to a factory or sequence, and clicking a marker jumps to that declaration.
 * Markers come only from the slow pass: collectSlowLineMarkers keeps leaf tokens whose parent is
 * an RIdentifier in such a block and passes each one to getImplicitReferenceLineMarker. That
 * method looks the name up first as a factory and then as a sequence. The nested tooltip provider
 * shows the declaration's type name.
 */
package org.jetbrains.plugins.ruby.factoryBot.codeInsight.daemon;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.util.containers.ContainerUtil;

import icons.RubyIcons;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotCallTypeProvider;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.impl.RubyFactoryBotModelFakePsiElement;
import org.jetbrains.plugins.ruby.factoryBot.model.RubyFactoryBotFactory;
import org.jetbrains.plugins.ruby.factoryBot.model.RubyFactoryBotSequence;
import org.jetbrains.plugins.ruby.factoryBot.psi.RubyFactoryBotImplicitFactoryReference;
import org.jetbrains.plugins.ruby.factoryBot.psi.RubyFactoryBotImplicitSequenceReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers.RubyToolTipProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public final class RubyFactoryBotImplicitReferencesLineMarkerProvider extends LineMarkerProviderDescriptor {
    @Override
    public void collectSlowLineMarkers(@NotNull List<PsiElement> elements,
                                       @NotNull Collection<LineMarkerInfo> result) {
        for (PsiElement element : elements) {
            final PsiElement parent = element.getParent();
            // Only a leaf token whose parent is an identifier qualifies, and the marker is
            // attached to the leaf rather than to the identifier itself.
            if (element instanceof LeafElement && parent instanceof RIdentifier) {
                final RIdentifier identifier = (RIdentifier) parent;
                if (RubyFactoryBotCallTypeProvider.isInFactoryBotDefineOrModifyBlockCall(identifier)) {
                    // Identifiers for which no marker can be built return null and are simply left
                    // out of the result.
                    ContainerUtil.addIfNotNull(
                            result,
                            RubyFactoryBotImplicitReferencesLineMarkerProvider.getImplicitReferenceLineMarker(identifier, element)
                    );
                }
            }
        }
    }

    @Override
    public @NotNull Icon getIcon() {
        return RubyIcons.FactoryBot.OverridingFactory;
    }

    @Override
    public @Nullable LineMarkerInfo getLineMarkerInfo(@NotNull PsiElement element) {
        // The fast pass contributes nothing, and every marker of this provider is produced in
        // collectSlowLineMarkers.
        return null;
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getName() {
        return RBundle.message("ruby.factoryBot.lineMarker.implicit.references.name");
    }

    private static @Nullable LineMarkerInfo<?> getImplicitReferenceLineMarker(@NotNull RIdentifier identifier,
                                                                              @NotNull PsiElement element) {
        // The identifier qualifies only if at least one of its references is an implicit factory
        // or sequence reference. Otherwise it returns before any index lookup.
        if (!ContainerUtil.or(identifier.getReferences(), reference ->
                reference instanceof RubyFactoryBotImplicitFactoryReference ||
                        reference instanceof RubyFactoryBotImplicitSequenceReference)) {
            return null;
        }
        final Project project = identifier.getProject();
        // An identifier without a name cannot be looked up, so it gets no marker.
        final String name = identifier.getName();
        if (name == null) {
            return null;
        }

        final RubyFactoryBotFactory factory = RubyFactoryBotFactory.findByName(
                project,
                name,
                element.getResolveScope()
        );

        final RubyFactoryBotModelFakePsiElement declaration;
        final Icon icon;
        // Factories take precedence. A name with any factory declaration gets the factory icon and
        // target, and the sequence lookup runs only when the factory has no declarations.
        if (!factory.getDeclarations().isEmpty()) {
            declaration = factory.getPrimaryDeclaration();
            icon = RubyIcons.FactoryBot.OverridingFactory;
        } else {
            final RubyFactoryBotSequence sequence = RubyFactoryBotSequence.findByName(
                    project,
                    name,
                    element.getResolveScope()
            );
            declaration = sequence.getPrimaryDeclaration();
            icon = RubyIcons.FactoryBot.OverridingSequence;
        }

        // No marker is shown when the chosen lookup has no primary declaration.
        if (declaration == null) {
            return null;
        }

        // The marker spans the leaf token, sits right-aligned in the gutter, and its click handler
        // navigates to the captured declaration with a focus request.
        return new LineMarkerInfo(element,
                element.getTextRange(),
                icon,
                new MyTooltipProvider(declaration),
                (mouseEvent, elt) -> declaration.navigate(true),
                GutterIconRenderer.Alignment.RIGHT
        );
    }

    /**
     * Tooltip for a single declaration. It stores the declaration's type name, which
     * getMessageString puts into the localized title whatever container is passed.
     */
    private static final class MyTooltipProvider extends RubyToolTipProvider {
        private final String myType;

        private MyTooltipProvider(@NotNull RubyFactoryBotModelFakePsiElement element) {
            super(Collections.singletonList(element));
            myType = element.getTypeName();
        }

        @Override
        protected @NotNull String getMessageString(RContainer container) {
            return RBundle.message("ruby.factoryBot.lineMarker.implicit.references.tooltip.title", myType);
        }
    }
}
