/*
 * Pulls a single bitmap frame out of a video given by a file descriptor using
 * MediaMetadataRetriever. Each decode call gets a new retriever from a factory, reads one frame,
 * and then releases the retriever and closes the descriptor.
 */
package video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;

import cache.BitmapCache;
import decode.DecodeSettings;

import java.io.IOException;

public class VideoFrameDecoder implements FrameDecoder {
   /**
    * One shared factory for the public constructor. It holds no state.
    */
   private static final RetrieverFactory DEFAULT_FACTORY = new RetrieverFactory();
   private RetrieverFactory factory;
   /**
    * The frame time passed to getFrameAtTime, which the platform reads as microseconds. -1 means
    * use the default frame.
    */
   private int frameTime;

   public VideoFrameDecoder() {
      this(DEFAULT_FACTORY, -1);
   }

   /**
    * Package-private so that a different factory or frame time can be supplied.
    */
   VideoFrameDecoder(RetrieverFactory factory, int frameTime) {
      this.factory = factory;
      this.frameTime = frameTime;
   }

   public Bitmap decode(ParcelFileDescriptor descriptor, BitmapCache bitmapCache, int width, int height, DecodeSettings settings) throws IOException {
      // A new retriever is created for each call and is not shared between calls.
      MediaMetadataRetriever retriever = this.factory.create();
      try {
         retriever.setDataSource(descriptor.getFileDescriptor());
         // A negative frame time takes the retriever's default frame
         Bitmap bitmap = this.frameTime >= 0 ? retriever.getFrameAtTime((long)this.frameTime) : retriever.getFrameAtTime();
         // getFrameAtTime can return null when no frame can be extracted, and this method returns
         // it unchanged.
         return bitmap;
      } finally {
         // The descriptor is closed here, even when decoding throws, so callers must not reuse it.
         retriever.release();
         descriptor.close();
      }
   }

   /**
    * Returns a new MediaMetadataRetriever on each call. The caller owns it and must release it.
    */
   static class RetrieverFactory {
      public MediaMetadataRetriever create() {
         return new MediaMetadataRetriever();
      }
   }
}
