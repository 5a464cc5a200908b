package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RConstantHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RFieldHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RGlobalVarHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RequireInfo;

public interface RFile extends PsiFile, RContainer, RGlobalVarHolder,
                               RFieldHolder, RConstantHolder, RTopLevelContainer {
    /**
     * May be null, so callers must handle a file with no location to show.
     */
    @Nullable
    String getPresentableLocation();

    @Override
    @NotNull
    List<RequireInfo> getRequires();

    @Override
    Collection<VirtualFile> getLoadPath();

    @NotNull
    Map<String, String> getPragmas();
}
