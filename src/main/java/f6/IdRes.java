/*
 * Aliases for item view ids: card and action areas, album art and gradient, title, artist and
 * duration texts, play controls, seek bar, loading view and the category header and count.
 */
package f6;

import com.velradex.funny.voice.changer.R;

/** Resource ids used by the code, each pointing at the generated R. */
public final class IdRes {

    public static final int albumArtImageView = R.id.albumArtImageView;
    public static final int artistTextView = R.id.artistTextView;
    public static final int categoryContainer = R.id.categoryContainer;
    public static final int categoryTitleTextView = R.id.categoryTitleTextView;
    public static final int durationTextView = R.id.durationTextView;
    public static final int gradientOverlay = R.id.gradientOverlay;
    public static final int itemActionsLayout = R.id.itemActionsLayout;
    public static final int itemCardView = R.id.itemCardView;
    public static final int loadingView = R.id.loadingView;
    public static final int musicIndicator = R.id.musicIndicator;
    public static final int musicSeekBar = R.id.musicSeekBar;
    public static final int playButton = R.id.playButton;
    public static final int playButtonContainer = R.id.playButtonContainer;
    public static final int songCountTextView = R.id.songCountTextView;
    public static final int titleTextView = R.id.titleTextView;

    /**
     * No instances: the class only groups constants.
     */
    private IdRes() {
    }
}
