{
  "overlay": [
    {"title": "snow", "premium": false, "icon": "icons/snow.png"},
    {"title": "stars", "premium": true, "icon": "icons/stars.png"}
  ],
  "touch": [
    {"title": "fireworks", "premium": false, "icon": "icons/fireworks.png"},
    {"title": "hearts", "premium": true, "icon": "icons/hearts.png"}
  ]
}
