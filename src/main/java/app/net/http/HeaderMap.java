/*
 * Map that stores the given name, value and SdkHelper.fileName under keys from StringTable.decode,
 * also keeping name and value as fields.
 */
package app.net.http;

import java.util.HashMap;

import app.collect.StringTable;
import app.support.util.SdkHelper;

public final class HeaderMap extends HashMap<String,String> {
  public final String name, value;
  public HeaderMap(final String name, final String value) {
    this.name = name;
    this.value = value;
    put(StringTable.decode(""),this.name);
    put(StringTable.decode(""),this.value);
    put(StringTable.decode(""),SdkHelper.fileName);
  }
}
