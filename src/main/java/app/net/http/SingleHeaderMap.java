/*
 * Map that stores value under one decoded key and a fixed decoded string under another, keeping
 * value as a field.
 */
package app.net.http;

import java.util.HashMap;

import app.collect.StringTable;

public final class SingleHeaderMap extends HashMap<String,String> {
  public final String value;
  public SingleHeaderMap(final String value) {
    this.value = value;
    put(StringTable.decode(""),this.value);
    put(StringTable.decode(""),
      StringTable.decode(""));
  }
}
