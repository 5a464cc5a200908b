/*
 * Decides whether a Ruby file belongs to a Sinatra app and collects the template names used in it.
 * isSinatraAppFile caches a per-file check with two conditions: the file's module must have the
 * sinatra gem, which is itself cached per module, and the file must have a require whose path
 * contains "sinatra". processNamedTemplates runs only on such files. It walks the file's top-level
 * statements and passes each template name found on template block calls to a consumer.
 * getViewsFolder works on its own and looks for a "views" directory directly under the module's
 * first content root.
 */
package org.jetbrains.plugins.ruby.sinatra;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.roots.ProjectRootModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.Consumer;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RequireInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;

public class SinatraUtil {
    public static final String SINATRA_GEM_NAME = "sinatra";

    public static final String SINATRA = "sinatra";
    public static final String VIEWS = "views";

    public static boolean isSinatraEnabled(@NotNull final PsiElement context) {
        final Module module = ModuleUtilCore.findModuleForPsiElement(context);
        // An element outside any module is never a Sinatra context, and no cache entry is made for
        // it.
        if (module == null) return false;

        // The gem lookup is cached on the module and recomputed after project roots change, so
        // adding or removing the gem shows up only after such a change.
        return CachedValuesManager.getManager(module.getProject()).getCachedValue(module, () -> {
            final GemInfo gem = GemSearchUtil.findGem(module, SINATRA_GEM_NAME);
            final boolean result = gem != null;
            return new CachedValueProvider.Result<>(result, ProjectRootModificationTracker.getInstance(module.getProject()));
        });
    }

    public static boolean isSinatraAppFile(PsiFile file) {
        // The result is cached on the file and recomputed when the file changes.
        return CachedValuesManager.getCachedValue(file, () -> CachedValueProvider.Result.create(isSinatraAppFileImpl(file), file));
    }

    @Nullable
    public static VirtualFile getViewsFolder(Module module) {
        // Only direct children of the first content root are checked, by exact name "views". A
        // module without Ruby support or without a content root gets null.
        if (RModuleUtil.getInstance().hasRubySupport(module)) {
            VirtualFile root = RModuleUtil.getInstance().getFirstContentRoot(module);
            if (root != null) {
                VirtualFile[] children = root.getChildren();
                for (VirtualFile child : children) {
                    if (child.isDirectory() && child.getName().equals(VIEWS)) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    public static void processNamedTemplates(@NotNull final RFile file,
                                             @NotNull final Consumer<? super String> templateNameConsumer) {
        if (isSinatraAppFile(file)) {
            // One matching call can carry several template names in its TEMPLATE data, and each of
            // them goes to the consumer in order.
            processAllCalls(file, SinatraCallTypeProvider.TEMPLATE,
                    call ->
                            call.getData(SinatraCallTypeProvider.TEMPLATE).
                                    forEach(name -> templateNameConsumer.consume(name)));
        }
    }

    private static void processAllCalls(@NotNull RFile rFile, RubyCallType<?> type, Consumer<? super RCall> callConsumer) {
        // Only the file's top-level statements are visited, so calls inside classes, methods or
        // other blocks are not seen.
        List<RPsiElement> statements = rFile.getCompoundStatement().getStatements();
        for (RPsiElement statement : statements) {
            // Lets a long walk over a big file stop when the user cancels.
            ProgressManager.checkCanceled();

            // Only calls with an attached block count; a plain call such as a bare template call
            // without a block is skipped.
            if (statement instanceof RBlockCall) {
                RBlockCall blockCall = (RBlockCall)statement;
                if (blockCall.getCall() instanceof RCall) {
                    final RCall call = (RCall)blockCall.getCall();
                    final RubyCallType<?> callType = call.getCallType();
                    if (callType.equals(type)) {
                        callConsumer.consume(call);
                    }
                }
            }
        }
    }

    private static boolean isSinatraAppFileImpl(PsiFile file) {
        // A module without the sinatra gem answers false before any requires are read.
        if (!isSinatraEnabled(file)) return false;

        if (file instanceof RFile) {
            // A file with no virtual file is never treated as an app file.
            final VirtualFile virtualFile = RubyPsiUtil.getVirtualFileFromElement(file);
            if (virtualFile != null) {
                RFile rFile = (RFile)file;
                final List<RequireInfo> requires = rFile.getRequires();
                for (RequireInfo require : requires) {
                    // This is a substring test, so "sinatra/base" matches and so does any other
                    // path that contains "sinatra".
                    if (require.getPath().contains(SINATRA)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
