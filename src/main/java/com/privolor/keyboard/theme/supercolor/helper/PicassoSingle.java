/*
 * Adapts a Picasso image load into an RxJava Single source. Each subscription creates a
 * PicassoTarget bound to the emitter, then loads from the URL or, failing that, from the resource
 * id. Picasso keeps targets only through weak references, so pendingTargets holds the in-flight
 * targets strongly until release cancels the request and drops them. release is called when the
 * target finishes or the subscriber disposes. Instances come from the nested Builder, which needs
 * a Picasso set before subscribe runs.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.privolor.keyboard.theme.utils.StringUtils;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class PicassoSingle implements SingleOnSubscribe<Bitmap> {
    private List<Target> pendingTargets = new ArrayList<>();

    private String url;
    private int resourceId;
    private Picasso picasso;

    private PicassoSingle(Builder builder) {
        picasso = builder.picasso;
        url = builder.url;
        resourceId = builder.resourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Handed to every target as its Callback, so finishing, failing and disposal all end up here.
     */
    private void release(Target target) {
        picasso.cancelRequest(target);
        pendingTargets.remove(target);
    }

    @Override
    public void subscribe(SingleEmitter<Bitmap> emitter) {
        PicassoTarget target = new PicassoTarget(
                emitter, this::release
        );
        pendingTargets.add(target);

        // A non-empty URL takes precedence over the resource id. An id of 0 counts as unset, since
        // Android never assigns 0 as a resource id.
        RequestCreator creator = null;
        if (StringUtils.isNotEmpty(this.url))
            creator = picasso.load(this.url);
        else if (resourceId != 0)
            creator = picasso.load(resourceId);

        if (creator == null) {
            emitter.onError(new IllegalArgumentException("Invalid url or resource id"));
        } else {
            // The load runs asynchronously, and the result comes back through the target's
            // callbacks.
            creator.into(target);
        }
    }

    public static final class Builder {
        private String url;
        private int resourceId;
        private Picasso picasso;

        /**
         * Copies whatever was set without checking it; a missing Picasso only shows up when
         * subscribe calls into it.
         */
        public PicassoSingle build() {
            return new PicassoSingle(this);
        }

        public Builder setPicasso(Picasso picasso) {
            this.picasso = picasso;
            return this;

        }

        public Builder setResourceId(int val) {
            resourceId = val;
            return this;
        }

        public Builder setUrl(String val) {
            url = val;
            return this;
        }

        private Builder() {
        }
    }
}
