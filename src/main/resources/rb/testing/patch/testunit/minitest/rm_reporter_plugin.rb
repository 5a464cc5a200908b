# Minitest plugin that reports test classes and methods to the IDE's test console as service messages.
# Minitest finds it on the load path that the IDE sets; it reports only when the IDE asks for it.
require 'teamcity/service_messages'

module Minitest
  def self.plugin_rm_reporter_init(_options)
    reporter << TestRunnerReporter.new if ENV['RUBYMINE_TESTUNIT_REPORTER']
  end

  class TestRunnerReporter < AbstractReporter
    include Teamcity::ServiceMessages

    def prerecord(klass, name)
      if klass != @suite
        finish_suite
        @suite = klass
        say('testSuiteStarted', name: klass.name, locationHint: "ruby_minitest_qn://#{klass.name}")
      end
      say('testStarted', name: name, locationHint: "ruby_minitest_qn://#{klass.name}.#{name}")
    end

    def record(result)
      failure = result.failure
      if failure.is_a?(Skip)
        say('testIgnored', name: result.name, message: failure.message)
      elsif failure
        say('testFailed', name: result.name, message: failure.message, details: Array(failure.backtrace).join("\n"),
                          error: failure.is_a?(UnexpectedError) ? 'true' : nil)
      end
      say('testFinished', name: result.name, duration: (result.time * 1000).round)
    end

    def report
      finish_suite
    end

    private

    def finish_suite
      say('testSuiteFinished', name: @suite.name) if @suite
      @suite = nil
    end

    def say(name, attributes)
      $stdout.puts service_message(name, attributes)
      $stdout.flush
    end
  end
end
