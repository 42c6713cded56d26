/*
 * Static factories for ImageSource. Buffered-stream sources get the context's cache directory.
 * Path sources become a FileSource with no metadata.
 */
package app.decode;

import android.content.Context;

import java.io.Closeable;

import okio.BufferedSource;
import okio.FileSystem;
import okio.Path;

import util.ConfigurationUtils;

public abstract class ImageSources {
   public static final ImageSource fromSource(BufferedSource source, Context context ){
      return (ImageSource)(new SourceImageSource(source, ConfigurationUtils.getCacheDir(context),null));
   }
   public static final ImageSource fromSourceWithMetadata(BufferedSource source ,Context context ,ImageSource.Metadata metadata){
      return (ImageSource)(new SourceImageSource(source ,ConfigurationUtils.getCacheDir(context), metadata));
   }

   public static final ImageSource fromPath(Path path , FileSystem fileSystem , String key , Closeable closeable){
      return new FileSource(path, fileSystem, key, closeable, null);
   }


   // bits 2, 4 and 8 of mask select the defaults for fileSystem, key and closeable
   public static ImageSource fromPathWithDefaults(Path path, FileSystem fileSystem, String key, Closeable closeable, int mask, Object obj) {
      if ((2 & mask) != 0) {
         fileSystem = FileSystem.SYSTEM;
      }

      if ((4 & mask) != 0) {
         key = null;
      }

      if ((8 & mask) != 0) {
         closeable = null;
      }

      return fromPath(path, fileSystem, key, closeable);
   }
}
