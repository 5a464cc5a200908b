# Cucumber formatter that reports features, scenarios and their steps to the IDE's test console as service messages.
require 'teamcity/service_messages'

module Teamcity
  module Cucumber
    class Formatter
      include Teamcity::ServiceMessages

      def initialize(config)
        @output = config.out_stream
        config.on_event(:before_test_case) { |event| before_test_case(event.test_case) }
        config.on_event(:before_test_step) { |event| before_test_step(event.test_step) }
        config.on_event(:after_test_step) { |event| after_test_step(event.test_step, event.result) }
        config.on_event(:after_test_case) { |event| send_message('testSuiteFinished', name: event.test_case.name) }
        config.on_event(:finished_testing) { |_| finish_feature }
      end

      private

      def before_test_case(test_case)
        feature = test_case.feature
        unless feature.equal?(@feature)
          finish_feature
          @feature = feature
          send_message('testSuiteStarted', name: feature.name, locationHint: location(feature.location))
        end
        send_message('testSuiteStarted', name: test_case.name, locationHint: location(test_case.location))
      end

      # Hooks are test steps too; only the steps of the feature file are reported.
      def before_test_step(test_step)
        return unless step?(test_step)
        @started_at = Time.now
        send_message('testStarted', name: name(test_step), locationHint: location(test_step.location))
      end

      def after_test_step(test_step, result)
        return unless step?(test_step)
        if result.failed?
          exception = result.exception
          send_message('testFailed', name: name(test_step), message: exception.message,
                                     details: Array(exception.backtrace).join("\n"))
        elsif result.undefined?
          send_message('testFailed', name: name(test_step), message: 'Undefined step')
        elsif result.skipped? || result.pending?
          send_message('testIgnored', name: name(test_step), message: result.to_s)
        end
        send_message('testFinished', name: name(test_step), duration: ((Time.now - @started_at) * 1000).round)
      end

      def finish_feature
        send_message('testSuiteFinished', name: @feature.name) if @feature
        @feature = nil
      end

      def step?(test_step)
        test_step.source.last.respond_to?(:keyword)
      end

      def name(test_step)
        "#{test_step.source.last.keyword}#{test_step.name}"
      end

      def location(location)
        "file://#{File.expand_path(location.file)}:#{location.line}"
      end

      def send_message(name, attributes)
        @output.puts service_message(name, attributes)
        @output.flush
      end
    end
  end
end
