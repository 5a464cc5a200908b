/*
 * Sets up the dialog that creates a remote Ruby interpreter SDK, supplying Ruby-specific pieces to
 * the generic remote SDK dialog: a factory built from the given SDK types, a form that builds and
 * checks the interpreter data, and a duplicate check against existing SDKs. On OK, the base
 * dialog's OK handling runs inside a cancellable modal progress task. The form's createSdkData
 * extends the base data with version-manager data and requires that the interpreter's RbConfig can
 * be read. selectSdkType picks the Ruby SDK type that matches a given interpreter path.
 */
package org.jetbrains.plugins.ruby.remote;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remote.RemoteSdkFactoryImpl;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.intellij.remote.ui.BundleAccessor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.FilteringIterator;
import com.jetbrains.plugins.remotesdk.ui.CreateRemoteSdkDialog;
import com.jetbrains.plugins.remotesdk.ui.CreateRemoteSdkForm;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.jdom.Verifier;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.sdk.RbConfig;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerHandler;
import org.jetbrains.plugins.ruby.version.management.rvm.RVMSupportUtil;

public final class RubyCreateRemoteInterpreterDialog extends CreateRemoteSdkDialog<RubyRemoteSdkAdditionalData> {
    /**
     * Default helpers directory on the remote host, returned by getDefaultHelpersPath.
     */
    private static final String DEFAULT_RUBYMINE_HELPERS_PATH = "/opt/.rubymine_helpers";

    @NotNull private final SdkType[] mySdkTypes;

    @SuppressWarnings("ConstantConditions")
    private static final BundleAccessor BUNDLE_ACCESSOR = new BundleAccessor() {
        @Override
        public @NotNull String message(@NotNull final String key, final Object... params) {
            return RBundle.message(key, params);
        }

        @Override
        public @Nullable String messageOrNull(@NotNull final String key, final Object... params) {
            return RBundle.messageOfNull(key, params);
        }
    };

    public RubyCreateRemoteInterpreterDialog(@Nullable Project project,
                                             @NotNull final Collection<Sdk> existingSdks,
                                             @NotNull final SdkType[] sdkTypes) {
        super(project, existingSdks);
        mySdkTypes = sdkTypes;
        setTitle(RBundle.message("remote.interpreter.configure.title"));
        // init() comes after mySdkTypes is assigned, since createRemoteSdkFactory reads that
        // field.
        init();
    }

    @Override
    protected @NotNull RemoteSdkFactoryImpl<RubyRemoteSdkAdditionalData> createRemoteSdkFactory() {
        return new RubyRemoteInterpreterFactory(mySdkTypes);
    }

    @Override
    protected @NotNull CreateRemoteSdkForm<RubyRemoteSdkAdditionalData> createRemoteSdkForm() {
        return new RubyCreateRemoteSdkForm(this);
    }

    @Override
    protected boolean isModified(@NotNull final RubyRemoteSdkAdditionalData oldData,
                                 @NotNull final RubyRemoteSdkAdditionalData newData) {
        // Always reports no change between the old and new data, whatever they hold.
        return false;
    }

    @Override
    protected void doOKAction() {
        // The task has no project and can be cancelled; the base OK handling runs inside its run
        // method, so it happens under the modal progress.
        new Task.Modal(null, RBundle.message("remote.interpreter.creating"), true) {
            @Override
            public void run(@NotNull final ProgressIndicator indicator) {
                RubyCreateRemoteInterpreterDialog.super.doOKAction();
            }
        }.queue();
    }

    public void doOkActionInTest() {
        doOKAction();
    }

    @Override
    protected boolean validateRemoteSdkData(final RubyRemoteSdkAdditionalData data) {
        // Rejects the data if any existing SDK already holds equal remote Ruby data; the first
        // match's name goes into the message, and later SDKs are not checked.
        for (Sdk sdk : myExistingSdks) {
            if (sdk.getSdkAdditionalData() instanceof RubyRemoteSdkAdditionalData && data.equals(sdk.getSdkAdditionalData())) {
                validationFailed(RBundle.message("remote.interpreter.already.existing", sdk.getName()), false);
                return false;
            }
        }
        return true;
    }

    /**
     * Helpers path used when the user supplies none; see DEFAULT_RUBYMINE_HELPERS_PATH.
     */
    protected @NotNull String getDefaultHelpersPath() {
        return DEFAULT_RUBYMINE_HELPERS_PATH;
    }

    public static @Nullable SdkType selectSdkType(@NotNull final String interpreterPath,
                                           final boolean isWindows,
                                           final SdkType... sdkTypes) {
        final File interpreterFile = new File(interpreterPath);
        // An RVM interpreter is matched by its file name alone, before the given types are
        // considered.
        if (RVMSupportUtil.isRvmSdk(interpreterFile)) {
            return RVMSupportUtil.getRubySdkType(interpreterFile.getName());
        }
        // Otherwise the first Ruby SDK type, in argument order, whose isValidInterpreter accepts
        // the file for the given platform wins. Types that are not RubySdkType are skipped, so
        // with none of them, or no match, the result is null.
        for (SdkType type : sdkTypes) {
            if (type instanceof RubySdkType) {
                final RubySdkType sdkType = (RubySdkType)type;
                if (sdkType.isValidInterpreter(interpreterFile, isWindows)) {
                    return sdkType;
                }
            }
        }
        return null;
    }

    private static final class RubyCreateRemoteSdkForm extends CreateRemoteSdkForm<RubyRemoteSdkAdditionalData> {
        RubyCreateRemoteSdkForm(@NotNull CreateRemoteSdkDialog<RubyRemoteSdkAdditionalData> dialog) {
            super(dialog, BUNDLE_ACCESSOR);
        }

        /**
         * Offers only the credentials contributions that implement the RubyCredentialsContribution
         * marker.
         */
        protected @NotNull List<CredentialsLanguageContribution> getContributions() {
            return ContainerUtil.filter(CredentialsLanguageContribution.EP_NAME.getExtensions(),
                                        FilteringIterator.instanceOf(RubyCredentialsContribution.class));
        }

        @Override
        protected @NotNull RubyRemoteSdkAdditionalData doCreateSdkData(@NotNull final String interpreterPath) {
            return RubyRemoteSdkAdditionalData.create(interpreterPath);
        }

        @Override
        public RubyRemoteSdkAdditionalData createSdkData() throws RemoteSdkException {
            final RubyRemoteSdkAdditionalData baseData = super.createSdkData();
            // tryCast gives null when the data returned with the version-manager part is not
            // RubyRemoteSdkAdditionalData. In that case null is returned and the RbConfig check
            // below is skipped.
            final RubyRemoteSdkAdditionalData dataWithManager = ObjectUtils.tryCast(baseData.withVersionManagerSdkAdditionalData(RubyVersionManagerHandler.createAdditionalData(baseData)),
                                              RubyRemoteSdkAdditionalData.class);
            if (dataWithManager != null) {
                // Reads RbConfig from the chosen interpreter; an empty result fails creation with
                // a RemoteSdkException.
                RbConfig.init(dataWithManager, dataWithManager.getInterpreterPath());
                if (dataWithManager.getRbConfig().isEmpty()) {
                    throw new RemoteSdkException("Unable to read RBConfig from specified interpreter.");
                }
            }
            return dataWithManager;
        }

        @Override
        public @Nullable ValidationInfo validateRemoteInterpreter() {
            // JDOM returns a non-null reason when the path holds characters not allowed in XML
            // character data. That reason is shown against the path field, and the base validation
            // then does not run.
            final String invalidChar = Verifier.checkCharacterData(getInterpreterPath());
            if (invalidChar != null) {
                return new ValidationInfo(BUNDLE_ACCESSOR.message("remote.interpreter.invalid.chars.in.interpreter.path",
                                                                  invalidChar), myInterpreterPathField);
            }
            return super.validateRemoteInterpreter();
        }
    }
}
