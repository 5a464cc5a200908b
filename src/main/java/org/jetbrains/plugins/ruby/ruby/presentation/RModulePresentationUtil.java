/*
 * Gives Ruby modules their icon, presentation and formatted name. The presentation passes the
 * SHOW_NAME flag both to the icon lookup, which then uses
 * RContainerPresentationUtil.getIconWithModifiers, and to formatName for the short module name,
 * with the location in parentheses.
 */
package org.jetbrains.plugins.ruby.ruby.presentation;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;

public class RModulePresentationUtil implements RPresentationConstants {
    public static Icon getIcon() {
        return RubyIcons.Ruby.Nodes.Module;
    }

    public static Icon getIcon(RModule rModule, int flags) {
        if ((flags & RPresentationConstants.SHOW_NAME) == RPresentationConstants.SHOW_NAME) {
            return RContainerPresentationUtil.getIconWithModifiers(rModule);
        }
        return getIcon();
    }

    @NotNull
    public static ItemPresentation getPresentation(RModule rModule) {
        final Icon icon = getIcon(rModule, RPresentationConstants.SHOW_NAME);
        return new PresentationData(formatName(rModule, RPresentationConstants.SHOW_NAME),
                TextUtil.wrapInParens(RContainerPresentationUtil.getLocation(rModule)), icon, null);
    }

    public static String formatName(@NotNull RModule rModule, int options) {
        // An invalid module gets a fixed bundle message instead of a name, before any name or FQN
        // is read.
        if (!rModule.isValid()) {
            return RBundle.message("ruby.presentation.invalid");//NON-NLS
        }
        final StringBuilder buffer = new StringBuilder();
        // Unlike the method formatter, SHOW_FULL_NAME takes priority here: options 0x201 yield the
        // humanized FQN, and options without either bit give an empty string.
        if ((options & RPresentationConstants.SHOW_FULL_NAME) != 0) {
            buffer.append(RContainerPresentationUtil.getHumanizedFQN(rModule.getFQN()));
        }
        else if ((options & RPresentationConstants.SHOW_NAME) != 0) {
            buffer.append(rModule.getName());
        }
        return buffer.toString();
    }
}
