ActiveRecord::Schema.define(version: 2024_01_01_000000) do
  create_table "users", force: :cascade do |t|
    t.string "name"
    t.string "email"
    t.timestamps
  end
end
