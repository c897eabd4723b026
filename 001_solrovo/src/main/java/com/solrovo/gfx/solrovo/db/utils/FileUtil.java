package com.solrovo.gfx.solrovo.db.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtil {

  /**
   *
   * @param filePath  path to file to be read in.
   * @param encoding  encoding to be used for reading out the file (defaults to UTF-8 if param is an empty string).
   */
  public static String readFile(String filePath, String encoding) {
    try {
      // A null encoding throws NullPointerException here, and the catch below does not handle it.
      encoding = encoding.isEmpty() ? "UTF-8" : encoding;
      // The stream opened here is closed by the private readFile.
      return FileUtil.readFile(new FileInputStream(filePath), encoding, true);
    } catch (FileNotFoundException ex) {
      System.out.println("[ ERROR ] - [ FILE NOT FOUND ] - [ FAIL ]\n" + ex.getMessage());
      ex.printStackTrace();
      throw new RuntimeException("An unexpected error occurred while reading the file");
    }
  }

  /**
   *
   * @param inputStream   stream to be read in.
   * @param encoding      encoding to be used for reading out the stream.
   * @param preserverLine flag that indicates whether or not linebreak should be preserved upon writing out to content stream.
   */
  private static String readFile(InputStream inputStream, String encoding, boolean preserverLine) {
    StringBuilder strBuilder = null;
    // The stream passed in is closed too, also when the encoding name is unknown. An unknown
    // encoding name or a read error is rethrown as RuntimeException after the same file-not-found
    // log line.
    try (inputStream; BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, encoding))) {
      strBuilder = new StringBuilder();
      String s = "";
      while ((s = bufferedReader.readLine()) != null) {
        // readLine strips \n, \r\n or \r. With preserverLine every line gets \n, so "a\r\nb" reads
        // back as "a\nb\n". An empty file gives "".
        strBuilder.append(s + (preserverLine ? '\n' : ""));

      }
      return strBuilder.toString();
    } catch (Exception ex) {
      System.out.println("[ ERROR ] - [ FILE NOT FOUND ] - [ FAIL ]\n" + ex.getMessage());
      ex.printStackTrace();
      throw new RuntimeException("An unexpected error occurred while reading the file");
    }
  }

    /**
     * Writes content of source to the file at filePath; the content is always written as UTF-8.
     *
     * @param filePath  path to file to be written to or created (new file).
     * @param encoding  not used for writing; the file is always UTF-8.
     * @param source    the source content to be written to a named file.
     */
    public static void writeFile(String filePath, String encoding, String source) {
      // An existing file is truncated. A missing file is created, but not its parent folders.
      try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8")) {
        encoding = encoding.isEmpty() ? "UTF-16" : encoding;
        outputStreamWriter.write(source);
      } catch (IOException ex) {
        System.out.println("[ ERROR ] - [ WRITING FILE] - [ FAIL ]\n" + ex.getMessage());
        ex.printStackTrace();
        throw new RuntimeException("An unexpected error occurred while writing the file");
      }
    }
}
