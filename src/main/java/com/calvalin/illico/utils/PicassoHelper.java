/*
 * Loads remote images into ImageViews with Picasso, building each URL from the configured base
 * image path, a section path and the URI-encoded image name. Most public binders only choose the
 * section path and delegate to a private binder, which returns silently on an empty name or null
 * view and shows ico_missing on failure. The menu, blur, tutorial and hide-on-error variants
 * instead add a tint, a blur and shade, an unencoded path, or hiding the view.
 */
package com.calvalin.illico.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.R;
import com.calvalin.illico.ui.transform.BlurTransform;
import com.calvalin.illico.ui.transform.ShadeTransform;

public class PicassoHelper {

    public static void bindMenuImage(Context context, ImageView imageView, String imageName) {

        if (TextUtils.isEmpty(imageName) || imageView == null) {
            return;
        }

        // The name is encoded but the configured paths are not; a name such as "my logo.png"
        // becomes "my%20logo.png".
        String baseUrl = IllicoConfiguration.getInstance().getBaseImagePath() + IllicoConfiguration.getInstance().getMenuImagePath() + Uri.encode(imageName);
        // The image is passed through PicassoColorTransformation with the white colour resource
        // before display.
        Picasso.with(context).load(baseUrl).transform(new PicassoColorTransformation(ContextCompat.getColor(context, R.color.white))).into(imageView);
    }

    private static void bindImageWithoutPlaceHolder(Context context, ImageView imageView, String imagePath, String imageName) {

        if (TextUtils.isEmpty(imageName) || imageView == null) {
            return;
        }

        String baseUrl = IllicoConfiguration.getInstance().getBaseImagePath() + imagePath + Uri.encode(imageName);
        // Unlike bindImage, no error drawable is set here.
        Picasso.with(context).load(baseUrl).into(imageView);
    }

    /**
     * Unlike the other URL binders this one has no empty-name or null-view guard; ico_missing
     * shows while loading and on failure, and the blur transform runs before the shade transform.
     */
    public static void bindBlurImage(Context context, ImageView imageView, String imagePath, String imageName) {
        String baseUrl = IllicoConfiguration.getInstance().getBaseImagePath() + imagePath + Uri.encode(imageName);
        Picasso.with(context).load(baseUrl).placeholder(R.drawable.ico_missing).error(R.drawable.ico_missing).transform(new BlurTransform(context)).transform(new ShadeTransform()).into(imageView);
    }

    public static void bindCustomImage(Context context, ImageView imageView, String imageName) {
        bindImage(context, imageView, IllicoConfiguration.getInstance().getCustomImagePath(), imageName);
    }

    public static void bindCustomImageSetVisibilityGoneOnError(final Context context, final ImageView imageView, String imageName) {
        bindImageSetVisibilityGoneOnError(context, imageView, IllicoConfiguration.getInstance().getCustomImagePath(), imageName);
    }

    public static void bindThumbsImage(Context context, ImageView imageView, String imageName) {
        bindImage(context, imageView, IllicoConfiguration.getInstance().getThumbsImagePath(), imageName);
    }

    public static void bindProviderLogo(Context context, ImageView imageView, String imageName) {
        bindImage(context, imageView, IllicoConfiguration.getInstance().getProvidersLogoPath(), imageName);
    }

    public static void bindPlayerImage(Context context, ImageView imageView, String imageName) {
        bindImage(context, imageView, IllicoConfiguration.getInstance().getPlayerImagePath(), imageName);
    }

    public static void bindLargeThumbsImage(Context context, ImageView imageView, String imageName) {
        bindImage(context, imageView, IllicoConfiguration.getInstance().getLargeThumbsImagePath(), imageName);
    }

    public static void bindLargeThumbsImageHD(Context context, ImageView imageView, String imageName) {
        // The HD prefix is appended to the large-thumbs path, so it ends up directly before the
        // encoded name.
        bindImage(context, imageView, IllicoConfiguration.getInstance().getLargeThumbsImagePath() + IllicoConfiguration.getInstance().getHdImagePrefix(), imageName);
    }

    public static void bindTutorialImage(Context context, ImageView imageView, String imagePath) {
        if (TextUtils.isEmpty(imagePath) || imageView == null) {
            return;
        }

        // The path is appended as given, without Uri.encode, and no separate image name is used.
        String baseUrl = IllicoConfiguration.getInstance().getBaseImagePath() + imagePath;
        Picasso.with(context).load(baseUrl).error(R.drawable.ico_missing).into(imageView);
    }


    private static void bindImage(Context context, ImageView imageView, String imagePath, String imageName) {

        if (TextUtils.isEmpty(imageName) || imageView == null) {
            return;
        }
        // Uri.encode already returns a String, so the toString call leaves the URL unchanged.
        String baseUrl = IllicoConfiguration.getInstance().getBaseImagePath() + imagePath + Uri.encode(imageName).toString();
        Picasso.with(context).load(baseUrl).error(R.drawable.ico_missing).into(imageView);
    }

    /**
     * Loads a bundled drawable resource instead of a URL, with the same error fallback.
     */
    public static void bindImage(Context context, ImageView imageView, int resource) {
        Picasso.with(context).load(resource).error(R.drawable.ico_missing).into(imageView);
    }

    private static void bindImageSetVisibilityGoneOnError(Context context, final ImageView imageView, String imagePath, String imageName) {
        if (TextUtils.isEmpty(imageName) || imageView == null) {
            return;
        }
        String baseUrl = IllicoConfiguration.getInstance().getBaseImagePath() + imagePath + Uri.encode(imageName).toString();
        // No error drawable here; on a failed load the callback hides the view with GONE so it
        // takes no layout space, and success leaves it as loaded.
        Picasso.with(context).load(baseUrl).into(imageView, new Callback() {

            @Override
            public void onSuccess() {
                // do nothing
            }

            @Override
            public void onError() {
                imageView.setVisibility(View.GONE);
            }
        });
    }

}
