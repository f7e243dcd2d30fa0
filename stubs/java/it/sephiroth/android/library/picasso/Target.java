/*
 * Stand-in for the Picasso fork it.sephiroth.android.library.picasso (Target). This is NOT the
 * fork: RequestCreator.into(Target) hands it on to a com.squareup.picasso 2.5.2 Target.
 */
package it.sephiroth.android.library.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface Target {
    void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from);

    void onBitmapFailed(Drawable errorDrawable);

    void onPrepareLoad(Drawable placeHolderDrawable);
}
