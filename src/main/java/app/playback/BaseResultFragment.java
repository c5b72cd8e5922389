package app.playback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.Objects;

public abstract class BaseResultFragment extends Fragment {

    /**
     * Set in onAttach and never cleared here. While it is set, getContext() returns it instead of the superclass
     * value.
     */
    private Context hostContext = null;

    @Override
    public Context getContext() {
        if (hostContext != null) {
            return hostContext;
        }
        return super.getContext();
    }

    public <T extends View> T findHostView(int id) {
        View root = getView();
        // Throws NullPointerException when getView() yields null, rather than returning a null view.
        Objects.requireNonNull(root);
        return root.findViewById(id);
    }

    public abstract void initViews();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclass initViews runs only after the superclass onViewCreated call has finished.
        initViews();
    }

    public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the subclass, whatever its request or result code.
        handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
    }
}
