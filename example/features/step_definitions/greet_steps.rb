require_relative '../../lib/greeter'

Given(/^a greeter$/) do
  @greeter = Greeter
end

When(/^it greets "([^"]*)"$/) do |name|
  @said = @greeter.new(name).greet
end

Then(/^it says "([^"]*)"$/) do |text|
  raise "expected #{text.inspect}, got #{@said.inspect}" unless @said.start_with?(text)
end
