# Test::Unit's autorunner as the test console loads it (this folder comes first on RUBYLIB): the test-unit gem's own
# autorunner (the IDE puts its path in the environment when it finds the gem; else the next one on the load path),
# and a runner that also reports test cases and tests to the test console as service messages, the same messages as
# the minitest plug-in beside it.
load ENV['TEAMCIY_RAKE_TU_AUTORUNNER_PATH'] || $LOAD_PATH.map { |dir| File.expand_path('test/unit/autorunner.rb', dir) }
                                                       .find { |path| path != File.expand_path(__FILE__) && File.file?(path) }
require 'test/unit/ui/console/testrunner'
require 'teamcity/service_messages'

module Test
  module Unit
    module UI
      module Console
        class TestRunnerReporter < TestRunner
          include Teamcity::ServiceMessages

          private

          def attach_to_mediator
            super
            @mediator.add_listener(TestCase::STARTED_OBJECT) { |test| report_test_started(test) }
            @mediator.add_listener(TestResult::FAULT) { |fault| report_fault(fault) }
            @mediator.add_listener(TestCase::FINISHED_OBJECT) { |test| report_test_finished(test) }
            @mediator.add_listener(TestRunnerMediator::FINISHED) { |_result| finish_suite }
          end

          def report_test_started(test)
            if test.class != @test_case
              finish_suite
              @test_case = test.class
              say('testSuiteStarted', name: @test_case.name, locationHint: "ruby_qn://#{@test_case.name}")
            end
            @running_test = test
            say('testStarted', name: test.local_name, locationHint: "ruby_qn://#{@test_case.name}.#{test.method_name}")
          end

          def report_fault(fault)
            name = @running_test ? @running_test.local_name : fault.method_name
            case fault
            when Pending, Omission
              say('testIgnored', name: name, message: fault.message)
            when Failure, Error
              say('testFailed', name: name, message: fault.message, details: Array(fault.location).join("\n"),
                                error: fault.is_a?(Error) ? 'true' : nil)
            end
          end

          def report_test_finished(test)
            say('testFinished', name: test.local_name, duration: (test.elapsed_time * 1000).round)
            @running_test = nil
          end

          def finish_suite
            say('testSuiteFinished', name: @test_case.name) if @test_case
            @test_case = nil
          end

          def say(name, attributes)
            @output.puts service_message(name, attributes)
            @output.flush
          end
        end
      end
    end

    AutoRunner.register_runner(:rm_reporter) { UI::Console::TestRunnerReporter }
    AutoRunner.default_runner = :rm_reporter if ENV['RUBYMINE_TESTUNIT_REPORTER']
  end
end
