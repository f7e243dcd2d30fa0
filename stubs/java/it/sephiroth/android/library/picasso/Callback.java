/*
 * Stand-in for the Picasso fork it.sephiroth.android.library.picasso (Callback). This is NOT the
 * fork: a thin wrapper over com.squareup.picasso 2.5.2, which does the loading.
 */
package it.sephiroth.android.library.picasso;

/**
 * Told once whether an image reached its ImageView.
 */
public interface Callback {
    void onSuccess();

    void onError();
}
