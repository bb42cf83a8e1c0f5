<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>關於我們</title></head>
<body><h1>關於我們</h1><p>商場位於將軍澳，設有中心二期及三期，提供購物、餐飲及娛樂。</p></body></html>
