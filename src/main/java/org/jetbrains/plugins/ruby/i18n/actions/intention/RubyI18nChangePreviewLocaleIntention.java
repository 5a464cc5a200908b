/*
 * Intention that lets the user choose which locale the Ruby i18n folding previews, offered when
 * the caret is on a translate call. It is available only when the caret's RCall has an
 * I18nTranslateCallType and the file's module has more than one locale. Invoking it builds a list
 * of LocaleDescriptor entries and shows them in a popup chooser. For Rails 3.0 or later, an
 * optional "Rails default" entry comes first, followed by the dictionary locales sorted. Choosing
 * an entry runs its action, which writes the locale to the project's RubyI18nFoldingLocaleSettings
 * and restarts code analysis. The Rails default entry first resolves the locale asynchronously
 * through RailsI18nConfigAdapter.
 */
package org.jetbrains.plugins.ruby.i18n.actions.intention;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.injected.editor.EditorWindow;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import javax.swing.JList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.i18n.I18nProvider;
import org.jetbrains.plugins.ruby.i18n.I18nTranslateCallType;
import org.jetbrains.plugins.ruby.i18n.folding.RubyI18nFoldingLocaleSettings;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.ruby.actions.intention.base.AbstractRubyIntention;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public final class RubyI18nChangePreviewLocaleIntention extends AbstractRubyIntention {
    @SuppressWarnings("ConstantConditions")
    @Override
    public @NotNull String getText() {
        return RBundle.message("ruby.intentions.i18n.change.preview.locale");
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public @NotNull String getFamilyName() {
        return RBundle.message("ruby.intentions.i18n.change.preview.locale");
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
        // The base checks run first, then the caret lookup, and only then the dictionary scan.
        if (!super.isAvailable(project, editor, file)) return false;
        RCall call = findCall(editor, file);
        if (call == null || !(call.getCallType() instanceof I18nTranslateCallType)) return false;
        Module module = ModuleUtilCore.findModuleForFile(file);
        // With a single locale there is nothing to switch to: a module with only "en" hides the
        // intention, while "en" plus "fr" shows it. The Rails default entry is not counted here.
        return module != null && getAllLocales(module).count() > 1;
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
        Module module = ModuleUtilCore.findModuleForFile(file);
        if (module == null) return;

        RubyI18nFoldingLocaleSettings settings = RubyI18nFoldingLocaleSettings.getInstance(project);
        // The stored locale only decides which entry is drawn bold and preselected; it is not
        // required to be one of the listed locales.
        String currentLocale = settings.getLocale();
        List<LocaleDescriptor> descriptors = getAllLocaleDescriptors(module, currentLocale);

        JBPopup popup = createLocalePopup(descriptors);
        popup.showInBestPositionFor(editor);
    }

    /**
     * The intention only opens a popup, and the locale change happens later in the chosen item's
     * callback, so no write action is wanted here.
     */
    @Override
    public boolean startInWriteAction() {
        return false;
    }

    private static @NotNull JBPopup createLocalePopup(@NotNull List<LocaleDescriptor> descriptors) {
        ColoredListCellRenderer<LocaleDescriptor> renderer = new ColoredListCellRenderer<LocaleDescriptor>() {
            @Override
            protected void customizeCellRenderer(@NotNull JList<? extends LocaleDescriptor> list,
                                                 LocaleDescriptor descriptor,
                                                 int index,
                                                 boolean selected,
                                                 boolean hasFocus) {
                // The current locale's entry is drawn in bold, and its bracketed tag is drawn in
                // grey bold.
                SimpleTextAttributes nameAttributes = descriptor.isCurrent()
                                                      ? SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES
                                                      : SimpleTextAttributes.REGULAR_ATTRIBUTES;
                SimpleTextAttributes infoAttributes = descriptor.isCurrent()
                                                      ? SimpleTextAttributes.GRAYED_BOLD_ATTRIBUTES
                                                      : SimpleTextAttributes.GRAYED_ATTRIBUTES;

                append(descriptor.getPresentableName(), nameAttributes);
                String additionalInfo = descriptor.getAdditionalInfo();
                // Only dictionary locales carry a tag; the Rails default entry has none, so it
                // shows no brackets.
                if (additionalInfo != null) {
                    append(" [", infoAttributes);
                    append(additionalInfo, infoAttributes);
                    append("]", infoAttributes);
                }
            }
        };

        // When no descriptor is current, find returns null and nothing specific is preselected.
        // The filter text joins the name and the tag (null becomes ""), so typing either matches.
        // Because each descriptor is itself a Runnable, choosing an item just runs it.
        JBPopup popup = JBPopupFactory.getInstance()
                                      .createPopupChooserBuilder(descriptors)
                                      .setSelectedValue(ContainerUtil.find(descriptors, LocaleDescriptor::isCurrent),
                                                        true)
                                      .setRenderer(renderer)
                                      .setNamerForFiltering(descriptor -> descriptor.getPresentableName()
                                                                            + StringUtil.notNullize(descriptor.getAdditionalInfo()))
                                      .setItemChosenCallback(Runnable::run)
                                      .createPopup();

        return popup;
    }

    private static @Nullable RCall findCall(@NotNull Editor editor, @NotNull PsiFile file) {
        // Injected-language editors are excluded, so the intention is never offered inside an
        // injected fragment.
        if (editor instanceof EditorWindow) return null;
        int offset = editor.getCaretModel().getOffset();
        //noinspection deprecation
        return PsiTreeUtil.findElementOfClassAtOffset(file, offset, RCall.class, false);
    }

    private static @NotNull Stream<String> getAllLocales(@NotNull Module module) {
        //noinspection ConstantConditions
        return I18nProvider.getDictionary(module).getAllLocales().stream().filter(Objects::nonNull);
    }

    private static @NotNull List<LocaleDescriptor> getAllLocaleDescriptors(@NotNull Module module,
                                                                           @NotNull String currentLocale) {
        List<LocaleDescriptor> descriptors = new ArrayList<>();

        // The Rails default entry is added first and outside the sort, so it stays at the top. It
        // is never marked current. Its action runs the Rails query and applies the answer only if
        // one arrives.
        if (RailsUtil.isRails30OrHigher(module)) {
            descriptors.add(new LocaleDescriptor(RBundle.message("ruby.intentions.i18n.change.preview.locale.rails.default"), () -> {
                RailsI18nConfigAdapter.queryDefaultLocale(module, defaultLocale -> setLocale(defaultLocale, module));
            }));
        }

        getAllLocales(module)
            .map(tag -> {
                String presentableName = LocaleEntry.getPresentableName(tag);
                // Exact string comparison, so "en" does not match a stored "en-US".
                boolean current = tag.equals(currentLocale);
                return new LocaleDescriptor(presentableName, tag, current, () -> setLocale(tag, module));
            })
            .sorted()
            .forEachOrdered(descriptors::add);

        return descriptors;
    }

    private static void setLocale(@NotNull String locale, @NotNull Module module) {
        // The module may be disposed by the time the Rails query answers, so the check avoids
        // touching a dead project. The restart makes open files be re-analysed with the new
        // locale.
        ReadAction.run(() -> {
            if (module.isDisposed()) return;
            Project project = module.getProject();
            RubyI18nFoldingLocaleSettings settings = RubyI18nFoldingLocaleSettings.getInstance(project);
            settings.setLocale(locale);
            DaemonCodeAnalyzer.getInstance(project).restart();
        });
    }

    /**
     * Holds one popup row: its display name, an optional tag, whether it is the current locale,
     * and the action to run when it is chosen.
     */
    private static class LocaleDescriptor implements Comparable<LocaleDescriptor>, Runnable {
        private final @NotNull String myPresentableName;
        private final @Nullable String myAdditionalInfo;
        private final boolean myCurrent;
        private final @NotNull Runnable myOnSelected;

        private LocaleDescriptor(@NotNull String presentableName,
                                 @NotNull Runnable onSelected) {
            // Used for the Rails default entry, which has no tag and is never current.
            this(presentableName, /*additionalInfo=*/null, /*current=*/false, onSelected);
        }

        private LocaleDescriptor(@NotNull String presentableName,
                                 @Nullable String additionalInfo,
                                 boolean current,
                                 @NotNull Runnable onSelected) {
            myPresentableName = presentableName;
            myAdditionalInfo = additionalInfo;
            myCurrent = current;
            myOnSelected = onSelected;
        }

        public @Nullable String getAdditionalInfo() {
            return myAdditionalInfo;
        }

        public @NotNull String getPresentableName() {
            return myPresentableName;
        }

        public boolean isCurrent() {
            return myCurrent;
        }

        @Override
        public void run() {
            myOnSelected.run();
        }

        @Override
        public int compareTo(@NotNull RubyI18nChangePreviewLocaleIntention.LocaleDescriptor other) {
            // Entries are ordered by presentable name, and ties are broken by the tag string, so
            // two locales that display the same name still get a stable order.
            return Comparator.comparing(LocaleDescriptor::getPresentableName)
                             .thenComparing(Comparator.nullsFirst(Comparator.comparing(LocaleDescriptor::getAdditionalInfo)))
                             .compare(this, other);
        }
    }
}
