/*
 * Builds the media-style playback notification for a Song and updates the given media session to
 * match. Title, artist and artwork go into the session metadata, and the playing or paused state
 * goes into its playback state. Three PendingIntents are created: one opens MainActivity, and PLAY
 * and STOP actions are aimed at MusicService. Their request codes come from a counter persisted
 * through PrefsStore, so the codes keep advancing across calls and restarts.
 */
package media;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.soltara.voicechanger.activity.MainActivity;
import com.soltara.voicechanger.model.Song;
import com.soltara.voicechanger.service.MusicService;

import common.DrawableRes;
import common.NotificationRes;

import androidx.media.app.NotificationCompat.MediaStyle;

public abstract class PlaybackNotifier {

    /**
     * Next request code to hand out; it is reloaded from the "pre_req_code" preference at the
     * start of every build and saved back at its end.
     */
    private static int requestCode = 10;

    public static Notification buildNotification(Context context, MediaSessionCompat mediaSession, boolean isPlaying, Song song) {

        // Example: with 10 stored, the content intent takes 10, PLAY takes 11 and STOP takes 12,
        // and 13 is saved. Distinct codes keep each build's PendingIntents from matching earlier
        // ones.
        requestCode = (Integer) PrefsStore.getInstance().get("pre_req_code", Integer.class, 10);

        int playbackState = isPlaying ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        String trackTitle = song.getTitle();

        // These fallbacks feed only the session metadata; the notification's own title and text
        // below use the raw song values.
        if (TextUtils.isEmpty(trackTitle)) {
            trackTitle = "Song Unknown";
        }

        Bitmap artworkBitmap = null;
        Uri imageUri;

        try {
            if (song.getArtworkUri() != null) {
                imageUri = Uri.parse(song.getArtworkUri());
                artworkBitmap = MediaUtils.decodeSampledBitmap(imageUri, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing artwork Uri or a failed decode falls back to the bundled default artwork, and
        // if that is also null the metadata is built without album art.
        if (artworkBitmap == null) {
            artworkBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableRes.defaultArtwork);
        }

        String artistName = song.getArtist();

        if (TextUtils.isEmpty(artistName)) {
            artistName = "Unknown";
        }

        MediaMetadataCompat.Builder metadataBuilder;

        if (artworkBitmap != null) {
            metadataBuilder = new MediaMetadataCompat.Builder()
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artworkBitmap);
        } else {
            metadataBuilder = new MediaMetadataCompat.Builder();
        }

        MediaMetadataCompat metadata = metadataBuilder
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, trackTitle)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artistName).build();

        mediaSession.setMetadata(metadata);

        // Reports position 0 at speed 1 and allows the play, pause and toggle actions.
        PlaybackStateCompat playbackStateCompat = new PlaybackStateCompat.Builder()
                .setState(playbackState, 0L, 1)
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE)
                .build();

        mediaSession.setPlaybackState(playbackStateCompat);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent;

        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
        // there and FLAG_UPDATE_CURRENT is used before that. Both branches use the current code
        // and then advance it.
        if (SdkVersions.isAndroid12OrLater()) {
            requestCode++;
            pendingIntent = PendingIntent.getActivity(context, requestCode - 1,
                    notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            requestCode++;
            pendingIntent = PendingIntent.getActivity(context, requestCode - 1,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "volume_boot_notif_channel");

        builder
                .setContentTitle(song.getTitle())
                .setContentText(song.getArtist())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent);

        builder.setLargeIcon(artworkBitmap);

        // The same PLAY action is sent in both states, and only the icon shows whether playback is
        // running. It is created before STOP, so it takes the lower request code.
        builder.addAction(
                isPlaying ? DrawableRes.actionIconPlaying : DrawableRes.actionIconPaused,
                "",
                createActionIntent(context, "PLAY")
        );

        builder.setStyle(new MediaStyle()
                .setMediaSession(mediaSession.getSessionToken())
                .setShowCancelButton(true)
                .setCancelButtonIntent(createActionIntent(context, "STOP")));

        builder.setSmallIcon(NotificationRes.icon);

        // Saved after all three intents are created, so the next build continues from the advanced
        // counter.
        PrefsStore.getInstance().put("pre_req_code", requestCode);

        return builder.build();
    }

    /**
     * Wraps a MusicService intent that carries actionName as its action, using the same
     * request-code and mutability-flag scheme as the content intent.
     */
    private static PendingIntent createActionIntent(Context context, String actionName) {

        Intent notificationIntent = new Intent(context, MusicService.class);
        notificationIntent.setAction(actionName);

        PendingIntent pendingIntent;

        if (SdkVersions.isAndroid12OrLater()) {
            requestCode++;
            pendingIntent = PendingIntent.getService(context, requestCode - 1, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            requestCode++;
            pendingIntent = PendingIntent.getService(context, requestCode - 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return pendingIntent;
    }
}
