/*
 * Decides which leaf tokens in an RSpec test file get a run gutter marker. getInfo keeps only leaf
 * elements in files that RSpecUtil treats as RSpec test files, then uses checkExampleGroupCall
 * (through getTopIdentifier) and checkExampleCall to ask whether the token names an example group
 * or an example call. It then tries RSpecScriptTestsConfigurationProducer on a fresh template
 * configuration and returns marker info only if that setup succeeds, so a marker appears only
 * where a run configuration can be produced.
 */
package org.jetbrains.plugins.ruby.testing.rspec.run;

import com.intellij.execution.PsiLocation;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.RunConfigurationProducer;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LeafPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.testing.RubyRunLineMarkerContributor;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

public class RSpecRunLineMarkerContributor extends RubyRunLineMarkerContributor
{
    @Override
    public boolean producesAllPossibleConfigurations(@NotNull PsiFile file)
    {
        // The answer depends only on the file: true for any file RSpecUtil recognises as an RSpec
        // test file.
        return RSpecUtil.isRSpecTestFile(file.getProject(), file.getVirtualFile());
    }

    @Nullable
    public Info getInfo(@NotNull PsiElement element)
    {
        // Only leaf tokens qualify, so the marker attaches to the call's name token rather than to
        // enclosing composite nodes.
        if (!(element instanceof LeafPsiElement)) {
            return null;
        }

        Project project = element.getProject();
        if(!RSpecUtil.isRSpecTestFile(project, element.getContainingFile().getVirtualFile())) {
            return null;
        }
        
        // The group check runs first and its result is reused at the final return to choose the
        // marker kind; the example check runs only for non-groups.
        final boolean isExampleGroup = checkExampleGroupCall(element);
        if (!isExampleGroup && !checkExampleCall(element)) {
            return null;
        }

        // check if configuration can be created:
        RSpecScriptTestsConfigurationProducer producer =
                RunConfigurationProducer.getInstance(RSpecScriptTestsConfigurationProducer.class);
        ConfigurationFactory factory = RSpecRunConfigurationType.getInstance().getConfigurationFactories()[0];

        // This template configuration is a throwaway, used only to test whether the producer can
        // set it up for this location; it is not kept.
        RSpecRunConfiguration templateConfiguration = (RSpecRunConfiguration) factory.createTemplateConfiguration(project);
        ConfigurationContext context = ConfigurationContext.createEmptyContextForLocation(PsiLocation.fromPsiElement(element));
        if (!producer.setupConfigurationFromContext(
                templateConfiguration, context, Ref.create(element)))
        {
            return null;
        }

        return getInfo(element, getLineBasedLocationURL(element), isExampleGroup);
    }

    public boolean checkExampleGroupCall(@NotNull PsiElement element)
    {
        final RPossibleCall possibleCall = getTopIdentifier(element);
        if (possibleCall == null) {
            return false;
        }

        return RSpecUtil.isExampleGroupCall(possibleCall);
    }

    /**
     * Walks up from a leaf token to the call that owns it, or null. The leaf must sit in an
     * RIdentifier; under an RCall, the call's parent must be an RPossibleCall; under an
     * RDotReference (a receiver-qualified name), two RPossibleCall levels are required and the
     * outer one is returned. Any other shape gives null.
     */
    @Nullable
    public RPossibleCall getTopIdentifier(@NotNull PsiElement element)
    {
        PsiElement parent = element.getParent();
        if(!(parent instanceof RIdentifier)) {
            return null;
        }

        parent = parent.getParent();
        if (parent instanceof RCall) {
            parent = parent.getParent();
            return parent instanceof RPossibleCall ? (RPossibleCall) parent : null;
        }
        
        if (parent instanceof RDotReference) {
            parent = parent.getParent();
            if (!(parent instanceof RPossibleCall)) {
               return null;
            }
            parent = parent.getParent();
            return parent instanceof RPossibleCall ? (RPossibleCall) parent : null;
        }

        return null;
    }

    /**
     * Accepts the identifier either as the name inside an RCall whose parent is a possible call,
     * or when its parent is itself an RBlockCall; the RSpecUtil check is then applied to that
     * call.
     */
    public boolean checkExampleCall(@NotNull PsiElement element)
    {
        PsiElement parent = element.getParent();
        if(!(parent instanceof RIdentifier)) {
            return false;
        }

        parent = parent.getParent();
        if(!(parent instanceof RPossibleCall)) {
            return false;
        }

        if(parent instanceof RCall) {
            parent = parent.getParent();
            if(!(parent instanceof RPossibleCall)) {
                return false;
            }
            return RSpecUtil.isExampleCall((RPossibleCall) parent);
        }

        // The RPossibleCall check above is what makes the cast below valid for a block call.
        if(parent instanceof RBlockCall){
            return RSpecUtil.isExampleCall((RPossibleCall) parent);
        }

        return false;
    }

}
