<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>穿梭巴士</title></head>
<body><h1>穿梭巴士</h1><p>商場穿梭巴士每 20 分鐘一班。</p></body></html>
