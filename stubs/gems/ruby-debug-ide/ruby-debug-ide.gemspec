# Stand-in for the ruby-debug-ide gem's specification: the debugger's server, at the stable version that the
# plug-in's debugger takes (RubyDebugIdeGemHelper).
Gem::Specification.new do |spec|
  spec.name = 'ruby-debug-ide'
  spec.version = '0.7.0.beta7'
  spec.summary = "Stand-in for the Ruby debugger's server that the Ruby plug-in talks to"
  spec.authors = ['The Ruby plug-in']
  spec.files = ['bin/rdebug-ide', 'lib/ruby-debug-ide.rb']
end
