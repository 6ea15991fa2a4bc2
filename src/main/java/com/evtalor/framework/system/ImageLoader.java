/*
 * Loads images from URLs into views through Glide, binding each load to a host resolved by with so
 * Glide can tie the request to that host's lifecycle. Every ImageView variant ends in one of the
 * displayImage overloads: plain, with a placeholder, with rounded corners, or with placeholder,
 * error and fallback images. A separate load overload sets the image as a plain View's background,
 * and CornerTransformation draws the rounded corners.
 */
package com.evtalor.framework.system;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.evtalor.framework.frame.BaseSystem;

/**
 * 图片加载系统,由Glide完成加载
 * The first argument of every method is the host the load is bound to: a support or platform
 * Fragment, an Activity or any Context. Anything else falls back to the application context.
 * loadImage, displayImage, load and display are the same calls under different names.
 */
public class ImageLoader extends BaseSystem {

    /**
     * 加载图片
     */
    public void displayImage(Object host, ImageView imageView, String url) {
        with(host).load(url).into(imageView);
    }

    /**
     * 加载图片,加载中显示占位图
     */
    public void displayImage(Object host, ImageView imageView, String url, int placeholder) {
        with(host).load(url).placeholder(placeholder).into(imageView);
    }

    /**
     * 加载圆角图片,radius为圆角半径(像素)
     */
    public void displayImage(Object host, ImageView imageView, String url, int placeholder, int radius) {
        // CenterCrop runs first, so the corners are cut from the already cropped bitmap and the
        // radius is measured in that bitmap's pixels.
        with(host).load(url).placeholder(placeholder)
                .transform(new CenterCrop(context), new CornerTransformation(context, radius))
                .into(imageView);
    }

    /**
     * 加载图片,分别指定占位图、失败图和地址为空时的图
     */
    public void displayImage(Object host, ImageView imageView, String url, int placeholder, int error, int fallback) {
        request(host, url, placeholder, error, fallback).into(imageView);
    }

    public void loadImage(Object host, ImageView imageView, String url, int placeholder) {
        displayImage(host, imageView, url, placeholder);
    }

    public void loadImage(Object host, ImageView imageView, String url, int placeholder, int radius) {
        displayImage(host, imageView, url, placeholder, radius);
    }

    public void loadImage(Object host, ImageView imageView, String url, int placeholder, int error, int fallback) {
        displayImage(host, imageView, url, placeholder, error, fallback);
    }

    public void load(Object host, ImageView imageView, String url, int placeholder) {
        displayImage(host, imageView, url, placeholder);
    }

    /**
     * 加载图片作为View的背景
     */
    public void load(Object host, final View view, String url, int placeholder) {
        // This overload takes a View, so it is chosen only when the argument's static type is not
        // ImageView; an ImageView held in a View variable lands here and gets a background instead
        // of its image content.
        view.setBackgroundResource(placeholder);
        with(host).load(url).into(new ViewTarget<View, GlideDrawable>(view) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                // Only onResourceReady is overridden, so when the load fails the background keeps
                // the placeholder set above.
                view.setBackground(resource);
            }
        });
    }

    public void load(Object host, ImageView imageView, String url, int placeholder, int radius) {
        displayImage(host, imageView, url, placeholder, radius);
    }

    public void load(Object host, ImageView imageView, String url, int placeholder, int error, int fallback) {
        displayImage(host, imageView, url, placeholder, error, fallback);
    }

    public void display(Object host, ImageView imageView, String url, int placeholder) {
        displayImage(host, imageView, url, placeholder);
    }

    public void display(Object host, ImageView imageView, String url, int placeholder, int radius) {
        displayImage(host, imageView, url, placeholder, radius);
    }

    public void display(Object host, ImageView imageView, String url, int placeholder, int error, int fallback) {
        displayImage(host, imageView, url, placeholder, error, fallback);
    }

    /**
     * 加载圆角图片
     */
    public void displayCornerImage(Object host, ImageView imageView, String url, int placeholder, int radius) {
        displayImage(host, imageView, url, placeholder, radius);
    }

    /**
     * 加载图片,占位图同时用作失败图和地址为空时的图
     */
    public void loadImageWithPlaceholder(Object host, ImageView imageView, String url, int placeholder) {
        displayImage(host, imageView, url, placeholder, placeholder, placeholder);
    }

    private DrawableRequestBuilder<String> request(Object host, String url, int placeholder, int error, int fallback) {
        return with(host).load(url).placeholder(placeholder).error(error).fallback(fallback);
    }

    /**
     * FragmentActivity is tested before Activity, and Activity before Context, because each is
     * also an instance of the later type and the narrower Glide.with overload must be chosen.
     */
    private RequestManager with(Object host) {
        if (host instanceof Fragment) {
            return Glide.with((Fragment) host);
        } else if (host instanceof android.app.Fragment) {
            return Glide.with((android.app.Fragment) host);
        } else if (host instanceof FragmentActivity) {
            return Glide.with((FragmentActivity) host);
        } else if (host instanceof Activity) {
            return Glide.with((Activity) host);
        } else if (host instanceof Context) {
            return Glide.with((Context) host);
        }
        // Any other host, including null, uses this system's own context field.
        return Glide.with(context);
    }

    /**
     * 圆角变换
     */
    private static class CornerTransformation extends BitmapTransformation {

        /**
         * Corner radius in bitmap pixels, used for both the x and y radius.
         */
        private final int radius;

        CornerTransformation(Context context, int radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The output size comes from the input bitmap; outWidth and outHeight are not used, so
            // the result is exactly as large as what CenterCrop produced.
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            // A recycled bitmap of the same size and config is taken from Glide's pool when there
            // is one; otherwise a new bitmap is created.
            Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The shader maps the source one to one, and the rounded rectangle covers the full
            // bounds, so the source is painted everywhere except beyond the arcs at the four
            // corners.
            paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide uses this id in its cache key, so images rounded with different radii are
            // cached apart.
            return "ImageLoader.CornerTransformation(radius=" + radius + ")";
        }
    }
}
