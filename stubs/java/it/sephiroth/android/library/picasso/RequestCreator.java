/*
 * Stand-in for the Picasso fork it.sephiroth.android.library.picasso (RequestCreator). This is NOT
 * the fork: a thin wrapper handing every call on to com.squareup.picasso.RequestCreator 2.5.2.
 */
package it.sephiroth.android.library.picasso;

import android.widget.ImageView;

public class RequestCreator {
    private final com.squareup.picasso.RequestCreator delegate;

    RequestCreator(com.squareup.picasso.RequestCreator delegate) {
        this.delegate = delegate;
    }

    public RequestCreator placeholder(int placeholderResId) {
        delegate.placeholder(placeholderResId);
        return this;
    }

    public RequestCreator error(int errorResId) {
        delegate.error(errorResId);
        return this;
    }

    public void into(ImageView target) {
        delegate.into(target);
    }

    /**
     * Loads into target and tells callback (may be null) whether the image arrived.
     */
    public void into(ImageView target, final Callback callback) {
        if (callback == null) {
            delegate.into(target, null);
            return;
        }
        delegate.into(target, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }
}
