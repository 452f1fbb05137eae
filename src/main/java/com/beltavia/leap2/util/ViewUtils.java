/*
 * Plays a 700 ms cross-fade on an ImageView from a drawable resource that must be a
 * TransitionDrawable, or the cast fails.
 */
package com.beltavia.leap2.util;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

public class ViewUtils
{

    public static void makeTapAnimation(int resource_id, ImageView imageView, Context context)
    {
        TransitionDrawable trans = (TransitionDrawable) context.getResources().getDrawable(resource_id);
        trans.setCrossFadeEnabled(true);
        imageView.setImageDrawable(trans);
        trans.startTransition(700);
    }
}
