/*
 * Presents a Ruby object class with its presentable name, its location in parentheses and the
 * include node icon, the same icon on every call. getPresentation builds a fresh PresentationData
 * on each call, so the name and location are computed at that time.
 */
package org.jetbrains.plugins.ruby.ruby.presentation;

import com.intellij.icons.AllIcons;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;

public class RObjectClassPresentationUtil {

    public static Icon getIcon() {
        return AllIcons.Nodes.Include;
    }

    @NotNull
    public static ItemPresentation getPresentation(@NotNull final RObjectClass objectClass) {
        final Icon icon = getIcon();
        return new PresentationData(objectClass.getPresentableName(), TextUtil.wrapInParens(RContainerPresentationUtil.getLocation(objectClass)),
                icon, null);
    }
}
