%dw 2.0
output application/java
---
if (partName != null) partName else "body"
