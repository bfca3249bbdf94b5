package com.garletia.connectors.confluentschemaregistry.internal.util;

import java.util.ArrayList;
import java.util.List;

public class ByteArrayUtils {

  /**
   * Splits on each 5-byte marker (separator, then intSeparator big-endian) and prefixes every
   * non-empty chunk with that marker. Empty input gives an empty list.
   */
  public static List<byte[]> splitByteArray(byte[] messageAsByteArray, byte separator, int intSeparator) {
    List<byte[]> result = new ArrayList<>();
    int start = 0;

    // Construir el separador completo (byte + int)
    byte[] fullSeparator = new byte[5];
    fullSeparator[0] = separator;
    // Big-endian, so 0x00000102 becomes 00 00 01 02.
    fullSeparator[1] = (byte) (intSeparator >> 24);
    fullSeparator[2] = (byte) (intSeparator >> 16);
    fullSeparator[3] = (byte) (intSeparator >> 8);
    fullSeparator[4] = (byte) (intSeparator);

    // Stops 4 short so i+4 stays in bounds; input under 5 bytes is returned whole as one prefixed
    // chunk.
    for (int i = 0; i < messageAsByteArray.length - 4; i++) {
      boolean isSeparator = true;

      // Verificar si los 5 bytes coinciden
      for (int j = 0; j < 5; j++) {
        if (messageAsByteArray[i + j] != fullSeparator[j]) {
          isSeparator = false;
          break;
        }
      }

      if (isSeparator) {
        // Adjacent markers yield no empty chunk.
        if (start < i) {
          // Extraer el fragmento desde start hasta i
          int length = i - start;
          byte[] segment = new byte[length + 5]; // Reservar espacio para el separador también
          System.arraycopy(fullSeparator, 0, segment, 0, 5); // Copiar el separador al inicio
          System.arraycopy(messageAsByteArray, start, segment, 5, length); // Copiar el contenido
          result.add(segment);
        }
        start = i + 5; // Avanzar más allá del separador
        // With the loop's i++, scanning resumes right after the marker, so overlapping matches are
        // skipped.
        i += 4; // Saltar los 4 bytes restantes del separador
      }
    }

    // Si hay bytes finales después del último separador
    if (start < messageAsByteArray.length) {
      int length = messageAsByteArray.length - start;
      byte[] segment = new byte[length + 5]; // Reservar espacio para el separador también
      System.arraycopy(fullSeparator, 0, segment, 0, 5); // Copiar el separador al inicio
      System.arraycopy(messageAsByteArray, start, segment, 5, length); // Copiar los bytes finales
      result.add(segment);
    }

    return result;
  }

}
