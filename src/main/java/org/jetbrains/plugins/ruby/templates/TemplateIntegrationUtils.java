/*
 * Sends each query to every template integration registered under the extension point and merges
 * the answers. Set-style queries (outer, continuation and end tokens, known file types) union the
 * results of all integrations. Lookups return the first non-null or true answer, so the order of
 * the extension list decides which integration wins. Nothing is cached, and each call reads the
 * extension list again.
 */
package org.jetbrains.plugins.ruby.templates;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

public final class TemplateIntegrationUtils {

    public enum TemplateLang {ERB, HAML, SLIM}

    @NonNls public static final ExtensionPointName<TemplateIntegration> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.templates.integration");

    private TemplateIntegrationUtils() {
    }

    /**
     * The JVM initializes this holder once, on the first getInstance call, so the instance is
     * created lazily without locking.
     */
    private static class SingletonHolder {
        private static final TemplateIntegrationUtils INSTANCE = new TemplateIntegrationUtils();
    }

    public static TemplateIntegrationUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Builds a new TokenSet on each call from the current extensions, so with no integrations
     * registered the set is empty. A type reported by several integrations appears in the set
     * once.
     */
    public TokenSet computeOuterElements() {
        List<IElementType> elementTypes = new ArrayList<IElementType>();
        for (TemplateIntegration integration : EP_NAME.getExtensionList()) {
            elementTypes.addAll(integration.getOuterElements());
        }
        return TokenSet.create(elementTypes.toArray(IElementType.EMPTY_ARRAY));
    }

    public TokenSet computeContinuationElements() {
        List<IElementType> elementTypes = new ArrayList<IElementType>();
        for (TemplateIntegration integration : EP_NAME.getExtensionList()) {
            elementTypes.addAll(integration.getContinuationElements());
        }
        return TokenSet.create(elementTypes.toArray(IElementType.EMPTY_ARRAY));
    }

    /**
     * Builds the same kind of union as computeOuterElements, but over getEndElements.
     */
    public TokenSet getEndTokens() {
        List<IElementType> elementTypes = new ArrayList<IElementType>();
        for (TemplateIntegration integration : EP_NAME.getExtensionList()) {
            elementTypes.addAll(integration.getEndElements());
        }
        return TokenSet.create(elementTypes.toArray(IElementType.EMPTY_ARRAY));
    }

    /**
     * Returns true as soon as any integration claims the file; a null file returns false without
     * consulting any extension.
     */
    public boolean isTemplateFile(@Nullable final PsiFile file) {
        if (file == null) {
            return false;
        }
        for (TemplateIntegration integration : EP_NAME.getExtensionList()) {
            if (integration.isTemplateFile(file)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares only each integration's main file type using equals, not the per-language types
     * from getFileType(TemplateLang).
     */
    public boolean isTemplateFile(@Nullable final FileType fileType) {
        if (fileType == null) {
            return false;
        }
        for (TemplateIntegration integration : EP_NAME.getExtensionList()) {
            if (integration.getFileType().equals(fileType)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns true when the context has no file or the file's language is null. It also returns
     * true when no integration reports that language; otherwise the first integration with an
     * equal language decides.
     */
    public static boolean mustCloseRubyBlock(@NotNull PsiElement context) {
        final PsiFile containingFile = context.getContainingFile();
        Language language = containingFile != null ? containingFile.getLanguage() : null;
        if (language != null) {
            for (TemplateIntegration integration : EP_NAME.getExtensionList()) {
                if (integration.getLanguage().equals(language)) {
                    return integration.mustCloseRubyBlock();
                }
            }
        }
        return true;
    }

    /**
     * The first integration that accepts the provider performs the insert, and its result is
     * returned even if null, without trying later integrations. Null is also returned when no
     * integration accepts the provider.
     */
    @Nullable
    public PsiElement addRubyStatement(@NotNull FileViewProvider provider, @NotNull RCompoundStatement parent, @NotNull PsiElement elementToAdd, @Nullable PsiElement anchor, boolean before) {
        for (TemplateIntegration integration : EP_NAME.getExtensionList()) {
            if (integration.canModifyPsiInsert(provider)) {
                return integration.addRubyStatement(provider, parent, elementToAdd, anchor, before);
            }
        }
        return null;
    }

    /**
     * The first non-null file type wins. For example, if only the second integration knows HAML,
     * the first returns null and the loop moves on to the second.
     */
    @Nullable
    public FileType getFileType(@NotNull TemplateLang lang) {
        for (TemplateIntegration integration : EP_NAME.getExtensionList()) {
            final FileType fileType = integration.getFileType(lang);
            if (fileType != null) {
                return fileType;
            }
        }
        return null;
    }

    /**
     * Skips the inspection if any single integration says so; the list is passed on unchanged,
     * even when null.
     */
    public boolean shouldNotInspectHash(@Nullable final RAssocList list) {
        for (TemplateIntegration integration : EP_NAME.getExtensionList()) {
            if (integration.shouldNotInspectHash(list)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the given defaults and each integration's main file type into a HashSet, so duplicates
     * are dropped and the array order is undefined. With no arguments, only the integrations'
     * types are returned.
     */
    public FileType[] allKnownFileTypes(FileType... defaultFileTypes) {
        final Set<FileType> fileTypes = new HashSet<FileType>();
        fileTypes.addAll(Arrays.asList(defaultFileTypes));
        for (TemplateIntegration integration : EP_NAME.getExtensionList()) {
            fileTypes.add(integration.getFileType());
        }
        return fileTypes.toArray(FileType.EMPTY_ARRAY);
    }

    /**
     * Requires the whole extension to equal a file type's default extension, and returns the
     * language of the first integration that matches.
     */
    @Nullable
    public TemplateLang getTemplateLanguageByExtension(@Nullable final String extension) {
        if (extension == null) {
            return null;
        }
        for (TemplateIntegration integration : EP_NAME.getExtensionList()) {
            if (extension.equals(integration.getFileType().getDefaultExtension())) {
                return integration.getTemplateLanguage();
            }
        }
        return null;
    }


    /**
     * Uses a suffix check instead of equality: with a default extension of erb, a name such as
     * index.html.erb matches, and the first integration in list order whose extension ends the
     * name wins.
     */
    @Nullable
    public TemplateLang getTemplateLanguageByName(@Nullable final String fileName) {
        if (fileName == null) {
            return null;
        }
        for (TemplateIntegration integration : EP_NAME.getExtensionList()) {
            if (fileName.endsWith(integration.getFileType().getDefaultExtension())) {
                return integration.getTemplateLanguage();
            }
        }
        return null;
    }

    /**
     * Maps a PSI language back to the enum by comparing it with each integration's language using
     * equals; returns null when no integration has that language.
     */
    @Nullable
    public TemplateLang getTemplateLanguage(@Nullable final Language language) {
        if (language == null) {
            return null;
        }
        for (TemplateIntegration integration : EP_NAME.getExtensionList()) {
            if (language.equals(integration.getLanguage())) {
                return integration.getTemplateLanguage();
            }
        }
        return null;
    }

    /**
     * Returns the first non-null text that any integration extracts; null means no integration
     * handled the file.
     */
    @Nullable
    public String getTextForI18n(@NotNull final Editor editor, @NotNull PsiFile file) {
        for (TemplateIntegration integration : EP_NAME.getExtensionList()) {
            final String s = integration.getTextForI18n(editor, file);
            if (s != null) {
                return s;
            }
        }
        return null;
    }

    /**
     * Stops at the first integration that reports it made the replacement; if none does, nothing
     * is changed and nothing signals it.
     */
    public void replaceTextWithI18n(@NotNull final Editor editor, @NotNull PsiFile file, @NotNull RExpression expression) {
        for (TemplateIntegration integration : EP_NAME.getExtensionList()) {
            if (integration.replaceTextWithI18n(editor, file, expression)) {
                return;
            }
        }

    }
}
