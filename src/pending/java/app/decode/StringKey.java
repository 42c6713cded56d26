/*
 * Metadata that carries a plain string key.
 */
package app.decode;

public final class StringKey extends ImageSource.Metadata {
   public final String key;
   public StringKey(String key) {
      this.key = key;
   }
}
