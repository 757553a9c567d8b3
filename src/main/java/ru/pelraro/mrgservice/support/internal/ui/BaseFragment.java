/*
 * Gives fragments a back-press hook: a subclass overrides onBackPressed and returns true to
 * consume the press, or false to let the activity handle it.
 */
package ru.pelraro.mrgservice.support.internal.ui;

import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment implements OnBackPressedFragmentListener {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // When the fragment declines, the callback disables itself before re-dispatching
                // to the activity, so the dispatcher skips it instead of calling it again; nothing
                // here re-enables it.
                if (!onBackPressed()) {
                    setEnabled(false);
                    requireActivity().onBackPressed();
                }
            }
        };

        // Because the callback is bound to this fragment's lifecycle, the dispatcher runs it only
        // while the fragment is started and removes it on destroy.
        requireActivity().getOnBackPressedDispatcher()
                .addCallback(this /* LifecycleOwner */, callback);
    }

    @Override
    public boolean onBackPressed() {
        // Fragment has not handled back press, so the activity processes it
        return false;
    }
}
