// Stand-in for PhotoView's com.github.chrisbanes.photoview.PhotoView.
// Plain stand-in: an ordinary ImageView for layouts; the app calls no zoom member.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Touches never zoom here, unlike PhotoView.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
