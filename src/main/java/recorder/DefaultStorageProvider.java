/*
 * Chooses the folder where recordings are saved and checks whether enough free space is left to
 * record. It is a lazily created singleton: the first getInstance call runs init, which picks
 * external or internal storage from the settings and falls back to a fixed app path on failure.
 * hasRecordingSpace reads free bytes from the same kind of storage and converts them into a
 * recording time through estimateDurationMillis.
 */
package recorder;

import android.content.Context;

import com.soltara.voicechanger.application.VoiceChangerApplication;

import java.io.File;
import java.io.FileNotFoundException;

public class DefaultStorageProvider implements StorageProvider {
   /**
    * Volatile so the double-checked locking in getInstance publishes a fully built instance to
    * other threads.
    */
   private static volatile DefaultStorageProvider instance;
   private File directory;
   private final RecordingSettings settings;

   private DefaultStorageProvider(Context context, RecordingSettings settings) {
      this.init(context, settings);
      this.settings = settings;
   }

   // Returns how many milliseconds of audio in the given format fit into the free bytes
   private long estimateDurationMillis(long freeBytes, String format, int sampleRate, int bitrate, int channelCount) {
      long bytesPerSecond;
      // Byte rates per format: a fixed 1500 for 3gp, bitrate/8 for m4a, and 16-bit PCM for wav.
      // For example, a 44100 Hz mono wav is 88200 bytes per second. Any other format yields 0, so
      // hasRecordingSpace reports no space.
      switch(format) {
      case "3gp":
         bytesPerSecond = 1500L;
         break;
      case "m4a":
         bytesPerSecond = bitrate / 8;
         break;
      case "wav":
         bytesPerSecond = sampleRate * channelCount * 2;
         break;
      default:
         return 0L;
      }

      // Integer division runs before the scaling, so the result is in whole seconds. For example,
      // 1,000,000 free bytes of that wav give 11 s, which becomes 11000 ms.
      return freeBytes / bytesPerSecond * 1000L;
   }

   /**
    * Only the first call's context and settings are used; later calls return the existing instance
    * and ignore their arguments.
    */
   public static DefaultStorageProvider getInstance(Context context, RecordingSettings settings) {
      if(instance == null) {
         synchronized(DefaultStorageProvider.class) {
            if(instance == null) {
               instance = new DefaultStorageProvider(context, settings);
            }
         }
      }

      return instance;
   }

   @Override
   public void init(Context context, RecordingSettings recordingSettings) {
      File externalDirectory;
      // External storage is used only when its folder is non-null. Otherwise the internal folder
      // is tried, and then the hard-coded files path under the package name.
      if(recordingSettings.isExternalStorage()) {
         externalDirectory = StorageUtils.getExternalRecordDir();
         if(externalDirectory != null) {
            this.directory = externalDirectory;
            return;
         }

         try {
            this.directory = StorageUtils.getInternalRecordDir(context);
         } catch (FileNotFoundException e) {
            e.printStackTrace();
            this.directory = new File("/data/data/" + VoiceChangerApplication.getAppPackageName() + "/files");
            return;
         }
      } else {
         try {
            this.directory = StorageUtils.getInternalRecordDir(context);
            return;
         } catch (FileNotFoundException e) {
            e.printStackTrace();
            this.directory = new File("/data/data/" + VoiceChangerApplication.getAppPackageName() + "/files");
         }
      }
   }
   
   public boolean hasRecordingSpace(Context context) {
      long freeBytes;

      if(this.settings.isExternalStorage()) {
         freeBytes = StorageUtils.getExternalFreeSpace();
      } else {
         freeBytes = StorageUtils.getInternalFreeSpace(context);
      }

      // At least ten seconds of recording must fit
      return this.estimateDurationMillis(freeBytes, this.settings.getFormat(), this.settings.getSampleRate(), this.settings.getBitrate(), this.settings.getChannelCount()) > 10000L;
   }
}
