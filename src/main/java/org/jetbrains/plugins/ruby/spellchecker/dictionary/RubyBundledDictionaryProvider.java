/*
 * Registers with the IntelliJ spellchecker a fixed list of bundled dictionary file names, mostly
 * one per Ruby gem or library plus a general Ruby one and an errno one.
 */
package org.jetbrains.plugins.ruby.spellchecker.dictionary;

import com.intellij.spellchecker.BundledDictionaryProvider;

public class RubyBundledDictionaryProvider implements BundledDictionaryProvider {
  @Override
  public String[] getBundledDictionaries() {
    // A new array is built on every call, so a caller that changes the returned array cannot
    // affect later calls. The names are bare file names with no directory part. They are kept
    // sorted by full file name, ignoring case: RedCloth sits among the r entries, and
    // cucumber-rails comes before cucumber because the hyphen sorts before the dot. Each name
    // appears once. Adding a dictionary means adding its file name here.
    return new String[]{
            "actionpack.dic",
            "activemodel.dic",
            "activerecord.dic",
            "activesupport.dic",
            "arel.dic",
            "authlogic.dic",
            "builder.dic",
            "bundler.dic",
            "capistrano.dic",
            "capybara.dic",
            "carrierwave.dic",
            "chef.dic",
            "childprocess.dic",
            "cucumber-rails.dic",
            "cucumber.dic",
            "diff-lcs.dic",
            "erubis.dic",
            "errno.dic",
            "eventmachine.dic",
            "factory_girl.dic",
            "ffi.dic",
            "gherkin.dic",
            "haml.dic",
            "hashie.dic",
            "highline.dic",
            "hike.dic",
            "hpricot.dic",
            "i18n.dic",
            "ipaddress.dic",
            "journey.dic",
            "json.dic",
            "mail.dic",
            "metaclass.dic",
            "mime-types.dic",
            "mixlib-authentication.dic",
            "mixlib-shellout.dic",
            "mocha.dic",
            "multi_json.dic",
            "mustache.dic",
            "net-sftp.dic",
            "net-ssh.dic",
            "nokogiri.dic",
            "ohai.dic",
            "omniauth.dic",
            "polyglot.dic",
            "rack-cache.dic",
            "rack-ssl.dic",
            "rack.dic",
            "rails.dic",
            "railties.dic",
            "rake.dic",
            "rdoc.dic",
            "RedCloth.dic",
            "redis.dic",
            "resque.dic",
            "rspec-core.dic",
            "rspec-expectations.dic",
            "rspec-mocks.dic",
            "rspec-rails.dic",
            "ruby.dic",
            "rubyzip.dic",
            "selenium-webdriver.dic",
            "shoulda-context.dic",
            "shoulda-matchers.dic",
            "sinatra.dic",
            "spork.dic",
            "spring.dic",
            "sprockets.dic",
            "systemu.dic",
            "tilt.dic",
            "treetop.dic",
            "webrat.dic",
            "websocket.dic",
            "xpath.dic",
            "yard.dic"
    };

  }
}
