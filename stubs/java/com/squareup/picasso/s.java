/*
 * Stand-in for the image loader under the short, obfuscated name the survey code calls
 * (com.squareup.picasso.s). It is not the loader itself: every call hands on to the served Picasso
 * 2.5.2, which fetches, caches and shows the image.
 *
 *     s.a(context).a(url).c().a().b(placeholder).a(imageView)
 *     = Picasso.with(context).load(url).fit().centerCrop().placeholder(placeholder).into(imageView)
 */
package com.squareup.picasso;

import android.content.Context;
import android.widget.ImageView;

public final class s {
    private final Picasso picasso;

    private s(Picasso picasso) {
        this.picasso = picasso;
    }

    /** The loader for this app. */
    public static s a(Context context) {
        return new s(Picasso.with(context));
    }

    /** A request for the image at the URL. */
    public Request a(String url) {
        return new Request(picasso.load(url));
    }

    public static final class Request {
        private final RequestCreator creator;

        Request(RequestCreator creator) {
            this.creator = creator;
        }

        /** Scales the image to the target view's size. */
        public Request c() {
            creator.fit();
            return this;
        }

        /** Crops the scaled image to fill the view, keeping its centre. */
        public Request a() {
            creator.centerCrop();
            return this;
        }

        /** Shows this drawable until the image arrives. */
        public Request b(int placeholderResId) {
            creator.placeholder(placeholderResId);
            return this;
        }

        /** Loads the image into the view. */
        public void a(ImageView target) {
            creator.into(target);
        }
    }
}
