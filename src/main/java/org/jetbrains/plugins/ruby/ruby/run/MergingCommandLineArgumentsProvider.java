/*
 * Wraps an optional inner arguments provider and puts fixed arguments before and after its own,
 * while merging its environment variables with extra ones and carrying an SDK. The environment and
 * the pass-parent flag are resolved once in the constructor, but the inner provider's arguments
 * are fetched again on each getArguments call. Static helpers split a command-line string into an
 * argument list.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.configurations.ParametersList;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Merges previous arguments, wrapped arguments and followed arguments.
 */
public class MergingCommandLineArgumentsProvider extends RubyCommandLineArgumentsProvider {
    private final String[] myArgsBeforeProvider;
    private final String[] myArgsAfterProvider;
    private final RubyCommandLineArgumentsProvider myProvider;
    private final boolean myPassEnvs;
    private final Map<String, String> myAdditionalEnvs;
    @Nullable
    private final Sdk mySdk;

    public MergingCommandLineArgumentsProvider(@Nullable String[] argsBeforeProvider,
                                               @Nullable RubyCommandLineArgumentsProvider provider, @Nullable String[] argsAfterProvider,
                                               @Nullable Boolean passEnvs,
                                               @Nullable Map<String, String> additionalEnvs, @Nullable Sdk sdk) {
        myArgsBeforeProvider = argsBeforeProvider;
        myArgsAfterProvider = argsAfterProvider;
        myProvider = provider;
        mySdk = sdk;
        // When passEnvs is null the inner provider decides; with no provider it is false.
        myPassEnvs = passEnvs == null ? (provider != null && provider.passParentEnvs()) : passEnvs;
        myAdditionalEnvs = (additionalEnvs == null) ? mergeEnvs(provider, null) : mergeEnvs(provider, additionalEnvs);
    }

    @Nullable
    private static Map<String, String> mergeEnvs(@Nullable RubyCommandLineArgumentsProvider provider,
                                                 @Nullable Map<String, String> additionalEnvs) {
        if (provider == null) {
            return additionalEnvs;
        }

        // Caller entries are written into the map the provider returned and win on equal keys:
        // provider {A=1, B=2} plus {B=3} gives {A=1, B=3}. With no provider or no provider map,
        // the caller's map, possibly null, is returned unchanged.
        final Map<String, String> providerSettings = provider.getAdditionalEnvs();
        if (providerSettings == null) {
            return additionalEnvs;
        }
        if (additionalEnvs != null) {
            for (Map.Entry<String, String> nameAndValue : additionalEnvs.entrySet()) {
                // The provider's map is non-null here.
                assert providerSettings != null;
                providerSettings.put(nameAndValue.getKey(), nameAndValue.getValue());
            }
        }
        return providerSettings;
    }


    public MergingCommandLineArgumentsProvider(@Nullable String[] argsBeforeProvider,
                                               @Nullable RubyCommandLineArgumentsProvider provider, @Nullable String[] argsAfterProvider,
                                               @Nullable Map<String, String> additionalEnvs,
                                               @Nullable Sdk sdk) {
        // Unlike the other constructor's null default, parent environment passing is true when
        // there is no provider.
        this(argsBeforeProvider, provider, argsAfterProvider,
                (provider == null || provider.passParentEnvs()), mergeEnvs(provider, additionalEnvs), sdk);
    }

    /**
     * Splits a command-line string into separate arguments using ParametersList parsing.
     */
    public static String[] stringToArguments(@NotNull final String argsString) {
        return ParametersList.parse(argsString);
    }

    @Override
    public boolean passParentEnvs() {
        return myPassEnvs;
    }

    @Override
    @Nullable
    public Map<String, String> getAdditionalEnvs() {
        return myAdditionalEnvs;
    }

    @Override
    @Nullable
    public com.intellij.openapi.projectRoots.Sdk getSdk() {
        return mySdk;
    }

    @NotNull
    public static List<String> collectArguments(@NotNull final String argumentsString) {
        return collectArguments(argumentsString, new ArrayList<String>());
    }

    @NotNull
    public static List<String> collectArguments(@NotNull final String argumentsString, @NotNull final List<String> params) {
        // Appends to the given list and returns that same list, so callers can accumulate several
        // strings.
        Collections.addAll(params, stringToArguments(argumentsString));
        return params;
    }

    @Override
    @NotNull
    public String[] getArguments() {
        // Order is fixed: before-arguments, then the provider's, then after-arguments, skipping
        // any null array; before ["-I", "lib"], provider ["app.rb"] and after ["-v"] give ["-I",
        // "lib", "app.rb", "-v"].
        final ArrayList<String> argsList = new ArrayList<String>();
        appendToList(argsList, myArgsBeforeProvider);
        final String[] pArgs = myProvider == null ? null : myProvider.getArguments();
        appendToList(argsList, pArgs);
        appendToList(argsList, myArgsAfterProvider);
        return ArrayUtilRt.toStringArray(argsList);
    }

    @Override
    public void disableParametersActions() {
        // Forwarded to the wrapped provider; without one nothing happens.
        if (myProvider != null) {
            myProvider.disableParametersActions();
        }
    }

    private static void appendToList(ArrayList<String> argsList, String[] pArgs) {
        if (pArgs != null) {
            ContainerUtil.addAll(argsList, pArgs);
        }
    }
}
