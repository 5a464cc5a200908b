# Loaded through RUBYOPT (-rdebug_preloader.rb, before -rbundler/setup) into the Ruby processes of a debug run under
# Bundler: it loads the debugger's libraries, which the plug-in puts on RUBYLIB, before Bundler sets up the Gemfile's.
require 'ruby-debug-ide'
