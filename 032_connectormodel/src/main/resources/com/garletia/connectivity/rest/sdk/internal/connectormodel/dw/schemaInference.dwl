%dw 2.0
output application/java
---
write((payload - "\$ref") ++ {"\$ref": location}, "application/json")
