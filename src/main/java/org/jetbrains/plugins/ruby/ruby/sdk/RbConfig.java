/*
 * Holds the key/value settings a Ruby interpreter reports from RbConfig::CONFIG, keeping only
 * entries with non-empty values in an unmodifiable map. init runs the interpreter with a script
 * that prints every entry between two marker strings, parses that slice and stores the result on
 * the SDK's additional data. On any failure it stores the shared empty config instead. Configs
 * persist to XML through a versioned bean, and load discards beans that lack a map or carry an
 * older version. In unit tests, doWithMockConfig temporarily routes all lookups to a static map.
 */
package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.configurationStore.XmlSerializer;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.MockSdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.XMap;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jdom.Element;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.context.RubyRunnerExecutionContext;

public class RbConfig {
  private static final Logger LOG = Logger.getInstance(RbConfig.class);
  /**
   * Static test override; while it is non-null, get and isEmpty consult it for every instance
   * instead of myConfig.
   */
  private static Map<String, String> ourMockMap = null;
  /**
   * Shared placeholder stored whenever fetching or parsing fails, and returned by load for an
   * invalid bean.
   */
  static final RbConfig EMPTY_CONFIG = new RbConfig(Collections.emptyMap());
  /**
   * Limits the empty-environment warning to once per instance.
   */
  private boolean myEmptyReported = false;

  private final @NotNull Map<String, String> myConfig;

  /**
   * Wraps a freshly parsed bean and throws if the bean has no map or an outdated version.
   */
  private RbConfig(@NotNull final MyBean bean) {
    this(bean.config);
    if (!bean.isValidAndActual()) throw new RuntimeException("Invalid or legacy bean should not be used");
  }

  private RbConfig(@NotNull final Map<String, String> config) {
    // Keeps only keys whose value is non-null and non-empty, so {a=1, b=} becomes {a=1}.
    myConfig = Collections.unmodifiableMap(ContainerUtil.filter(config, key -> StringUtil.isNotEmpty(config.get(key))));
  }

  public @NotNull Map<String, String> getConfig() {
    return myConfig;
  }

  @Contract("null -> null")
  public @Nullable String get(@Nullable final String key) {
    // A mock map fully replaces the real config, so a key absent from the mock returns null even
    // if myConfig has it.
    if (ourMockMap != null) {
      return ourMockMap.get(key);
    }
    final Application application = ApplicationManager.getApplication();
    // Outside unit tests, reading from a config with no entries (for example after a failed init)
    // logs one warning per instance.
    if (!myEmptyReported && !application.isUnitTestMode() && isEmpty()) {
      myEmptyReported = true;
      LOG.warn("Accessing empty environment");
    }
    return getConfig().get(key);
  }

  public @Nullable String getRubyVersion() {
    return get(RbConfigKeys.RUBY_VERSION);
  }

  public @Nullable String getRubyLibPrefix() {
    return get(RbConfigKeys.RUBY_LIB_PREFIX);
  }

  public @Nullable String getLibDir() {
    return get(RbConfigKeys.LIB_DIR);
  }

  /**
   * Each key goes through get(String), so the mock map applies, and null or empty results are
   * dropped; [ruby_version, missing] yields just the version. Null or empty input gives an empty
   * list.
   */
  public @NotNull List<String> get(@Nullable final List<String> keys) {
    return keys != null && !keys.isEmpty() ?
           keys.stream()
             .map(this::get)
             .filter(StringUtil::isNotEmpty)
             .collect(Collectors.toList()) :
           Collections.emptyList();
  }

  public boolean isEmpty() {
    // True only when neither the mock map nor the real config has any entry.
    return (ourMockMap == null || ourMockMap.isEmpty()) && myConfig.isEmpty();
  }

  public void save(@NotNull final Element parentElement) {
    // The bean is written with the current version, so load accepts it later.
    XmlSerializer.serializeObjectInto(new MyBean(myConfig), parentElement);
  }

  /**
   * Fetches the config only when none is loaded yet; mock SDKs and SDKs without Ruby additional
   * data are skipped.
   */
  public static void initIfNecessary(@NotNull final Sdk sdk) {
    if (sdk instanceof MockSdk) return;
    final RubySdkAdditionalData sdkAdditionalData = RubySdkAdditionalData.from(sdk);
    if (sdkAdditionalData != null && sdkAdditionalData.getRbConfig().isEmpty()) {
      init(sdkAdditionalData, sdkAdditionalData.getInterpreterPath(sdk));
      RubySdkAdditionalData.addLoadPathMappings(sdk);
    }
  }

  public static void init(@NotNull final RubySdkAdditionalData sdkAdditionalData, @NotNull final String interpreterPath) {
    LOG.debug("Getting RBConfig from " + interpreterPath);
    // Markers delimit the config dump within the interpreter output
    final long currentTime = System.currentTimeMillis();
    final String startMarker = "START-" + RbConfig.class + currentTime;
    final String endMarker = "END-" + RbConfig.class + currentTime;
    final ProcessOutput processOutput;
    try {
      // The script prints each entry as key=value followed by a NUL, and any output outside the
      // markers is ignored. It runs in the calling thread with the default timeout and a progress
      // title.
      processOutput = sdkAdditionalData.getRunner(null).execute(
        RubyRunnerExecutionContext.create(interpreterPath,
                                          "-r", "rbconfig",
                                          "-e",
                                          "print %q<" + startMarker + ">;" + "RbConfig::CONFIG." +
                                          "each{|k,v| print %Q<#{k}=#{v}\\0>};" +
                                          "print %q<" + endMarker + ">;")
          .inSameThread(RubyRunner.DEFAULT_EXECUTION_TIMEOUT,
                        RBundle.message("rbconfig.fetching.progress", interpreterPath))
      );
    }
    catch (ExecutionException e) {
      // Storing the empty config means a later initIfNecessary call will try again.
      sdkAdditionalData.setRbConfig(EMPTY_CONFIG);
      LOG.warn("Error loading RBConfig for " + interpreterPath, e);
      return;
    }
    assert processOutput != null;
    final String stdout = processOutput.getStdout();
    // Output is parsed only when the exit code is zero and stdout is non-empty; otherwise both
    // streams are logged.
    if (processOutput.getExitCode() == 0 && !StringUtil.isEmpty(stdout)) {
      final int startMarkerOffset = stdout.indexOf(startMarker);
      // Computed before the -1 check below, which rejects the case where the start marker is
      // missing. A marker at offset 5 with length 20 starts the data at 25.
      final int dataStartOffset = startMarkerOffset + startMarker.length();
      // The end marker is searched only after the start marker, so an earlier marker-like string
      // is not taken as the end.
      final int dataEndOffset = stdout.indexOf(endMarker, dataStartOffset);
      if (startMarkerOffset == -1 || dataEndOffset == -1) {
        sdkAdditionalData.setRbConfig(EMPTY_CONFIG);
        LOG.warn("Missing start or end marker: startMarker=" + startMarker + "; startMarkerOffset=" + startMarkerOffset + "; endMarker=" +
                 endMarker + "; endMarkerOffset=" + dataEndOffset + "; text=" + stdout);
        return;
      }
      try {
        // Java's split drops trailing empty pieces, so "a=1\0b=2\0" gives [a=1, b=2] for parseEnv.
        final MyBean config = new MyBean(EnvironmentUtil.parseEnv(stdout.substring(dataStartOffset, dataEndOffset).split("\0")));
        config.version = MyBean.CURRENT_VERSION;
        sdkAdditionalData.setRbConfig(new RbConfig(config));
      }
      catch (Exception e) {
        // Any exception while parsing also falls back to the empty config.
        sdkAdditionalData.setRbConfig(EMPTY_CONFIG);
        LOG.warn("Error parsing RbConfig output from " + interpreterPath + ":\n" + stdout, e);
      }
    }
    else {
      sdkAdditionalData.setRbConfig(EMPTY_CONFIG);
      LOG.warn("Error getting RbConfig from " + interpreterPath + ", error code " + processOutput.getExitCode() + "; STDOUT: " + stdout +
               "; STDERR: " + processOutput.getStderr());
    }
  }

  public static void initEmpty(@NotNull final RubySdkAdditionalData sdkAdditionalData) {
    // Because the stored config is empty, initIfNecessary will still fetch it later.
    sdkAdditionalData.setRbConfig(EMPTY_CONFIG);
  }

  public static @NotNull RbConfig load(@NotNull final Element rootElement) {
    // Beans that are missing, lack a map, or have a version below CURRENT_VERSION yield
    // EMPTY_CONFIG. This includes 0, the int default when no version was set.
    final MyBean bean = XmlSerializer.deserialize(rootElement, MyBean.class);
    if (bean == null || !bean.isValidAndActual()) return EMPTY_CONFIG;
    return new RbConfig(bean.config);
  }

  @Contract("null -> null")
  public static @Nullable RbConfig from(@Nullable final Sdk sdk) {
    // Returns null when the SDK is null or carries no Ruby additional data.
    return ObjectUtils.doIfNotNull(RubySdkAdditionalData.from(sdk), RubySdkAdditionalData::getRbConfig);
  }

  public static @NotNull RbConfig notNullFrom(@NotNull final Sdk sdk) {
    // Throws NullPointerException for SDKs without Ruby additional data.
    return Objects.requireNonNull(from(sdk));
  }

  public static void doWithMockConfig(@NotNull final Map<String, String> mockMap, @NotNull final Runnable runnable) {
    // The mock is static and visible to every RbConfig, so it is allowed only in unit test mode.
    // The finally block clears it even if the runnable throws.
    if (!ApplicationManager.getApplication().isUnitTestMode()) throw new RuntimeException("For tests only");
    ourMockMap = mockMap;
    try {
      runnable.run();
    }
    finally {
      ourMockMap = null;
    }
  }

  private static class MyBean {
    /**
     * Saved beans with a lower version are treated as legacy and discarded.
     */
    private static final int CURRENT_VERSION = 1;

    @XMap(propertyElementName = "RbConfig", entryTagName = "item")
    public Map<String, String> config;

    @Attribute("version")
    public int version;

    @SuppressWarnings("unused") // for serialization
    private MyBean() {
    }

    private boolean isValid() {
      return config != null;
    }

    private boolean isValidAndActual() {
      return isValid() && version >= CURRENT_VERSION;
    }

    private MyBean(@NotNull final Map<String, String> config) {
      // Beans built in code always carry the current version.
      version = CURRENT_VERSION;
      this.config = config;
    }
  }
}
