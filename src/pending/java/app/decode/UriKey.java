/*
 * Metadata that carries a Uri.
 */
package app.decode;

import android.net.Uri;

public final class UriKey extends ImageSource.Metadata {
   public final Uri uri;
   public UriKey(Uri uri) {
      this.uri = uri;
   }
}
