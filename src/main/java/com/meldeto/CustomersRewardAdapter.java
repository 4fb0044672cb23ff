package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTLoyaltyObject;
import com.paptap.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * CustomersRewardAdapter
 */
@SuppressLint( "ParserError" )
public class CustomersRewardAdapter extends RecyclerView.Adapter<CustomersRewardAdapter.MyHolder>
{
	
    /**
     * Holds the caller's list itself, not a copy, so the caller must notify this adapter after
     * changing it.
     */
    private ArrayList<PTLoyaltyObject> groupsList = new ArrayList<>();
    public boolean activitySwitchFlag = false;
    
    public myImageLoader imageLoader;
    public boolean isScrolling;
	private Activity activity;
	private int layoutID;
	private final OnItemClickListener listener;
	private final OnItemLongClickListener longListener;
	
	public CustomersRewardAdapter( Activity pActivity, ArrayList<PTLoyaltyObject> pLevelsList, int pLayoutID, OnItemClickListener listener, OnItemLongClickListener longListener )
	{ 
		//This is our class constructor - this will be called when we initialize this class
		
		//We set our private class members with the given values
		activity = pActivity;
		// Stored by reference; adding to or removing from pLevelsList changes what this adapter
		// shows.
		groupsList = pLevelsList;
		layoutID = pLayoutID;
		this.listener = listener;
		this.longListener = longListener;
		
		//We initialize our images loader for future using
		imageLoader=new myImageLoader( activity );
	}
	
	/**
	 * This method is required for all derived classes of RecyclerView.Adapter
	 */
	@Override
	public MyHolder onCreateViewHolder( ViewGroup parent, int viewType )
	{
		//Here we'll create an instance of our class Holder, and here we need to create an item view!
		LayoutInflater inflater = LayoutInflater.from( activity );
		// attachToRoot is false because RecyclerView attaches the row itself; parent is passed
		// only so the row's layout params are resolved.
		View convertView = inflater.inflate( layoutID, parent, false );
		return new MyHolder( convertView );
	}
	
	/**
	 * This method is required for all derived classes of RecyclerView.Adapter
	 */
	@Override
	public void onBindViewHolder( MyHolder holder, final int position )
	{
		// position must be below groupsList.size(); RecyclerView only asks for positions below
		// getItemCount().
		PTLoyaltyObject currentItem = groupsList.get( position );
		holder.bindList( currentItem, listener, longListener, position );
	}

	/*
	 * The getItemCount() method determine how many items will be there
	 * @see android.support.v7.widget.RecyclerView.Adapter#getItemCount()
	 */
	@Override
	public int getItemCount()
	{
		//This is very basic- we are returning the length of our array list
		return groupsList.size();
	}

    /**
     * CustomersRewardAdapter - MyHolder
     */
    class MyHolder extends RecyclerView.ViewHolder 
    {
    	
		public RelativeLayout mainLayout;
    	private TextView cardHeader, rewardedText, rewardedLabel, cardClaimed;
    	private ImageView cardImage, presentImage;
    	private LinearLayout redeemLayout, redeemWrapper;
    	View masterView;
    	
    	/*
    	 * Holder constructor
    	 */
    	MyHolder( View itemView ) 
   	 	{ 
    		super( itemView );
    		cardHeader = (TextView) itemView.findViewById( R.id.cardHeader );
    		rewardedText = (TextView) itemView.findViewById( R.id.rewardedText );
    		rewardedLabel = (TextView) itemView.findViewById( R.id.rewardedLabel );
    		cardClaimed = (TextView) itemView.findViewById( R.id.cardClaimed );
    		cardImage = (ImageView) itemView.findViewById( R.id.cardImage );
    		presentImage = (ImageView) itemView.findViewById( R.id.presentImage );
    		mainLayout = (RelativeLayout) itemView.findViewById( R.id.mainLayout );
    		redeemWrapper = (LinearLayout) itemView.findViewById( R.id.redeemWrapper );
    		redeemLayout = (LinearLayout) itemView.findViewById( R.id.redeemLayout );
    		masterView = itemView;
   	 	}
    	
    	/*
    	 * bindList
    	 */
    	void bindList( final PTLoyaltyObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener, final int position )
    	{
    		// Only the first row gets a 50dp top gap. The else branch is needed because holders
    		// are recycled, and a holder that once showed row 0 would otherwise keep the gap.
    		if( position == 0 )
    			masterView.setPadding( 0, appHelpers.convertDpToPx( 50 ), 0, 0 );
    		else
    			masterView.setPadding( 0, 0, 0, 0 );
    		
    		// Benefit type must not be null. "loyalty" and "personal" only change rewardedText;
    		// any other type is shown as a punch card.
    		if( item.getBenefit_type().equals( "loyalty" ) )
    			rewardedText.setText( activity.getResources().getString( R.string.menu_label_430 ).replace( ":", "" ) );
    		else if( item.getBenefit_type().equals( "personal" ) )
				rewardedText.setText( activity.getResources().getString( R.string.personal_benefit ) );
			else
    		{
    			rewardedText.setText( "" );
    			// Shows stamps out of the stamp total, e.g. 3 of 10 gives "3/10 " followed by the
    			// label.
    			rewardedLabel.setText( String.format( "%s/%s %s", item.getStamps(), item.getStamp_number(), activity.getResources().getString( R.string.menu_label_386 ) ) );
    			cardClaimed.setText( activity.getResources().getString( R.string.punch ) );
    			presentImage.setImageDrawable( ContextCompat.getDrawable( activity, R.drawable.ic_punch ) );
    		}
			
			// Turns backslash-escaped quotes back into plain ones, e.g. It\'s becomes It's.
			cardHeader.setText( String.format( "%s", item.getHeader().trim().replaceAll( "\\\\'", "'" ).replaceAll( "\\\\\"", "\"" ) ) );
			cardHeader.setTextColor( ContextCompat.getColor( activity, R.color.adminBlack ) );
			
    		// The image URL is built from the "paptapUrl" session value plus "/bizImages/" and the
    		// trimmed image name.
    		String imgURL = appHelpers.returnImageURL( String.format( "%s/bizImages/%s", appHelpers.getSession( "paptapUrl", activity ), item.getImage().trim() ), String.format( "cup_%s", item.getImage().trim() ) );
    		// The cache name joins the card id and the last URL segment, e.g. card 7 with
    		// ".../abc.png" gives "card_7_abc.png". With no '/', lastIndexOf gives -1, so the
    		// whole URL is used.
    		final String fileName = String.format( "card_%s_%s", item.getCard_id(), imgURL.substring( imgURL.lastIndexOf( '/' ) + 1, imgURL.length() ) );
    		// The row's card, so a load that ends after the row was reused shows nothing.
    		cardImage.setTag( fileName );
    		
    		// The cache name includes the card id, so the same image on two cards gets two
    		// separate masked files in "bizImages/2".
    		if( ! imageLoader.fileExist( fileName, "bizImages/2" ) )
    		{
	    		//If the image is not exist as a file than we need to download/draw the image into a file and display it in the cardImage
	    		// No other card's image shows meanwhile.
	    		cardImage.setImageDrawable( null );
	    		Thread thread = new Thread( new Runnable() 
	    		{
	    			@Override
	    			public void run()
	    			{
    					// Loading the image may go over the network, so it runs off the UI thread
    					// and is scaled to 300x188.
    					final Bitmap original = imageLoader.getBitmapUrlOrFile( appHelpers.returnImageURL( String.format( "%s/bizImages/%s", appHelpers.getSession( "paptapUrl", activity ), item.getImage().trim() ), item.getImage().trim() ), "bizImages/2", 300, 188 );
    					
    					//Short pause before updating the UI
    					try
    					{
    						// An interrupted sleep is ignored and the UI update still runs.
    						Thread.sleep( 500 );
    					}
    					catch( Exception je )
    					{
    							
    					}
    					
    					// Views may only be changed on the UI thread.
    					activity.runOnUiThread( new Runnable()
	    				{
		    				@Override
		    				public void run()
		    				{
		    					// A failed load leaves the cleared image, and a load for a card the
		    					// holder no longer shows is dropped. draw gets the same folder and
		    					// fileName that the existence check uses.
		    					if( original != null && fileName.equals( cardImage.getTag() ) )
								{
									//Here we draw the bitmap into a new mask
									cardImage.setImageBitmap( appHelpers.draw( original, "bizImages/2", fileName, R.drawable.loyalty_mask_full, ContextCompat.getColor( activity, R.color.adminCardBack ), activity ) );
								}
		    				}
	    				} );
	    			}
	    		} );
	    		thread.start();
    		}
    		else
    		{
    			//Else, if the image exists as a file than we just need to decode the file into the cardImage, with a small check!
    	    	try
    	    	{
    	    		// A decode failure is swallowed and leaves the previous image in place.
    	    		cardImage.setImageBitmap( imageLoader.getBitmapFromFolder( fileName, "bizImages/2", 300, 188 ) );
    	    	}
    	    	catch( Exception e )
    	    	{
    	    		
    	    	}
    		}

			// Only the exact string "1" shows the redeemed layout; any other value hides it.
			if( item.getCustomer_card_redeemed().equals( "1" ) )
				redeemLayout.setVisibility( View.VISIBLE );
    		else
				redeemLayout.setVisibility( View.GONE );
			
			redeemWrapper.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					// Passes this row's redeem layout and bind-time position to the caller.
					listener.onItemClick( item, redeemLayout, position );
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
     * OnItemClickListener. This method is called when the redeem area of an item is clicked
     */
    public interface OnItemClickListener 
    {
        /**
         * Gets the item, its redeem layout and the position captured when the row was bound.
         */
        void onItemClick( PTLoyaltyObject item, LinearLayout redeemLayout, int pos );
    }
    
    /*
     * OnItemLongClickListener. This method is called when an item is long clicked
     */
    public interface OnItemLongClickListener
    {
        void onItemLongClick( PTLoyaltyObject item );
    }
}
