%dw 2.0
output application/java
---
if (not isEmpty(operationId)) operationId else upper(method) ++ " " ++ path
