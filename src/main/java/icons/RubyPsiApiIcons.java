/*
 * Supplies the two Rails gutter navigation icons, action-to-view and view-to-action, loaded
 * through IconManager at class initialization relative to this class.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

public final class RubyPsiApiIcons {
    private static Icon load(String path) {
        return IconManager.getInstance().getIcon(path, RubyPsiApiIcons.class);
    }

    public static final Icon ActionToView = load("/icons/rails/actions/navigation/gutter/actionToView.svg");
    public static final Icon ViewToAction = load("/icons/rails/actions/navigation/gutter/viewToAction.svg");
}
