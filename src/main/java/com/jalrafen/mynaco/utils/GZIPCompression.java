/*
 * Turns a string into Base64 text of its gzip-compressed UTF-8 bytes and back again. It can also
 * check raw bytes for the gzip header.
 */
package com.jalrafen.mynaco.utils;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang3.StringUtils;

public class GZIPCompression {

  private static final String CHARSET = "UTF-8";

  public static String compress(String payload) {

    // Null or empty input gives null, not an empty string.
    if (payload == null || payload.length() == 0) {
      return null;
    }
    // falls back to the uncompressed payload if compression fails
    String outStr = payload;
    try {
      byte[] input = payload.getBytes(CHARSET);

      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      GZIPOutputStream gzip = new GZIPOutputStream(bos);
      gzip.write(input);
      gzip.flush();
      // close writes the gzip trailer before toByteArray is read; reading bos before close would
      // give an incomplete stream.
      gzip.close();

      byte[] compressed = bos.toByteArray();

      // Base64.DEFAULT inserts line breaks into long output, and decompress decodes with the same
      // flag.
      outStr = Base64.encodeToString(compressed, Base64.DEFAULT);

    } catch (IOException e) {
      e.printStackTrace(); /* Should not happen */
    }

    return outStr;

  }

  public static String decompress(String encodedString) {

    StringBuilder outStr = new StringBuilder();

    // Null or empty input gives "", unlike compress, which returns null.
    if (StringUtils.isEmpty(encodedString)) {
      return "";
    }

    try {
      byte[] decoded = Base64.decode(encodedString, Base64.DEFAULT);
      if (decoded.length == 0) {
        return "";
      }
      try (GZIPInputStream gis = new GZIPInputStream(
          new ByteArrayInputStream(decoded));
          BufferedReader bufferedReader = new BufferedReader(
              new InputStreamReader(gis, CHARSET))) {
        String line;
        // readLine drops line terminators, so line breaks inside the original text are not
        // restored in the result.
        while ((line = bufferedReader.readLine()) != null) {
          outStr.append(line);
        }
      }
    } catch (Exception e) {
      // Any decode or gunzip error is printed, and whatever text was read before it is returned,
      // possibly empty.
      e.printStackTrace();
    }

    return outStr.toString();

  }

  /**
   * Compares the first two bytes with 0x1f and 0x8b, the low and high bytes of GZIP_MAGIC; the
   * array must hold at least two bytes.
   */
  public static boolean isCompressed(final byte[] compressed) {
    return (compressed[0] == (byte) (GZIPInputStream.GZIP_MAGIC)) && (compressed[1] == (byte) (
        GZIPInputStream.GZIP_MAGIC >> 8));
  }

}
