/*
 * Wraps Glide loads in three shared option sets: a plain white placeholder, a centre-cropped
 * rounded-corner shape and a circle crop. Callers choose the shape by method. Every method except
 * loadOneImage returns early on a null path. The option sets live in the companion and are built
 * once.
 */
package rz.hotel.system.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import rz.hotel.system.App
import rz.hotel.system.R
import rz.hotel.system.ext.dp2px

class GlideImageLoader {

    companion object {
        /**
         * Corner radius in dp, converted to pixels through dp2px when the options are built.
         */
        private const val RADIUS = 15

        private val options = RequestOptions().placeholder(R.color.white)
        /**
         * Built when the companion initialises, using App.CONTEXT, so that context must already be
         * set when any loader method is first called.
         */
        private val shapeOptions =
            RequestOptions().placeholder(R.color.white).transform(
                MultiTransformation(
                    CenterCrop(),
                    RoundedCorners(App.CONTEXT.dp2px(RADIUS))
                )
            )

        private val circleOptions = RequestOptions().circleCrop()

        fun loadImage(context: Context, path: Any?, imageView: ImageView) {
            if (path == null) return
            Glide.with(context)
                .load(path)
                .apply(options)
                .into(imageView)
        }

        fun loadCircleImage(context: Context, path: Any?, imageView: ImageView) {
            if (path == null) return
            Glide.with(context)
                .load(path)
                .apply(circleOptions)
                .into(imageView)
        }

        /**
         * Loads into a custom target as a Drawable with no placeholder and no null check; the
         * target receives the result or the failure.
         */
        fun loadOneImage(
            context: Context,
            path: Any?,
            target: CustomTarget<Drawable>
        ) {
            Glide.with(context)
                .asDrawable()
                .load(path)
                .into(target)
        }

        fun loadShapeImage(context: Context, path: Any?, imageView: ImageView, radius: Int = RADIUS) {
            if (path == null) return
            // The default radius reuses the cached shapeOptions; any other value, e.g. 8, builds
            // new options with dp2px(8) on each call.
            if (radius == RADIUS) {
                Glide.with(context)
                    .load(path)
                    .apply(shapeOptions)
                    .into(imageView)
            } else {
                val options =
                    RequestOptions().placeholder(R.color.white).transform(
                        MultiTransformation(
                            CenterCrop(),
                            RoundedCorners(App.CONTEXT.dp2px(radius))
                        )
                    )
                Glide.with(context)
                    .load(path)
                    .apply(options)
                    .into(imageView)
            }
        }

    }


}
