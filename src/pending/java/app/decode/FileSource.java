/*
 * Image source backed by a path in an okio FileSystem. The file opens lazily on the first source()
 * call, and that buffered source is cached and returned again later. close() marks the source
 * closed and closes both the cached source and the optional extra Closeable, after which source()
 * throws IllegalStateException. Both methods are synchronized, so opening and closing never
 * interleave.
 */
package app.decode;

import java.io.Closeable;

import okio.BufferedSource;
import okio.FileSystem;
import okio.Okio;
import okio.Path;

import util.ConfigurationUtils;

public final class FileSource extends ImageSource {

   public final Path path;
   public final FileSystem fileSystem;
   public final String key;
   public final Closeable closeable;
   public final ImageSource.Metadata metadata;
   /**
    * Set only by close() and never cleared.
    */
   public boolean closed;
   public BufferedSource bufferedSource;
   public FileSource(Path path, FileSystem fileSystem, String key, Closeable closeable, ImageSource.Metadata metadata ){
      super(null);
      this.path = path;
      this.fileSystem = fileSystem;
      this.key = key;
      this.closeable = closeable;
      this.metadata = metadata;
   }

   @Override
   public ImageSource.Metadata getMetadata() {
      return this.metadata;
   }

   // 同步块
   @Override
   public synchronized BufferedSource source() {
      try {
         this.assertNotClosed();
         if (this.bufferedSource == null) {// 为空时打开文件并缓冲
            bufferedSource = Okio.buffer(this.getFileSystem().source(this.path));
         }
         return bufferedSource;
      } catch (Throwable thrown) {
         // This also rethrows the IllegalStateException from assertNotClosed, unchanged and
         // unwrapped.
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public synchronized void close() {
      // Set before anything is closed, so any later source() call fails even if nothing had been
      // opened yet.
      this.closed = true;
      if (this.bufferedSource != null) {
         ConfigurationUtils.closeQuietly(this.bufferedSource);
      }

      if (this.closeable != null) {
         ConfigurationUtils.closeQuietly(this.closeable); // 关闭 IO流
      }

   }
   public final void assertNotClosed() {
      if (this.closed) {
         throw new IllegalStateException("closed");
      }
   }

   public final String getKey() {
      return this.key;
   }

   public FileSystem getFileSystem() {
      return this.fileSystem;
   }

   // 不包装地重新抛出受检异常
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
