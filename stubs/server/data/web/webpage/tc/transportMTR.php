<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>港鐵</title></head>
<body><h1>港鐵</h1><p>乘港鐵至坑口站，經A出口直達商場。</p></body></html>
