class greeter {
  notify { "hello": }
}
