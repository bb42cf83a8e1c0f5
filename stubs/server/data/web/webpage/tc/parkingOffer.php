<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>泊車優惠</title></head>
<body><h1>泊車優惠</h1><p>即日消費滿 $300 可免費泊車 1 小時。</p></body></html>
