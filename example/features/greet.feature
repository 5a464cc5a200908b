Feature: Greet
  Scenario: Say hello
    Given a greeter
    When it greets "Bob"
    Then it says "Hello, Bob"
