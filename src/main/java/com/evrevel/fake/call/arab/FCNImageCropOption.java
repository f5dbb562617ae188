/*
 * Holds a title, an icon and an intent together as one selectable entry.
 */
package com.evrevel.fake.call.arab;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class FCNImageCropOption {
    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;
}
