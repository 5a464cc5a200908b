# RSpec formatter that reports groups and examples to the IDE's test console as service messages.
require 'rspec/core'
require 'rspec/core/formatters/base_formatter'
require 'teamcity/service_messages'

module Spec
  module Runner
    module Formatter
      class TeamcityFormatter < RSpec::Core::Formatters::BaseFormatter
        include Teamcity::ServiceMessages

        RSpec::Core::Formatters.register self, :start, :example_group_started, :example_group_finished,
                                         :example_started, :example_passed, :example_failed, :example_pending

        def start(notification)
          send_message('testCount', count: notification.count)
        end

        def example_group_started(notification)
          group = notification.group
          send_message('testSuiteStarted', name: group.description, locationHint: location(group.metadata))
        end

        def example_group_finished(notification)
          send_message('testSuiteFinished', name: notification.group.description)
        end

        def example_started(notification)
          @started_at = Time.now
          send_message('testStarted', name: name(notification.example), locationHint: location(notification.example.metadata))
        end

        def example_passed(notification)
          finished(notification.example)
        end

        def example_failed(notification)
          example = notification.example
          exception = example.exception
          send_message('testFailed', name: name(example), message: exception.message,
                                     details: Array(exception.backtrace).join("\n"))
          finished(example)
        end

        def example_pending(notification)
          example = notification.example
          send_message('testIgnored', name: name(example), message: example.execution_result.pending_message)
          finished(example)
        end

        private

        def name(example)
          example.description
        end

        def location(metadata)
          "file://#{File.expand_path(metadata[:file_path])}:#{metadata[:line_number]}"
        end

        def finished(example)
          send_message('testFinished', name: name(example), duration: ((Time.now - @started_at) * 1000).round)
        end

        def send_message(name, attributes)
          output.puts service_message(name, attributes)
          output.flush
        end
      end
    end
  end
end
