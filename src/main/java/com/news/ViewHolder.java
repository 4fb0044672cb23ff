/*
 * Caches a market feed row's views so a reused row skips the lookups.
 */
package com.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
ImageView iconView;
ImageView imageView;
ImageView whiteImage;
ImageView bizIconTreangle;
View seperetLine;
TextView feedHeader;
TextView feedTimeLeft;
TextView categoryName;
TextView feedlikes;
}
