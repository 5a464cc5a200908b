/*
 * Connects the Ruby refactoring handlers to IntelliJ's refactoring support. Each getter builds a
 * new handler on every call, so handlers share no state through this provider. Safe delete and
 * in-place rename are switched off for all elements.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring;

import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringActionHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.refactoring.extractMethod.RubyExtractMethodHandler;
import org.jetbrains.plugins.ruby.ruby.refactoring.extractModule.RubyExtractModuleHandler;
import org.jetbrains.plugins.ruby.ruby.refactoring.extractSuperclass.RubyExtractSuperclassHandler;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.constant.RubyIntroduceConstantHandler;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.field.RubyIntroduceFieldHandler;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.parameter.RubyIntroduceParameterHandler;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.variable.RubyIntroduceVariableHandler;
import org.jetbrains.plugins.ruby.ruby.refactoring.pullUp.RubyPullUpHandler;
import org.jetbrains.plugins.ruby.ruby.refactoring.pushDown.RubyPushDownHandler;

public class RubyRefactoringProvider extends RefactoringSupportProvider {

    /**
     * Returns false without inspecting element, so safe delete is offered for no Ruby element.
     */
    public boolean isSafeDeleteAvailable(@NotNull PsiElement element) {
        return false;
    }

    public RefactoringActionHandler getIntroduceVariableHandler() {
        return new RubyIntroduceVariableHandler();
    }

    @Override
    public RefactoringActionHandler getExtractMethodHandler() {
        return new RubyExtractMethodHandler();
    }

    public RefactoringActionHandler getIntroduceConstantHandler() {
        return new RubyIntroduceConstantHandler();
    }

    public RefactoringActionHandler getIntroduceFieldHandler() {
        return new RubyIntroduceFieldHandler();
    }

    public RefactoringActionHandler getIntroduceParameterHandler() {
        return new RubyIntroduceParameterHandler();
    }

    public RefactoringActionHandler getPullUpHandler() {
        return new RubyPullUpHandler();
    }

    public RefactoringActionHandler getPushDownHandler() {
        return new RubyPushDownHandler();
    }

    public RefactoringActionHandler getExtractModuleHandler() {
        return new RubyExtractModuleHandler();
    }

    public RefactoringActionHandler getExtractSuperClassHandler() {
        return new RubyExtractSuperclassHandler();
    }

    /**
     * Returns false whatever element and context are, including a null context, because neither
     * argument is read.
     */
    public boolean isInplaceRenameAvailable(@NotNull PsiElement element, PsiElement context) {
        return false;
    }

}
