/*
 * Produces gutter markers for Ruby Cucumber step definitions and decides where method separators
 * go. getLineMarkerInfo first checks whether the element is a step definition whose matching list
 * has at least two entries. If so, it anchors an icon on the leftmost leaf of the call's command,
 * and clicking it opens a popup of the other definitions. Otherwise, when method separators are
 * enabled in the daemon settings, Ruby and Gherkin elements are handed to
 * RubyLineMarkerProvider.getLineSeparator. isSeparatorAllowed accepts Gherkin features and
 * top-level block calls in step-definition-like Ruby files.
 */
package org.jetbrains.plugins.ruby.cucumber.codeinsight.lineMarkers;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzerSettings;
import com.intellij.codeInsight.daemon.GutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.ObjectUtils;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinFeature;
import org.jetbrains.plugins.cucumber.psi.GherkinPsiElement;
import org.jetbrains.plugins.cucumber.steps.AbstractStepDefinition;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.cucumber.CucumberUtil;
import org.jetbrains.plugins.ruby.cucumber.actions.CucumberStepDefinitionListCellRenderer;
import org.jetbrains.plugins.ruby.rails.codeInsight.daemon.RailsLineMarkerNavigator;
import org.jetbrains.plugins.ruby.rails.codeInsight.daemon.StaticTooltipProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers.RubyLineMarkerProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers.RubyLineMarkerProviderDescriptor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers.RubyLineSeparatorProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class CucumberLineMarkerProvider extends RubyLineMarkerProviderDescriptor implements RubyLineSeparatorProvider {

    /**
     * Keeps the step definition list captured when the marker was built and resolves it into
     * targets only on click.
     */
    private static class StepNavigationHandler implements GutterIconNavigationHandler<PsiElement> {
        private final List<AbstractStepDefinition> myStepDefinitionList;

        private StepNavigationHandler(List<AbstractStepDefinition> stepDefinitionList) {
            myStepDefinitionList = stepDefinitionList;
        }

        @Override
        public void navigate(MouseEvent e, PsiElement elt) {
            List<PsiElement> navigateElementList = new ArrayList<PsiElement>();
            // The enclosing call of the clicked leaf is left out, so the popup lists only the
            // other definitions and not the one under the icon.
            RCall call = PsiTreeUtil.getParentOfType(elt, RCall.class);
            for (AbstractStepDefinition asd : myStepDefinitionList) {
                PsiElement stepDefElement = asd.getElement();
                // Only elements that are Navigatable are kept, because openTargets takes a
                // Navigatable array; null elements are skipped.
                if (stepDefElement != null && !stepDefElement.equals(call) && Navigatable.class.isInstance(stepDefElement)) {
                    navigateElementList.add(stepDefElement);
                }
            }
            Navigatable[] navigateElementArray = navigateElementList.toArray(new Navigatable[0]);
            RailsLineMarkerNavigator.openTargets(navigateElementArray,
                                                 RBundle.message("inspection.duplicate.step.definition.gutter.balloon.title"),
                                                 new CucumberStepDefinitionListCellRenderer(),
                                                 new RelativePoint(e));
        }
    }

    @Override
    public LineMarkerInfo getLineMarkerInfo(@NotNull final PsiElement element) {
        if (CucumberUtil.isCucumberStepDefinition(element)) {
            final List<AbstractStepDefinition> stepDefinitionList = CucumberUtil.getSameStepDefinitionList(element);
            // A list with a single entry gets no duplicate marker, and control falls through to
            // the separator check.
            final boolean duplicated = stepDefinitionList.size() > 1;
            if (duplicated) {
                // If the call exposes no command, the whole element is the fallback for finding
                // the anchor leaf.
                final PsiElement command = ObjectUtils.notNull(((RPossibleCall)element).getPsiCommand(), element);
                // The marker sits on the deepest first leaf, which is the command's identifier
                // token, and not on the whole call.
                final PsiElement identifier = PsiTreeUtil.getDeepestFirst(command);
                final String tooltip = RBundle.message("inspection.duplicate.step.definition.gutter.tooltip.message");
                return new LineMarkerInfo<PsiElement>(identifier,
                                                      identifier.getTextRange(),
                                                      AllIcons.Gutter.OverridingMethod,
                                                      11,
                                                      new StaticTooltipProvider(tooltip),
                                                      new StepNavigationHandler(stepDefinitionList),
                                                      GutterIconRenderer.Alignment.RIGHT);
            }
        }

        // Reached only when no duplicate marker was returned, so an element shows at most one of
        // the two markers.
        if (DaemonCodeAnalyzerSettings.getInstance().SHOW_METHOD_SEPARATORS &&
            (element instanceof RPsiElement || element instanceof GherkinPsiElement)) {
            return RubyLineMarkerProvider.getLineSeparator(this, element);
        }
        return null;
    }

    @Override
    public boolean isSeparatorAllowed(final PsiElement element) {
        if (element instanceof GherkinFeature) {
            return true;
        }
        // A block call qualifies only if it is a direct child of the file's compound statement,
        // meaning a top-level definition block.
        if (element instanceof RBlockCall) {
            final PsiFile file = element.getContainingFile();
            if (file instanceof RFile) {
                final VirtualFile virtualFile = file.getVirtualFile();
                // Files with no virtual file, such as in-memory ones, get no separator.
                if (virtualFile != null && CucumberUtil.isStepDefinitionLikeFile(virtualFile)) {
                    return element.getParent() == ((RFile)file).getCompoundStatement();
                }
            }
        }
        return false;
    }

    @Nullable
    @Override
    public String getName() {
        // Gives the label used for this marker kind in the descriptor list; the same bundle key
        // family supplies the tooltip and the popup title.
        return RBundle.message("inspection.duplicate.step.definition.gutter.title");
    }

    @Nullable
    @Override
    public Icon getIcon() {
        return AllIcons.Gutter.OverridingMethod;
    }
}
