<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>小巴</title></head>
<body><h1>小巴</h1><p>綠色專線小巴往返附近屋苑。</p></body></html>
