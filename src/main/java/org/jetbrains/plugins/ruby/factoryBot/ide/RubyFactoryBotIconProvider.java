/*
 * Gives icons to Ruby PSI elements that are the name or alias argument of a FactoryBot model call.
 * Elements of any other language are rejected first; then the navigator finds the enclosing model
 * call, and the presentation utility chooses the icon from that call and the element. Returning
 * null leaves the element to other icon providers.
 */
package org.jetbrains.plugins.ruby.factoryBot.ide;

import com.intellij.ide.IconProvider;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.impl.methodCall.RubyFactoryBotCallNavigator;
import org.jetbrains.plugins.ruby.factoryBot.psi.presentation.RubyFactoryBotPresentationUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public final class RubyFactoryBotIconProvider extends IconProvider {
    @Override
    public @Nullable Icon getIcon(@NotNull PsiElement element, int flags) {
        if (element.getLanguage() != RubyLanguage.INSTANCE) {
            return null;
        }

        RCall call = RubyFactoryBotCallNavigator.getModelCallByNameOrAliasArgument(element);

        return call == null ? null : RubyFactoryBotPresentationUtil.getModelIcon(call, element);
    }
}
