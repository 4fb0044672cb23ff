/*
 * Feeds a RecyclerView of news posts from a list of string maps, where a null entry stands for a
 * loading row with a spinner. A scroll listener set up in the constructor compares the last
 * visible row with the item count and calls the load-more callback when the end is near. It then
 * sets isLoading, and nothing in this class clears it, so no further load-more call happens until
 * isLoading is set back to false. Each item row shows the unescaped headline and body, a relative
 * age, a theme-coloured label, the body image or a placeholder, and a share button. Taps and long
 * presses pass the item's map to the supplied listeners.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.paptap.R;
import com.squareup.picasso.Picasso;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

@SuppressLint({"ParserError", "ParserError"})
public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private OnLoadMoreListener loadMoreListener;
	private Activity activity;
    // The constructor replaces this empty list with the caller's list object, so entries the
    // caller adds or removes show up after a notify call.
    private LinkedList<HashMap<String,String>> newsList = new LinkedList<HashMap<String,String>>();
    private String themeName;

    public boolean isScrolling, activitySwitchFlag = false;
    public boolean isLoading;
    private RecyclerView mRecyclerView;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    // Number of rows from the end at which loading starts: with 20 items, the last visible
    // position 18 gives 20 <= 18 + 2, so the callback fires.
    private int visibleThreshold = 2;
    // Both are refreshed on every scroll event before the threshold test.
    private int lastVisibleItem, totalItemCount;
    // Taken from the RecyclerView on the first scroll event, since the layout manager may not be
    // set yet when the constructor runs.
    private LinearLayoutManager linearLayoutManager;

    // getItemViewType picks LOADING for a null list entry and ITEM otherwise, and
    // onCreateViewHolder inflates the layout to match.
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    public myImageLoader imageLoader;

    public interface OnItemClickListener {
        void onItemClick(HashMap<String,String> item);
    }
    public interface OnItemLongClickListener {
        void onItemLongClick(HashMap<String,String> item);
    }


    // Interface for load more event
    public interface OnLoadMoreListener {
        void onLoadMore();
    }


    public NewsAdapter(Activity pActivity, LinkedList<HashMap<String,String>> pNewsList,RecyclerView pRecycleView,
                       OnItemClickListener listener,OnItemLongClickListener longListener,OnLoadMoreListener pLoadMoreListener) {
        this.activity = pActivity;
        this.newsList = pNewsList;
        this.imageLoader =  new myImageLoader(this.activity);
        this.themeName =  BizInfo.BizProperty.themeObject.getBiz_theme_name();
        this.listener = listener;
        this.longListener = longListener;
        this.loadMoreListener = pLoadMoreListener;
        mRecyclerView = pRecycleView;

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The first scroll event only caches the layout manager and tests nothing; the
                // cast requires the RecyclerView to use a LinearLayoutManager.
                if (linearLayoutManager != null) {
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, which blocks any further
                        // trigger.
                        isLoading = true;
                    }
                }
                else {
                    linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                }
            }
        });

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_ITEM) {
            View convertView = LayoutInflater.from(activity).inflate(R.layout.layout_news, parent, false);
            holder = new MyHolder(convertView);
        }
        else{
            View v = LayoutInflater.from(activity).inflate(R.layout.layout_loading_item, parent, false);
            holder = new LoadingViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class, not the view type, decides how the row is bound, so item rows always
        // read their map from newsList.
        if (holder instanceof MyHolder) {

            HashMap<String,String> currentItem = newsList.get(position);
            ((MyHolder) holder).bindList(currentItem,listener,longListener);

        }
        else if(holder instanceof LoadingViewHolder){
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // A loading row has no data; its progress bar only spins.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }

    }

    @Override
    public long getItemId(int pos) {
        // The id is the row's position, so it follows the slot and not a particular news item.
        return pos;
    }
    @Override
    public int getItemCount(){

        return newsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return newsList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }



    private class MyHolder extends RecyclerView.ViewHolder {

        TextView   newsTitle,theNews,newsTime,moreTitle;
        ImageView shareImage,newsImage;


            MyHolder(View itemView) {
            super(itemView);

            // Find the views for each item
            newsTitle = (TextView) itemView.findViewById(R.id.newsTitle) ;
            theNews = (TextView) itemView.findViewById(R.id.theNews) ;
            newsTime = (TextView) itemView.findViewById(R.id.newsTime) ;
            moreTitle = (TextView) itemView.findViewById(R.id.moreTitle) ;

            newsImage = (ImageView) itemView.findViewById(R.id.newsImage);
            shareImage = (ImageView) itemView.findViewById(R.id.shareImage);

        }

        /**
         * Each item map must hold "headLine", "news", "postTime_date" and "bodyImage", because
         * trim is called on each of these values.
         */
        void bindList(final HashMap<String,String> item,
                      final OnItemClickListener listener,final OnItemLongClickListener longListener){


            // unescape quotes in the title and the body
            String headline = String.format("%s", item.get("headLine").trim()
                    .replaceAll("\\\\'", "'")
                    .replaceAll("\\\\\"", "\""));
            // The regexes turn a backslash-quote pair into a bare quote, so It\'s becomes It's,
            // and \"Hi\" becomes "Hi".
            String thenews = String.format("%s", item.get("news").trim()
                    .replaceAll("\\\\'", "'")
                    .replaceAll("\\\\\"", "\""));

            newsTitle.setText(headline);
            newsTitle.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            theNews.setText(thenews);
            theNews.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            // Stays empty when the computed age is zero or negative, so the time line is blank for
            // very new or future posts.
            String dtData ="";
            String elementDescription = item.get("postTime_date").trim();
            Calendar today= Calendar.getInstance();
            Calendar thatDay = Calendar.getInstance();
            // Defaults to the current time, so an unparsable post time gives an age of about zero
            // and an empty time text.
            Date mDate = thatDay.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            // try to parse the string
            try {
                mDate = sdf.parse(elementDescription);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            thatDay.setTime(mDate);

            // The converted current time minus the post time, in milliseconds, divided down to
            // minutes.
            long mins = Math.round((appHelpers.converLocalTimeToUtcTime(today.getTimeInMillis())-thatDay.getTimeInMillis())/1000/60);
            if(mins>0){
                // The plural "s" is added only for counts above 1, giving "1 minute" but "5
                // minutes".
                String multyTime = mins>1?"s":"";

                dtData=String.format("%s minute%s",mins,multyTime);
                // Each unit step uses long division: 150 minutes gives 2 hours, and 3000 minutes
                // gives 50 hours and then 2 days.
                if(mins>=60){
                    mins=Math.round(mins/60);
                    multyTime = mins>1?"s":"";
                    dtData=String.format("%s hour%s",mins,multyTime);
                    if(mins>=24){
                        mins=Math.round(mins/24);
                        multyTime = mins>1?"s":"";
                        dtData=String.format("%s day%s",mins,multyTime);
                    }
                }

                // The unit text is wrapped only when the age is positive, giving for example "2
                // hours ago".
                dtData=String.format("%s ago",dtData);

            }

            newsTime.setText(dtData);
            newsTime.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            moreTitle.setText(activity.getResources().getString(R.string.menu_label_325) );
            moreTitle.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));




            // display the image
            if(!item.get("bodyImage").trim().equals("transparent.png")
                    &&!item.get("bodyImage").trim().isEmpty()){
                // The image path is joined to the "paptapUrl" session value under /bizImages/;
                // "transparent.png" and empty names skip loading.
                String imgUrl = String.format("%s/bizImages/%s", appHelpers.getSession("paptapUrl", activity),item.get("bodyImage").trim());


                Picasso.with(activity)
                        .load(appHelpers.returnImageURL(imgUrl,item.get("bodyImage").trim()))
                        .into(newsImage);


            }else{
                // Holders are recycled, so the placeholder also clears an image left from an
                // earlier row.
                newsImage.setImageResource(R.drawable.gallery_placeholder);
            }


            // display the share button
            imageLoader.DisplaySVG(String.format("%s/templates/%s/share.svg", appHelpers.getSession("themeUrl", activity),themeName), "share.svg", shareImage,
                    String.format("theme/%s",themeName), BizInfo.BizProperty.themeObject.getBiz_theme_color3(),27,27);
            // The item is kept in the tag, so the share click reads the map last bound to this
            // view.
            shareImage.setTag(item);
            shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HashMap<String,String> data = (HashMap<String,String>) v.getTag();

                    String headline = String.format("%s", data.get("headLine").trim()
                            .replaceAll("\\\\'", "'")
                            .replaceAll("\\\\\"", "\""));
                    String imageSrc = data.get("bodyImage").trim();
                    // "transparent.png" counts as no image, so the share text is then the headline
                    // followed by a space.
                    imageSrc = imageSrc.equals("transparent.png")?"":imageSrc;

                    appHelpers.onShareClick(activity,headline,String.format("%s %s", headline,imageSrc)
                            ,headline,imageSrc);
                }
            });


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The listeners passed to the constructor must be non-null, since they are
                    // called without a check.
                    listener.onItemClick(item);
                }
            });


            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    longListener.onItemLongClick(item);

                    // Returning true consumes the long press, so the ordinary click listener does
                    // not also run when the finger lifts.
                    return true;
                }
            });


        }
    }



    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);

        }
    }
}
