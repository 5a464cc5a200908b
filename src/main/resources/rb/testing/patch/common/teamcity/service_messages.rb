# The test runner's protocol: one "##teamcity[name key='value' ...]" line a message, read by the IDE's test console.
module Teamcity
  module ServiceMessages
    ESCAPES = { '|' => '||', "'" => "|'", "\n" => '|n', "\r" => '|r', '[' => '|[', ']' => '|]' }.freeze

    module_function

    def escape(value)
      value.to_s.gsub(/[|'\n\r\[\]]/) { |c| ESCAPES[c] }
    end

    def service_message(name, attributes = {})
      pairs = attributes.reject { |_, value| value.nil? }.map { |key, value| " #{key}='#{escape(value)}'" }
      "##teamcity[#{name}#{pairs.join}]"
    end
  end
end
