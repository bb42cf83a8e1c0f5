<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>360 VR 導覽 (Cardboard)</title></head>
<body><h1>360 VR 導覽 (Cardboard)</h1><p>以 Cardboard 眼鏡瀏覽商場 360 度實景。</p></body></html>
