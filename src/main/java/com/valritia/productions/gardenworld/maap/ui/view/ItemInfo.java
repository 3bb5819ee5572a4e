/*
 * Plain holder pairing an item's data object with an ImageView, both public fields.
 */
package com.valritia.productions.gardenworld.maap.ui.view;

import android.widget.ImageView;

public class ItemInfo {
    public Object obj;
    public ImageView dragImgView;
}
