/*
 * Stand-in for the Picasso fork it.sephiroth.android.library.picasso (Picasso). This is NOT the
 * fork: a thin wrapper handing every call on to com.squareup.picasso 2.5.2.
 */
package it.sephiroth.android.library.picasso;

import android.content.Context;

public class Picasso {
    public enum LoadedFrom { MEMORY, DISK, NETWORK }

    private static volatile Picasso singleton;

    private final com.squareup.picasso.Picasso delegate;

    private Picasso(com.squareup.picasso.Picasso delegate) {
        this.delegate = delegate;
    }

    /**
     * The process-wide instance (that of com.squareup.picasso.Picasso.with).
     */
    public static Picasso with(Context context) {
        if (singleton == null) {
            synchronized (Picasso.class) {
                if (singleton == null) {
                    singleton = new Picasso(com.squareup.picasso.Picasso.with(context));
                }
            }
        }
        return singleton;
    }

    public RequestCreator load(String path) {
        return new RequestCreator(delegate.load(path));
    }

    public RequestCreator load(int resourceId) {
        return new RequestCreator(delegate.load(resourceId));
    }
}
