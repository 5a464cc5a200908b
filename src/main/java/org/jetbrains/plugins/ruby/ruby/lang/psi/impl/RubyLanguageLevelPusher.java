/*
 * Pushes a Ruby language level onto project directories through the platform's file property
 * mechanism and stores it under one user-data key. It also reads and writes the level kept in a
 * Ruby SDK's additional data. The working instance is found lazily among the registered file
 * property pushers, and several instance methods forward their calls to it. The default level is
 * used when there is no SDK or its data is empty. Per-level icons that show the level's short name
 * next to a down arrow are built once and cached.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.roots.impl.FilePropertyPusher;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.ui.IconManager;
import com.intellij.ui.JBColor;
import com.intellij.ui.TextIcon;
import com.intellij.ui.icons.RowIcon;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.JBUI;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;

public abstract class RubyLanguageLevelPusher implements FilePropertyPusher<LanguageLevel> {
    /**
     * The same key is returned by getFileDataKey and used by registerFileLanguageLevel, so a level
     * stored directly on a file and one pushed by the platform share one slot.
     */
    protected final static Key<LanguageLevel> KEY = new Key<LanguageLevel>("ruby.language.level");

    /**
     * Holds one icon per language level, built on first request and reused after that.
     */
    private final Map<LanguageLevel, RowIcon> myLanguageLevelToIconMap = new HashMap<LanguageLevel, RowIcon>();

    /**
     * Holder idiom: the JVM initialises INSTANCE on the first call to getInstance, so the
     * extension search runs only once.
     */
    private static class SingletonHolder {
        private static final RubyLanguageLevelPusher INSTANCE = findInstance();

        private static RubyLanguageLevelPusher findInstance() {
            for (FilePropertyPusher pusher : FilePropertyPusher.EP_NAME.getExtensions()) {
                if (pusher instanceof RubyLanguageLevelPusher) {
                    return (RubyLanguageLevelPusher) pusher;
                }
            }
            // If no registered pusher is a RubyLanguageLevelPusher, class initialisation fails,
            // and every call to getInstance then throws instead of returning null.
            throw new IllegalArgumentException("Can't find instance of RubyLanguageLevelPusher");
        }
    }

    static public RubyLanguageLevelPusher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void pushLanguageLevelIfNeeded(@NotNull LanguageLevel oldLanguageLevel,
                                          @NotNull LanguageLevel newLanguageLevel,
                                          final Project... affectedProjects) {
        getInstance().pushLanguageLevelIfNeeded(oldLanguageLevel, newLanguageLevel, affectedProjects);
    }

    @NotNull
    public Key<LanguageLevel> getFileDataKey() {
        return KEY;
    }

    public boolean pushDirectoriesOnly() {
        // Together with acceptsFile returning false and acceptsDirectory returning true, this
        // means the level is pushed only onto directories.
        return true;
    }

    @NotNull
    public LanguageLevel getDefaultValue() {
        return LanguageLevel.DEFAULT;
    }

    public LanguageLevel getImmediateValue(@NotNull Project project, @Nullable VirtualFile file) {
        return getLanguageLevelByFile(project, file);
    }

    static public void registerFileLanguageLevel(@Nullable VirtualFile file, @NotNull LanguageLevel level) {
        // A null file is ignored and nothing is stored.
        if (file == null) return;
        file.putUserData(KEY, level);
    }

    @Nullable
    public LanguageLevel getLanguageLevelByElement(PsiElement element) {
        return getInstance().getLanguageLevelByElement(element);
    }

    @Nullable
    public LanguageLevel getLanguageLevelByFile(Project project, VirtualFile file) {
        return getInstance().getLanguageLevelByFile(project, file);
    }

    @NotNull
    static public LanguageLevel getEffectiveLanguageLevel(@Nullable Sdk sdk) {
        if (sdk == null) {
            return LanguageLevel.DEFAULT;
        }
        final SdkAdditionalData sdkData = sdk.getSdkAdditionalData();
        // The cast depends on isEmpty returning true for any data that is not
        // RubySdkAdditionalData, since otherwise it would throw ClassCastException.
        return RubySdkAdditionalData.isEmpty(sdkData)
                ? LanguageLevel.DEFAULT
                : ((RubySdkAdditionalData) sdkData).getLanguageLevel();
    }

    static public void setEffectiveLanguageLevel(@NotNull Sdk sdk, LanguageLevel level) {
        final SdkAdditionalData sdkData = sdk.getSdkAdditionalData();
        // For an SDK without Ruby additional data the level is dropped without any error.
        if (sdkData instanceof RubySdkAdditionalData) {
            ((RubySdkAdditionalData) sdkData).setLanguageLevel(level);
        }
    }

    public LanguageLevel getImmediateValue(@NotNull Module module) {
        return getInstance().getImmediateValue(module);
    }

    public boolean acceptsFile(@NotNull VirtualFile file) {
        return false;
    }

    public boolean acceptsDirectory(@NotNull VirtualFile file, @NotNull Project project) {
        return true;
    }

    public void persistAttribute(@NotNull Project project, @NotNull VirtualFile fileOrDir, @NotNull LanguageLevel value) throws IOException {
        getInstance().persistAttribute(project, fileOrDir, value);
    }

    /**
     * No work is needed after root changes.
     */
    public void afterRootsChanged(@NotNull Project project) {
    }

    public Icon getOrCreateLanguageLevelIcon(@NotNull final LanguageLevel languageLevel) {
        // A level that is already in the map returns its cached icon, so the text icon is built
        // once per level.
        RowIcon rowIcon = myLanguageLevelToIconMap.get(languageLevel);
        if (rowIcon == null) {
            // The icon has two slots: slot 0 holds the level's short name and slot 1 holds the
            // arrow.
            rowIcon = IconManager.getInstance().createRowIcon(2, RowIcon.Alignment.CENTER);

            final TextIcon textIcon = new TextIcon(languageLevel.getShortName(), JBColor.foreground(), null, 0);
            textIcon.setFont(JBUI.Fonts.smallFont());
            // A 4-pixel left inset and no other padding puts a small gap before the text, which is
            // drawn in the small UI font and the theme's foreground colour.
            textIcon.setInsets(new JBInsets(0, 4, 0, 0));
            rowIcon.setIcon(textIcon, 0);
            rowIcon.setIcon(AllIcons.General.ArrowDown, 1);

            myLanguageLevelToIconMap.put(languageLevel, rowIcon);
        }
        return rowIcon;
    }
}
