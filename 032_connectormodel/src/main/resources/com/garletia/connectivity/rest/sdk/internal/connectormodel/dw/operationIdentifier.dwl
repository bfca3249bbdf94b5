%dw 2.0
output application/java
---
if (not isEmpty(operationId)) operationId
else lower(method) ++ ((path splitBy "/") filter (not isEmpty($)) map capitalize($ replace /[{}]/ with "") joinBy "")
