/*
 * Wraps an okio Sink so that write, flush and close never pass an IOException to their caller.
 * Each failure sets failed and is handed to onError. flush and close still reach the delegate
 * after a failure.
 */
package app.io;

import java.io.EOFException;
import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

public final class ErrorCatchingSink extends ForwardingSink {
   public final Function1<? super IOException, Unit> onError;
   public boolean failed;

   public ErrorCatchingSink(Sink delegate, Function1<? super IOException, Unit> onError) {
      super(delegate);
      this.onError = onError;
   }

   @Override
   public void close() {
      try {
         super.close();
      } catch (IOException e) {
         failed = true;
         onError.invoke(e);
      }

   }

   @Override
   public void flush() {
      try {
         super.flush();
      } catch (IOException e) {
         failed = true;
         onError.invoke(e);
      }

   }

   @Override
   public void write(Buffer source, long byteCount) throws EOFException {
      if (failed) {
         // Once failed, bytes are skipped from the source so the caller sees them as consumed, but
         // nothing reaches the delegate.
         source.skip(byteCount);
      } else {
         try {
            super.write(source, byteCount);
         } catch (IOException e) {
            failed = true;
            onError.invoke(e);
         }

      }
   }
}
