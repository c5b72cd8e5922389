package app.playback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.Objects;

public abstract class BaseResultFragment extends Fragment {

    /**
     * Set in v0 and never cleared here. While it is set, A() returns it instead of the superclass
     * value.
     */
    private Context hostContext = null;

    @Override
    public Context A() {
        if (hostContext != null) {
            return hostContext;
        }
        return super.A();
    }

    public View findHostView(int id) {
        View root = c0();
        // Throws NullPointerException when c0() yields null, rather than returning a null view.
        Objects.requireNonNull(root);
        return root.findViewById(id);
    }

    public abstract void initViews();

    @Override
    public void X0(View view, Bundle savedInstanceState) {
        super.X0(view, savedInstanceState);
        // Subclass initViews runs only after the superclass X0 call has finished.
        initViews();
    }

    public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

    @Override
    public void t0(int requestCode, int resultCode, Intent data) {
        super.t0(requestCode, resultCode, data);
        // Every result reaches the subclass, whatever its request or result code.
        handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void v0(Context context) {
        super.v0(context);
        hostContext = context;
    }
}
