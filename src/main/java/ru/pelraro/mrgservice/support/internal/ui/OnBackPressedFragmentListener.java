package ru.pelraro.mrgservice.support.internal.ui;

/**
 * Returning false leaves the back press to the caller.
 */
public interface OnBackPressedFragmentListener {

    /**
     * Returns true when the fragment consumed the back press.
     */
    boolean onBackPressed();
}
