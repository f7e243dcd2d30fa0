/*
 * Stand-in for the Picasso fork it.sephiroth.android.library.picasso (RequestCreator). This is NOT
 * the fork: a thin wrapper handing every call on to com.squareup.picasso.RequestCreator 2.5.2.
 */
package it.sephiroth.android.library.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

public class RequestCreator {
    /** com.squareup.picasso holds targets weakly: the wrappers are held here until they are told. */
    private static final Set<com.squareup.picasso.Target> LOADING = new HashSet<>();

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

    public RequestCreator resize(int targetWidth, int targetHeight) {
        delegate.resize(targetWidth, targetHeight);
        return this;
    }

    public RequestCreator centerInside() {
        delegate.centerInside();
        return this;
    }

    public void into(final Target target) {
        com.squareup.picasso.Target wrapper = new com.squareup.picasso.Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
                LOADING.remove(this);
                target.onBitmapLoaded(bitmap, Picasso.LoadedFrom.valueOf(from.name()));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                LOADING.remove(this);
                target.onBitmapFailed(errorDrawable);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                target.onPrepareLoad(placeHolderDrawable);
            }
        };
        // Unlike the Picasso fork, which holds a Target only weakly so that an otherwise
        // unreferenced Target can be collected and never told, this stub keeps the caller's Target
        // reachable through the wrapper until the load succeeds or fails.
        LOADING.add(wrapper);
        delegate.into(wrapper);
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
