/*
 * Wraps a parsed Ruby class as a Rails item of a module, taking its virtual file and PSI file from
 * the class element. Subclasses can also check whether a class sits at its conventional place
 * under a root folder. For that check, the names of the enclosing modules and the class's own
 * qualified name become an underscored path, and the file path must end with it.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public abstract class RailsClassItem extends RailsFileBasedItem {
    @NotNull
    protected final RClass myClass;

    protected RailsClassItem(@NotNull Module module, @NotNull RClass aClass) {
        super(module);
        myClass = aClass;
    }

    @Override
    public VirtualFile getFile() {
        return RubyPsiUtil.getVirtualFileFromElement(myClass);
    }

    @Override
    public PsiFile getPsiFile() {
        return myClass.getContainingFile();
    }

    @NotNull
    public RClass getRClass() {
        return myClass;
    }

    /**
     * Returns false if the class has no virtual file, if root is null, or if the file does not lie
     * under root.
     */
    protected static boolean checkPathEndsWithQualifiedName(@NotNull RClass rClass, @Nullable VirtualFile root) {
        final VirtualFile file = RubyPsiUtil.getVirtualFileFromElement(rClass);
        if (file == null) return false;

        // check that class file lies under the given root
        if (root == null || !VfsUtilCore.isAncestor(root, file, false)) {
            return false;
        }

        final String filePath = file.getPath();
        // construct path to the source file
        final List<String> path = new LinkedList<String>();

        // Walks outward through the enclosing modules and inserts each one's qualified-name parts
        // at the front, so the outermost names come first; for class Bar nested in module Admin
        // the list becomes [Admin, Bar].
        RModule containingModule = RubyPsiUtil.getContainingRModule(rClass);
        while (containingModule != null) {
            path.addAll(0, containingModule.getFQN().asList());
            containingModule = RubyPsiUtil.getContainingRModule(containingModule);
        }

        path.addAll(rClass.getFQN().asList());

        final StringBuilder buff = new StringBuilder();
        // Each name gets a leading slash and underscore casing, then the default Ruby extension is
        // added, giving "/" + underscored Admin + "/" + underscored Bar + "." + extension.
        for (String name : path) {
            buff.append('/').append(NamingConventions.toUnderscoreCase(name));
        }
        buff.append('.').append(RubyFileType.RUBY.getDefaultExtension());
        // A suffix match only; the leading slash stops a longer file name such as mybar from
        // matching bar.
        return filePath.endsWith(buff.toString());
    }
}
