/*
 * Builds the URLs of the standard folders and files of a Rails application by joining relative
 * paths onto its home URL with VirtualFileUtil.buildUrl. The static builders take the home URL as
 * an argument, so callers can get the config, db, schema, seeds and log URLs without an instance.
 * The instance getters reuse those builders for the same locations and use the private helper for
 * the rest, so both routes give one URL for one home. Nothing is looked up on disk, so a URL comes
 * back whether or not its target exists.
 */
package org.jetbrains.plugins.ruby.rails.facet.configuration;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;

/**
 * URLs of the standard folders of a Rails application, built from the URL of its home directory.
 * A URL is returned whether or not the folder exists.
 */
public class StandardRailsPaths {
  /**
   * Set once in the constructor and never changed, so every getter returns the same URL on each
   * call.
   */
  @NotNull private final String myHomeUrl;

  public StandardRailsPaths(@NotNull String railsApplicationHomeUrl) {
    myHomeUrl = railsApplicationHomeUrl;
  }

  @NotNull
  public static String buildApplicationRbUrl(@NotNull String homeUrl) {
    // Built on buildConfigUrl rather than on the home URL directly, so the file's URL always lies
    // under whatever URL the config folder gets.
    return VirtualFileUtil.buildUrl(buildConfigUrl(homeUrl), "application.rb");
  }

  @NotNull
  public static String buildConfigUrl(@NotNull String homeUrl) {
    return VirtualFileUtil.buildUrl(homeUrl, "config");
  }

  @NotNull
  public static String buildDBFolderUrl(@NotNull String homeUrl) {
    return VirtualFileUtil.buildUrl(homeUrl, "db");
  }

  @NotNull
  public static String buildDBSchemaUrl(@NotNull String homeUrl) {
    // Built in two steps on the db folder URL, as the seeds URL below is, so both stay under the
    // one folder that buildDBFolderUrl names.
    return VirtualFileUtil.buildUrl(buildDBFolderUrl(homeUrl), "schema.rb");
  }

  @NotNull
  public static String buildDBSeedsUrl(@NotNull String homeUrl) {
    return VirtualFileUtil.buildUrl(buildDBFolderUrl(homeUrl), "seeds.rb");
  }

  @NotNull
  public static String buildLogUrl(@NotNull String homeUrl) {
    return VirtualFileUtil.buildUrl(homeUrl, "log");
  }

  @NotNull
  private String under(@NotNull String relativePath) {
    // Each instance getter that has no static builder passes its whole relative path here as one
    // string, slashes included, for example "app/views/layouts".
    return VirtualFileUtil.buildUrl(myHomeUrl, relativePath);
  }

  @NotNull public String getRailsApplicationHomeURL() { return myHomeUrl; }
  @NotNull public String getAppRootURL() { return under("app"); }
  @NotNull public String getControllerRootURL() { return under("app/controllers"); }
  @NotNull public String getModelsRootURL() { return under("app/models"); }
  @NotNull public String getMailersRootURL() { return under("app/mailers"); }
  @NotNull public String getHelpersRootURL() { return under("app/helpers"); }
  @NotNull public String getViewsRootURL() { return under("app/views"); }
  @NotNull public String getLayoutsRootURL() { return under("app/views/layouts"); }
  @NotNull public String getDefaultSharedPartialsRootURL() { return under("app/views/shared"); }
  @NotNull public String getChannelsRootURL() { return under("app/channels"); }
  @NotNull public String getAppAssetsRootURL() { return under("app/assets"); }
  @NotNull public String getChannelClientsRootURL() { return under("app/assets/javascripts/channels"); }
  @NotNull public String getApisRootURL() { return under("app/apis"); }
  @NotNull public String getServicesRootURL() { return under("app/services"); }
  /**
   * Goes through the static builder instead of under("config"), so the instance and static routes
   * give the same URL for one home.
   */
  @NotNull public String getConfigRootURL() { return buildConfigUrl(myHomeUrl); }
  @NotNull public String getEnvironmentRbURL() { return under("config/environment.rb"); }
  @NotNull public String getInitializersRootUrl() { return under("config/initializers"); }
  @NotNull public String getDbRootURL() { return buildDBFolderUrl(myHomeUrl); }
  @NotNull public String getDbSchemaURL() { return buildDBSchemaUrl(myHomeUrl); }
  @NotNull public String getDbSeedsURL() { return buildDBSeedsUrl(myHomeUrl); }
  @NotNull public String getMigrationsRootURL() { return under("db/migrate"); }
  @NotNull public String getLibsRootURL() { return under("lib"); }
  @NotNull public String getPublicRootURL() { return under("public"); }
  @NotNull public String getImagesRootURL() { return under("public/images"); }
  @NotNull public String getJavascriptsRootURL() { return under("public/javascripts"); }
  @NotNull public String getStylesheetsRootURL() { return under("public/stylesheets"); }
  @NotNull public String getVendorRootURL() { return under("vendor"); }
  @NotNull public String getPluginsRootURL() { return under("vendor/plugins"); }
  @NotNull public String getEdgeRailsRootURL() { return under("vendor/rails"); }
  @NotNull public String getTestsStdUnitRootURL() { return under("test"); }
  @NotNull public String getTestMockEnvironmentRootURL() { return under("test/mocks/test"); }
  @NotNull public String getTestsSpecRootURL() { return under("spec"); }
  @NotNull public String getLogRootURL() { return buildLogUrl(myHomeUrl); }

  /**
   * @return folders that may hold YAML fixtures: test/fixtures and spec/fixtures
   */
  @NotNull
  public List<String> getFixtureFileRootUrls() {
    // Arrays.asList gives a fixed-size list, so callers can't add or remove entries; the test
    // fixtures URL comes first and the spec fixtures URL second.
    return Arrays.asList(under("test/fixtures"), under("spec/fixtures"));
  }
}
