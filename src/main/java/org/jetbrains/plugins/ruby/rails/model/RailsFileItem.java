package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.langs.RJSFileType;
import org.jetbrains.plugins.ruby.rails.langs.RXMLFileType;
import org.jetbrains.plugins.ruby.rails.nameConventions.ViewsConventions;

/**
 * Rails item wrapping a fixed VirtualFile, with editor navigation to that file.
 */
public abstract class RailsFileItem extends RailsFileBasedItem implements Navigatable {
    @NotNull
    protected final VirtualFile myFile;


    protected RailsFileItem(@NotNull VirtualFile viewFile, Module module) {
        super(module);
        myFile = viewFile;
    }

    @Override
    @NotNull
    public VirtualFile getFile() {
        return myFile;
    }

    @Override
    @Nullable
    public PsiFile getPsiFile() {
        // May be null when no PSI file exists for myFile.
        return PsiManager.getInstance(myModule.getProject()).findFile(myFile);
    }

    public String getName() {
        return ViewsConventions.getViewOrLayoutNameByFileName(getFile().getName());
    }

    public boolean isRJS() {
        return myFile.getFileType() instanceof RJSFileType;
    }

    public boolean isBuilder() {
        return myFile.getFileType() instanceof RXMLFileType;
    }

    public boolean isJBuilder() {
        // Checked by extension, not file type, unlike RJS and Builder.
        return "jbuilder".equals(myFile.getExtension());
    }

    /**
     * Navigate in the editor to the source of the item if possible
     * @param requestFocus is focus requested to the activated editor.
     */
    @Override
    public void navigate(boolean requestFocus) {
        // An offset of -1 opens the file without a caret position.
        final Navigatable navigatable = PsiNavigationSupport.getInstance().createNavigatable(myModule.getProject(), myFile, -1);
        navigatable.navigate(requestFocus);
    }

    /**
     * Whether the navigatable can be put in position without focus request
     */
    public boolean canNavigate() {
        return new OpenFileDescriptor(myModule.getProject(), myFile).canNavigate();
    }

    /**
     * Whether the navigatable can be put in position pointing to a declaration of some symbol.
     */
    public boolean canNavigateToSource() {
        return new OpenFileDescriptor(myModule.getProject(), myFile).canNavigateToSource();
    }
}
