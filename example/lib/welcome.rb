require 'i18n'

puts I18n.t('greeting')
puts I18n.t(:missing)
