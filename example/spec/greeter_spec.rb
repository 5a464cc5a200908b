require_relative '../lib/greeter'

describe Greeter do
  it 'greets by name' do
    expect(Greeter.new('Ann').greet).to eq('Hello, Ann!')
  end

  it 'takes another greeting' do
    expect(Greeter.new('Bob').greet('Hi')).to eq('Hi, Bob!')
  end
end
