/*
 * Supplies indent options for Rails asset, view and YAML fixture files by taking the file type
 * registered for the file's last extension, so a view ending in erb gets that type's indent
 * settings. Other files, and files without an extension, get null, leaving the choice to other
 * providers.
 */
package org.jetbrains.plugins.ruby.erb;

import com.intellij.application.options.CodeStyle;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.FileIndentOptionsProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;

public class ErbFileIndentOptionsProvider extends FileIndentOptionsProvider {
    @Nullable
    public CommonCodeStyleSettings.IndentOptions getIndentOptions(@NotNull final CodeStyleSettings settings, @NotNull final PsiFile file) {
        if (RailsUtil.isAssetsOrViewFile(file.getVirtualFile(), file.getProject())
                || RailsUtil.isYmlFixture(file.getVirtualFile(), file.getProject())) {
            final String extension = file.getVirtualFile().getExtension();
            if (extension != null) {
                final FileType fileType = FileTypeManager.getInstance().getFileTypeByExtension(extension);
                // Options are read from CodeStyle.getSettings(file) rather than from the settings
                // argument.
                return CodeStyle.getSettings(file).getIndentOptions(fileType);
            }
        }
        return null;
    }
}
