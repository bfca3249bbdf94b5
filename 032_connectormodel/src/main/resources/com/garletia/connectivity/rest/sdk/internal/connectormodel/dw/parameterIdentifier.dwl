%dw 2.0
output application/java
---
name
