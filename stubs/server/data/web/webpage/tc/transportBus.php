<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>巴士</title></head>
<body><h1>巴士</h1><p>多條巴士路線途經商場。</p></body></html>
