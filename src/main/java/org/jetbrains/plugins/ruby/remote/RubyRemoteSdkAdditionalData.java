/*
 * Holds the settings of a Ruby interpreter reached over a remote connection: connection
 * credentials, remote SDK properties such as the interpreter and helpers paths, a new-projects
 * flag, and mappings from remote gem paths to local copies. Most property accessors forward to one
 * RemoteSdkPropertiesHolder. Credential methods get a producer from RubyRemoteInterpreterManager,
 * and that producer builds credentials through createRemoteSdkCredentials from the connection
 * credentials plus the stored properties. save writes all of this into an XML element. loadRemote
 * reads it back in a fixed order and ends by loading the base data and then the credentials.
 */
package org.jetbrains.plugins.ruby.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteConnectionCredentialsWrapper;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.RemoteSdkCredentialsBuilder;
import com.intellij.remote.RemoteSdkCredentialsHolder;
import com.intellij.remote.RemoteSdkCredentialsProducer;
import com.intellij.remote.RemoteSdkPropertiesHolder;
import com.intellij.remote.ext.CredentialsCase;
import com.intellij.remote.ext.CredentialsManager;
import com.intellij.util.Consumer;
import com.intellij.util.PathMappingSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.implementation.RubyImplementationHandler;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;
import org.jetbrains.plugins.ruby.version.management.rvm.RVMSupportUtil;
import org.jetbrains.plugins.ruby.version.management.rvm.RvmSettings;

public final class RubyRemoteSdkAdditionalData extends RubySdkAdditionalData implements RemoteSdkAdditionalData<RemoteSdkCredentials> {
  private static final Logger LOG = Logger.getInstance(RubyRemoteSdkAdditionalData.class);

  /**
   * Written by save as the DATA-VERSION attribute of the root element.
   */
  private static final int CURRENT_VERSION = 2;

  @NonNls private static final String DATA_VERSION = "DATA-VERSION";

  private static final String AVAILABLE_FOR_NEW_PROJECTS_ATTRIBUTE_NAME = "AVAILABLE_FOR_NEW_PROJECTS";

  /**
   * The same helpers name is given to the properties holder and to every credentials holder built
   * in createRemoteSdkCredentials, so both start from the same default helpers name.
   */
  @NonNls private static final String RUBYMINE_HELPERS = ".rubymine_helpers";

  /**
   * Its id is the prefix of getSdkId and the value of getConnectionCredentialId, and it takes part
   * in equals and hashCode.
   */
  @NotNull private final RemoteConnectionCredentialsWrapper myRemoteConnectionCredentialsWrapper = new RemoteConnectionCredentialsWrapper();

  private final RemoteSdkPropertiesHolder myRemoteSdkProperties = new RemoteSdkPropertiesHolder(RUBYMINE_HELPERS);

  /**
   * Stays false unless loadRemote finds the attribute and it parses as a boolean.
   */
  private boolean myIsAvailableForNewProjects = false;

  /**
   * Filled by doAddLoadPathMappings and replaced wholesale by setGemsMappings, so the field is not
   * final.
   */
  @NotNull private PathMappingSettings myGemsMappings = new PathMappingSettings();

  public RubyRemoteSdkAdditionalData(@NotNull final String interpreterPath) {
    setInterpreterPath(interpreterPath);
  }

  @Override
  public RemoteConnectionCredentialsWrapper connectionCredentials() {
    return myRemoteConnectionCredentialsWrapper;
  }

  public String getInterpreterPath() {
    return myRemoteSdkProperties.getInterpreterPath();
  }

  public void setInterpreterPath(String interpreterPath) {
    myRemoteSdkProperties.setInterpreterPath(interpreterPath);
  }

  @NotNull
  @Override
  public String getInterpreterPath(@NotNull Sdk sdk) {
    // The SDK's additional data must equal this object by equals, which means the same base fields
    // and credentials; otherwise an IllegalArgumentException is thrown.
    if (!this.equals(sdk.getSdkAdditionalData())) {
      throw new IllegalArgumentException("Wrong sdk - " + sdk);
    }
    return getInterpreterPath();
  }

  public String getSdkId() {
    // Computed on every call by joining the credentials id and the interpreter path.
    return constructSdkID(myRemoteConnectionCredentialsWrapper, myRemoteSdkProperties);
  }

  public void setSdkId(String sdkId) {
    myRemoteSdkProperties.setSdkId(sdkId);
  }

  @Override
  public String getHelpersPath() {
    return myRemoteSdkProperties.getHelpersPath();
  }

  public void setHelpersPath(String helpersPath) {
    myRemoteSdkProperties.setHelpersPath(helpersPath);
  }

  public String getDefaultHelpersName() {
    return myRemoteSdkProperties.getDefaultHelpersName();
  }

  public boolean isRunAsRootViaSudo() {
    return myRemoteSdkProperties.isRunAsRootViaSudo();
  }

  public void setRunAsRootViaSudo(boolean isRunAsRootViaSudo) {
    myRemoteSdkProperties.setRunAsRootViaSudo(isRunAsRootViaSudo);
  }

  @NotNull
  public PathMappingSettings getPathMappings() {
    // Returns the live field, unlike getGemsMappings, so changes made through this reference alter
    // the stored mappings.
    return myGemsMappings;
  }

  @Override
  protected void doAddLoadPathMappings(@NotNull Sdk sdk) {
    // Keeps only the outermost roots of the load path. For example, with /r/lib/2.7, then /r/lib,
    // then /r/lib/gems: the first is added, the second removes it and is added, and the third is
    // skipped because it starts with /r/lib.
    final List<String> mergedLoadPaths = new ArrayList<>();

    RubyImplementationHandler.notNullFrom(sdk).getLoadPath().forEach(newPath -> {
      for (Iterator<String> iterator = mergedLoadPaths.iterator(); iterator.hasNext(); ) {
        final String mergedPath = iterator.next();
        if (StringUtil.startsWith(newPath, mergedPath)) {
          // Leaves the lambda for this path only, so a path nested in a kept root is never added.
          return;
        }
        if (StringUtil.startsWith(mergedPath, newPath)) {
          // Removing through the iterator avoids a ConcurrentModificationException while scanning
          // the list.
          iterator.remove();
        }
      }
      mergedLoadPaths.add(newPath);
    });

    final String sdkCacheRoot = getLocalGemsRootPath(sdk);

    // Each kept remote root maps to the same path nested under the SDK's local cache root, added
    // with a uniqueness check.
    mergedLoadPaths.forEach(it -> myGemsMappings.addMappingCheckUnique(new File(sdkCacheRoot, it).toString(), it));
  }

  @Override
  public Set<String> buildSdkLoadPath(@NotNull Sdk sdk) {

    // A LinkedHashSet keeps insertion order and drops duplicates: gem roots come first, then load
    // paths, then JRuby sources and stubs.
    final Set<String> urls = new LinkedHashSet<>(getGemsRootUrls());

    // Default runner mappings turn each remote load path into a local path before it becomes a
    // URL.
    final PathMappingSettings mappings = RubyRunner.notNullFrom(sdk).addDefaultMappings(null);
    RubyImplementationHandler.notNullFrom(sdk).getLoadPath().forEach(it -> urls.add(VirtualFileUtil.constructLocalUrl(mappings.convertToLocal(it))));

    if (JRubySdkUtil.isJRubySDK(sdk)) {
      urls.add(JRubySdkUtil.getSourcesPathInJRubyJarFile(sdk, mappings));
    }

    RubySdkType.addRubyStubsUrls(urls, sdk);

    return urls;
  }

  public void setPathMappings(@Nullable PathMappingSettings pathMappings) {
    setGemsMappings(pathMappings);
  }

  @NotNull
  public PathMappingSettings getGemsMappings() {
    // Hands out a copy, so callers and save cannot alter the stored mappings.
    final PathMappingSettings result = new PathMappingSettings();
    result.addAll(myGemsMappings);
    return result;
  }

  public void setGemsMappings(@Nullable PathMappingSettings gemsMappings) {
    // A fresh object is used and the entries are copied in, so the caller's settings are not kept;
    // null leaves the mappings empty.
    this.myGemsMappings = new PathMappingSettings();
    if (gemsMappings != null) {
      myGemsMappings.addAll(gemsMappings);
    }
  }

  public boolean isHelpersVersionChecked() {
    return myRemoteSdkProperties.isHelpersVersionChecked();
  }

  public void setHelpersVersionChecked(boolean helpersVersionChecked) {
    myRemoteSdkProperties.setHelpersVersionChecked(helpersVersionChecked);
  }

  public boolean isInitialized() {
    return myRemoteSdkProperties.isInitialized();
  }

  public void setInitialized(boolean initialized) {
    myRemoteSdkProperties.setInitialized(initialized);
  }

  public boolean isValid() { return myRemoteSdkProperties.isValid(); }

  public void setValid(boolean valid) { myRemoteSdkProperties.setValid(valid); }

  @Override
  public void save(@NotNull Element rootElement) {
    // Base data is written first, then this class adds its version, credentials, properties, flag
    // and gem mappings to the same element.
    super.save(rootElement);
    rootElement.setAttribute(DATA_VERSION, Integer.toString(CURRENT_VERSION));

    myRemoteConnectionCredentialsWrapper.save(rootElement);
    myRemoteSdkProperties.save(rootElement);
    rootElement.setAttribute(AVAILABLE_FOR_NEW_PROJECTS_ATTRIBUTE_NAME, Boolean.toString(isAvailableForNewProjects()));

    PathMappingSettings.writeExternal(rootElement, getGemsMappings());
  }

  public static RubyRemoteSdkAdditionalData create(@NotNull final String interpreterPath) {
    return new RubyRemoteSdkAdditionalData(interpreterPath);
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("RubyRemoteSdkAdditionalData");
    sb.append("{myRemoteSdkProperties=").append(myRemoteSdkProperties);
    sb.append(", myGemsMappings=").append(myGemsMappings);
    sb.append('}');
    return sb.toString();
  }

  @NotNull
  @Override
  public RubyRunner getRunner(@Nullable Module module) {
    return RubyRemoteInterpreterManager.getInstance().getRunner(this, module);
  }

  @Override
  public @NotNull RubySdkSystemAccessor getSdkSystemAccessor() {
    return RubyRemoteInterpreterManager.getInstance().getRubySdkSystemAccessor(this);
  }

  @Override
  public @NotNull RvmSettings getRvmSettings() {
    return new RvmSettings() {

      @Override
      public boolean isRvmSupportEnabled() {
        // RVM support is judged from the version-manager data held by the base class.
        return RVMSupportUtil.isRVMInterpreter(RubyRemoteSdkAdditionalData.this.getVersionManagerSdkAdditionalData());
      }

      @Override
      public @NotNull String getRvmHomePath() {
        // Callers must check isRvmSupportEnabled first; the assertion guards that only when
        // assertions are on.
        assert isRvmSupportEnabled();
        // Climbs four levels from the interpreter. For example,
        // /home/u/.rvm/rubies/ruby-2.7/bin/ruby goes to bin, then ruby-2.7, then rubies, giving
        // /home/u/.rvm.
        return FileUtilRt.toSystemIndependentName(new File(RubyRemoteSdkAdditionalData.this.getInterpreterPath()).getParentFile().getParentFile().getParentFile().getParent());
      }
    };
  }

  public <C> void setCredentials(final Key<C> key, final C value) {
    myRemoteConnectionCredentialsWrapper.setCredentials(key, value);
  }

  @Override
  public CredentialsType getRemoteConnectionType() {
    return myRemoteConnectionCredentialsWrapper.getRemoteConnectionType();
  }

  public void switchOnConnectionType(final CredentialsCase... cases) {
    myRemoteConnectionCredentialsWrapper.switchType(cases);
  }

  public RemoteSdkCredentials getRemoteSdkCredentials() throws InterruptedException, ExecutionException {
    return getProducer().getRemoteSdkCredentials();
  }

  public RemoteSdkCredentials getRemoteSdkCredentials(boolean allowSynchronousInteraction) throws InterruptedException, ExecutionException {
    return getProducer().getRemoteSdkCredentials(allowSynchronousInteraction);
  }

  @Override
  public RemoteSdkCredentials getRemoteSdkCredentials(@Nullable Project project, boolean allowSynchronousInteraction) throws InterruptedException, ExecutionException {
    // The project argument is not used; this behaves like the two-argument overload.
    return getProducer().getRemoteSdkCredentials(allowSynchronousInteraction);
  }

  public void produceRemoteSdkCredentials(boolean allowSynchronousInteraction, Consumer<RemoteSdkCredentials> remoteSdkCredentialsConsumer) {
    getProducer().produceRemoteSdkCredentials(allowSynchronousInteraction, remoteSdkCredentialsConsumer);
  }

  public void produceRemoteSdkCredentials(@Nullable Project project, boolean allowSynchronousInteraction, Consumer<RemoteSdkCredentials> remoteSdkCredentialsConsumer) {
    // As above, the project is ignored and the call matches the overload without it.
    getProducer().produceRemoteSdkCredentials(allowSynchronousInteraction, remoteSdkCredentialsConsumer);
  }

  public void produceRemoteSdkCredentials(Consumer<RemoteSdkCredentials> remoteSdkCredentialsConsumer) {
    getProducer().produceRemoteSdkCredentials(remoteSdkCredentialsConsumer);
  }

  public Object getRemoteSdkDataKey() {
    return getProducer().getRemoteSdkDataKey();
  }

  private RemoteSdkCredentials createRemoteSdkCredentials(@NotNull RemoteCredentials credentials) {
    // Builds a fresh holder from the connection credentials, then the stored SDK properties, then
    // sets the initialized and valid flags from this object.
    RemoteSdkCredentialsHolder res = new RemoteSdkCredentialsHolder(RUBYMINE_HELPERS);
    RemoteSdkCredentialsBuilder.copyCredentials(credentials, res);
    myRemoteSdkProperties.copyTo(res);
    res.setInitialized(isInitialized());
    res.setValid(isValid());
    return res;
  }

  @NotNull
  private RemoteSdkCredentialsProducer<RemoteSdkCredentials> getProducer() {
    final RubyRemoteInterpreterManager remoteInterpreterManager = RubyRemoteInterpreterManager.getInstance();
    // The manager receives this object's factory method and credentials wrapper. A null producer
    // makes every credential method here throw IllegalStateException.
    final RemoteSdkCredentialsProducer<RemoteSdkCredentials> producer =
      remoteInterpreterManager.getRemoteSdkCredentialsProducer(this::createRemoteSdkCredentials, myRemoteConnectionCredentialsWrapper);
    if (producer == null) {
      throw new IllegalStateException("No plugin");
    }
    return producer;
  }

  @Override
  @NotNull
  public String getConnectionCredentialId() {
    return myRemoteConnectionCredentialsWrapper.getId();
  }


  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final RubyRemoteSdkAdditionalData data = (RubyRemoteSdkAdditionalData)o;

    // Equality covers the base class fields and the credentials only; remote properties, gem
    // mappings and the new-projects flag do not take part, matching hashCode.
    if (!fieldsEqual(data)) return false;
    if (!myRemoteConnectionCredentialsWrapper.equals(data.myRemoteConnectionCredentialsWrapper)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Built from the same parts as equals, so equal objects give equal hashes.
    int result = super.fieldsHashCode();
    result = 31 * result + myRemoteConnectionCredentialsWrapper.hashCode();
    return result;
  }

  public boolean isAvailableForNewProjects() {
    return myIsAvailableForNewProjects;
  }

  public void setAvailableForNewProjects(boolean availableForNewProjects) {
    this.myIsAvailableForNewProjects = availableForNewProjects;
  }

  @NotNull
  public static RubyRemoteSdkAdditionalData loadRemote(@NotNull final String interpreterPath,
                                                       @NotNull final Sdk sdk,
                                                       @NotNull final Element additional) {
    final RubyRemoteSdkAdditionalData data = new RubyRemoteSdkAdditionalData(interpreterPath);

    // Order matters: properties, gem mappings and the flag are read first, then the base class
    // load, and credentials last.
    data.myRemoteSdkProperties.load(additional);

    data.setGemsMappings(PathMappingSettings.readExternal(additional));
    final Attribute availableAttribute = additional.getAttribute(AVAILABLE_FOR_NEW_PROJECTS_ATTRIBUTE_NAME);
    if (availableAttribute != null) {
      try {
        data.setAvailableForNewProjects(availableAttribute.getBooleanValue());
      }
      catch (final DataConversionException e) {
        // A value that is not a boolean is only logged, and the flag stays false.
        LOG.warn(e);
      }
    }
    data.load(additional, interpreterPath);
    CredentialsManager.getInstance().loadCredentials(interpreterPath, additional, data);

    return data;
  }

  private static String constructSdkID(@NotNull RemoteConnectionCredentialsWrapper remoteConnectionCredentialsWrapper, @NotNull RemoteSdkPropertiesHolder properties) {
    // Joined with no separator, so an id X and path /usr/bin/ruby give X/usr/bin/ruby.
    return remoteConnectionCredentialsWrapper.getId() + properties.getInterpreterPath();
  }

  @NotNull
  public static String getLocalGemsRootPath(@NotNull Sdk sdk) {
    // local copies of the remote gems live under the IDE system directory, keyed by the hash of the SDK home
    final String sep = File.separator;
    final String sdkHome = sdk.getHomePath();
    assert sdkHome != null;
    // The folder name is the String hashCode of the system-independent home path, so it may be
    // negative. The result is canonicalised under the IDE system path in ruby_stubs.
    final String path = FileUtil.toCanonicalPath(PathManager.getSystemPath() + sep + "ruby_stubs" + sep +
                                                 FileUtil.toSystemIndependentName(sdkHome).hashCode());
    // The assertions hold only when assertions are enabled; a null home path fails the first one.
    assert path != null;
    return path;
  }
}
