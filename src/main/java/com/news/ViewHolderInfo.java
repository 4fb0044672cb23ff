package com.news;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the child views of a feed_layout_info row, so findViewById runs once per inflated row.
 */
class ViewHolderInfo {
ImageView likeIcon;
ImageView shareIcon;
TextView feedHeader;
TextView feedBody;
TextView feedlikes;
}
