package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTMeetingObject;
import com.paptap.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * EventsAdapter
 */
@SuppressLint( "ParserError" )
public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.MyHolder>
{
	
    ArrayList<PTMeetingObject> levelsList = new ArrayList<>();
    private LayoutInflater inflater = null;
    public boolean activitySwitchFlag = false;
    
    public myImageLoader imageLoader;
    public boolean isScrolling;
	private Activity activity;
	private int layoutID;
	private final OnItemClickListener listener;
	private final OnItemLongClickListener longListener;
	/**
	 * One field shared by every holder, and it is overwritten on each bind.
	 */
	String elementHeader;
	
	public EventsAdapter( Activity pActivity, ArrayList<PTMeetingObject> pLevelsList, int pLayoutID, OnItemClickListener listener, OnItemLongClickListener longListener )
	{ 
		//This is our class constructor - this will be called when we initialize this class
		
		//We set our private class members with the given values
		activity = pActivity;
		// Stored by reference, so the caller must notify this adapter after changing pLevelsList.
		levelsList = pLevelsList;
		layoutID = pLayoutID;
		this.listener = listener;
		this.longListener = longListener;
		
		//The LayoutInflater is responsible for taking the content from layout.xml and inflating it into actual views.
		inflater = ( LayoutInflater )activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE ); 
		
		//We initialize our images loader for future using
		imageLoader = new myImageLoader( activity );
	}
	
	/**
	 * This method is required for all derived classes of RecyclerView.Adapter
	 */
	@Override
	public MyHolder onCreateViewHolder( ViewGroup parent, int viewType )
	{
		//Here we'll create an instance of our class Holder, and here we need to create an item view!
		LayoutInflater inflater = LayoutInflater.from( activity );
		View convertView = inflater.inflate( layoutID, parent, false );
		return new MyHolder( convertView );
	}
	
	/**
	 * This method is required for all derived classes of RecyclerView.Adapter
	 */
	@Override
	public void onBindViewHolder( MyHolder holder, final int position )
	{
		// position must be below levelsList.size().
		PTMeetingObject currentItem = levelsList.get( position );
		holder.bindList( currentItem, listener, longListener );
	}

	/*
	 * The getItemCount() method determine how many items will be there
	 * @see android.support.v7.widget.RecyclerView.Adapter#getItemCount()
	 */
	@Override
	public int getItemCount()
	{
		//This is very basic- we are returning the length of our array list
		return levelsList.size();
	}

    /**
     * EventsAdapter - MyHolder
     */
    class MyHolder extends RecyclerView.ViewHolder 
    {
    	public TextView txtDateFrom,txtEventName,txtWith,txtWithContent,txtFrom,txtAddress,txtAddressContent, txtDateTo;
    	public ImageView employeePic;
    	public LinearLayout employeBorder;
    	public CardView card_view;
    	
    	/**
    	 * MyHolder Constructor
    	 * @param itemView
    	 */
    	MyHolder( View itemView ) 
   	 	{ 
    		super( itemView );
    		
    		//Here we initialize our elements within the view that we holds
    		txtDateFrom = (TextView) itemView.findViewById( R.id.txtDateFrom );
    		txtEventName= (TextView) itemView.findViewById( R.id.txtEventName );
    		txtWith = (TextView) itemView.findViewById( R.id.txtWith );
    		txtWithContent = (TextView) itemView.findViewById( R.id.txtWithContent );
    		txtFrom =(TextView) itemView.findViewById( R.id.txtFrom );
    		txtAddress = (TextView) itemView.findViewById( R.id.txtAddress );
    		txtAddressContent = (TextView) itemView.findViewById( R.id.txtAddressContent );
    		txtDateTo = (TextView) itemView.findViewById( R.id.txtDateTo );
    		employeePic = (ImageView) itemView.findViewById( R.id.employeePic );
    		employeBorder = (LinearLayout) itemView.findViewById( R.id.employeBorder );
    		card_view = (CardView) itemView.findViewById( R.id.card_view );
   	 	}
    	
    	/**
    	 * Every colour comes from the business theme. Color.parseColor throws
    	 * IllegalArgumentException if a theme colour string cannot be parsed.
    	 */
    	void bindList( final PTMeetingObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener )
    	{
        	//Here we set the text of each element and color it according to the business/app main color
    		String txtWithString = activity.getResources().getString( R.string.menu_label_209 );
    		txtWith.setText( String.format( "%s:", txtWithString ));
    		txtWith.setTextColor( appHelpers.transColor( BizInfo.BizProperty.themeObject.getBiz_theme_color2() ) );
    		String txtWithContentString = item.getEmployeName().trim();
    		txtWithContent.setText( txtWithContentString );
    		txtWithContent.setTextColor( Color.parseColor( BizInfo.BizProperty.themeObject.getBiz_theme_color2() ) );
    		
    		String txtFromString = activity.getResources().getString( R.string.menu_label_210 );
    		txtFrom.setText( String.format( "%s:", txtFromString ));
    		txtFrom.setTextColor( appHelpers.transColor( BizInfo.BizProperty.themeObject.getBiz_theme_color2() ) );
    		// Long.valueOf throws NumberFormatException if a timestamp is not a plain number.
    		String dDate = appHelpers.getDateFromTimestamp( Long.valueOf( item.getStartTimeStamp() ) );
    		String dTime = appHelpers.getTimeFromTimestamp( Long.valueOf( item.getStartTimeStamp() ) );
    		String dDateEnd = appHelpers.getDateFromTimestamp( Long.valueOf( item.getEndTimeStamp() ) );
    		String dTimeEnd = appHelpers.getTimeFromTimestamp( Long.valueOf( item.getEndTimeStamp() ) );
    		// On the same day the first line reads "<date>, 10:00 - 11:00" and the end line is
    		// hidden. Otherwise it reads "<date>, 10:00 -" and the end line shows the end date and
    		// time.
    		if( dDate.equals( dDateEnd) )
    		{
    			dTime = String.format( "%s - %s", dTime, dTimeEnd ); 
    			// Visibility is set in both branches because recycled holders keep their last
    			// state.
    			txtDateTo.setVisibility( View.GONE );
    		}
    		else
    		{
    			dTime = String.format( "%s -", dTime );
    			txtDateTo.setVisibility( View.VISIBLE );
    		}
    		txtDateFrom.setText( String.format( "%s, %s", dDate, dTime ));
    		txtDateFrom.setTextColor( Color.parseColor( BizInfo.BizProperty.themeObject.getBiz_theme_color2() ) );
    		
    		// The end line is filled in even when it is hidden.
    		txtDateTo.setText( String.format( "%s, %s", dDateEnd, dTimeEnd ));
    		txtDateTo.setTextColor( Color.parseColor( BizInfo.BizProperty.themeObject.getBiz_theme_color2() ) );
    		
    		String txtAddressString = activity.getResources().getString( R.string.menu_label_86 );
    		txtAddress.setText( String.format( "%s:", txtAddressString ) );
    		txtAddress.setTextColor( appHelpers.transColor( BizInfo.BizProperty.themeObject.getBiz_theme_color2() ) );
    		// Every row shows the business address, not an address from the meeting.
    		txtAddressContent.setText( BizInfo.BizProperty.get_biz_full_address() );
    		txtAddressContent.setTextColor( Color.parseColor( BizInfo.BizProperty.themeObject.getBiz_theme_color2() ) );
    		
    		card_view.setBackgroundColor( Color.parseColor( BizInfo.BizProperty.themeObject.getBiz_theme_color4() ) );
    		
    		elementHeader = item.getMeetingTypeName().trim();
    		// Turns backslash-escaped quotes back into plain ones, e.g. Don\'t becomes Don't.
    		elementHeader = elementHeader.replaceAll( "\\\\'", "'" ).replaceAll( "\\\\\"", "\"" );
    		txtEventName.setText( elementHeader );
    		txtEventName.setTextColor( Color.parseColor( BizInfo.BizProperty.themeObject.getBiz_theme_color2() ) );
    		
    		//We load the employee's image into the 'employeePic' ImageView.
    		try
    		{
    			// Cached per business under "bizImages/<biz id>" at 100x100, with
    			// R.drawable.avatar as the fallback.
    			imageLoader.DisplayImage( item.getEmployePic(), activity, employeePic, String.format( "bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id() ), 100, 100, R.drawable.avatar );
    		}
    		catch( Exception e )
    		{
    			// Log.e throws NullPointerException on a null message, so exceptions without a
    			// message are dropped.
    			if( e.getMessage() != null )
    				Log.e( "error", e.getMessage() );
    		}
    		
    		//We color the employee border to match the business main color.
			Drawable drawable = employeBorder.getBackground();
			// SRC_IN keeps the border shape and replaces its colour with the theme colour.
			drawable.setColorFilter( appHelpers.transColor( BizInfo.BizProperty.themeObject.getBiz_theme_color2() ), PorterDuff.Mode.SRC_IN );
    		
    		itemView.setOnClickListener( new View.OnClickListener()
    		{
    			@Override
    			public void onClick( View v )
    			{
    				listener.onItemClick( item );
    			}
    		} );
    		
    		itemView.setOnLongClickListener( new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick( View v )
				{
					longListener.onItemLongClick( item );
					// Returning false leaves the long press unconsumed.
					return false;
				}
			} );
    	}
    }
    
    /*
     * Here we define our OnItemClickListener in order to deliver the feature of pick up an element from the list
     */
    public interface OnItemClickListener 
    {
        void onItemClick( PTMeetingObject item );
    }
    
    /*
     * Here we define our OnItemLongClickListener in order to deliver the feature of pick up an element from the list
     */
    public interface OnItemLongClickListener 
    {
        void onItemLongClick( PTMeetingObject item );
    }
}
