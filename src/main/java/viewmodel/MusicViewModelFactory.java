/*
 * Stores the three arguments and passes them to a new MusicViewModel on every create, whatever
 * class is requested.
 */
package viewmodel;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/** Makes the MusicViewModel for a folder ("" for all music) and a SongComparator mode (0 keeps the store's order). */
public class MusicViewModelFactory implements ViewModelProvider.Factory {

    private final Context context;
    private final String folder;
    private final int sortMode;

    public MusicViewModelFactory(Context context, String folder, int sortMode) {
        this.context = context;
        this.folder = folder;
        this.sortMode = sortMode;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // cast throws ClassCastException when modelClass is neither MusicViewModel nor one of its
        // supertypes.
        return modelClass.cast(new MusicViewModel(context, folder, sortMode));
    }
}
