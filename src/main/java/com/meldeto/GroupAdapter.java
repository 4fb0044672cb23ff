package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.biz.dataManagement.CustomerGroup;
import com.models.groupsManager;
import com.paptap.R;

import java.util.ArrayList;

/**
 * GroupAdapter
 */
@SuppressLint( "ParserError" )
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.MyHolder> implements groupsManager.OnTaskComplete
{
	
    private ArrayList<CustomerGroup> groupsList = new ArrayList<>();
    public boolean activitySwitchFlag = false;
    /**
     * Request code that getResponse matches to know a delete has finished.
     */
    private static final int DELETE_GROUP = 2;
    /**
     * Only the most recently confirmed deletion is remembered; a second confirmation before the
     * response overwrites it.
     */
    private int lastPosition;
    private CustomerGroup lastItem;
    
    public boolean isScrolling;
	private Activity activity;
	private int layoutID;
	private final OnItemClickListener listener;
	
	public GroupAdapter( Activity pActivity, ArrayList<CustomerGroup> pLevelsList, int pLayoutID, OnItemClickListener listener )
	{ 
		//This is our class constructor - this will be called when we initialize this class
		
		//We set our private class members with the given values
		activity = pActivity;
		groupsList = pLevelsList;
		layoutID = pLayoutID;
		this.listener = listener;
	}
	
	/*
	 * getResponse
	 */
	@Override
	public void getResponse( int requestCode, Object ob )
	{
		// Other request codes are ignored. The cast requires the activity to be a MyApp.
		if( requestCode == DELETE_GROUP )
		{
			( ( MyApp )activity ).closePB();
			// Removes by the position captured at bind time, not by looking up lastItem.
			groupsList.remove( lastPosition );
			// A full refresh rebinds every row, so click handlers stop holding positions from
			// before the removal.
			notifyDataSetChanged();
			// A position of -1 tells the listener the item was deleted.
			listener.onItemClick( lastItem, -1 );
		}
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
		CustomerGroup currentItem = groupsList.get( position );
		holder.bindList( currentItem, listener, position );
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
     * GroupAdapter - MyHolder
     */
    class MyHolder extends RecyclerView.ViewHolder 
    {
    	
    	TextView groupName, groupDescription;
    	ImageView textViewOptions;
		public int pos;
    	
    	/*
    	 * Holder constructor
    	 */
    	MyHolder( View itemView ) 
   	 	{ 
    		super( itemView );
    		groupName = ( TextView ) itemView.findViewById( R.id.groupName );
    		groupDescription = ( TextView ) itemView.findViewById( R.id.groupDescription );
    		textViewOptions = ( ImageView ) itemView.findViewById( R.id.textViewOptions );
   	 	}
    	
    	/*
    	 * bindList
    	 */
    	void bindList( final CustomerGroup item, final OnItemClickListener listener, final int position )
    	{
    		String elementName = item.getName().trim();
    		// Turns backslash-escaped quotes back into plain ones.
    		elementName = elementName.replaceAll( "\\\\'", "'" ).replaceAll( "\\\\\"", "\"" );
    		groupName.setText( elementName );
    		
    		String elementDescription = item.getDescription().trim();
    		elementDescription = elementDescription.replaceAll( "\\\\'", "'" ).replaceAll( "\\\\\"", "\"" );
    		groupDescription.setText( elementDescription );
    		
    		itemView.setOnClickListener( new View.OnClickListener()
    		{
    			@Override
    			public void onClick( View v )
    			{
    				// position is captured at bind time and is refreshed only when the row is
    				// bound again.
    				listener.onItemClick( item, position );
    			}
    		} );
    		
    		textViewOptions.setOnClickListener( new View.OnClickListener()
			{

				@Override
				public void onClick( View view )
				{
					PopupMenu popup = new PopupMenu( activity, textViewOptions, GravityCompat.END );
					//Inflating the Popup using xml file
					popup.inflate( R.menu.groups_actions );
					//registering popup with OnMenuItemClickListener

					popup.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener() 
					{			
						@Override
						public boolean onMenuItemClick( MenuItem mItem ) 
						{				
							Bundle bundle;
							switch( mItem.getItemId() ) 
							{
							case R.id.menuEdit:
								//code for edit group
								bundle = new Bundle();
								bundle.putString( "title", activity.getResources().getString( R.string.edit_group ) );
								// The group travels to the fragment serialized inside the bundle.
								bundle.putSerializable( "group_data", item );
								( ( MyApp )activity ).openFragment( "EditGroupFragment", true, bundle );
								break;
							case R.id.menuConnect:
								//code for connect customers to group
								bundle = new Bundle();
								bundle.putString( "title", activity.getResources().getString( R.string.connect_customers ) );
								bundle.putSerializable( "group_data", item );
								( ( MyApp )activity ).openFragment( "CustomersGroupFragment", true, bundle );
								break;
							case R.id.menuDelete:
								//code for delete group
								new AlertDialog.Builder( activity )
					    		.setTitle( activity.getResources().getString( R.string.delete_group ) )
					    		.setMessage( activity.getResources().getString( R.string.confirm_delete_group ) )
					    		.setIcon( android.R.drawable.ic_dialog_alert )
					    		.setPositiveButton( android.R.string.yes, new DialogInterface.OnClickListener() 
					    		{
					    			public void onClick( DialogInterface dialog, int whichButton )
					    			{
					    				// Saved before the request because getResponse receives
					    				// only the request code to go on.
					    				lastItem = item;
					    				lastPosition = position;
					    				// This adapter is the callback, so completion arrives in
					    				// getResponse.
					    				groupsManager gm = new groupsManager( activity, GroupAdapter.this );
					    				gm.deleteGroup( item.getId() );
					    			}
					    		} )
			    				.setNegativeButton( android.R.string.no, null )
			    				.show();
								break;
							default:
								break;
							}
							return false;
						}

					} );

					// The popup is shown through MenuPopupHelper so its icons are forced visible;
					// popup.show() is never called.
					MenuPopupHelper menuHelper = new MenuPopupHelper( activity, ( MenuBuilder )popup.getMenu(), textViewOptions );
					menuHelper.setForceShowIcon( true );
					menuHelper.setGravity( GravityCompat.END );
					menuHelper.show();
				}
			} );
    	}
    }
    
    /*
     * OnItemClickListener. This method is called when an item is clicked
     */
    public interface OnItemClickListener 
    {
        /**
         * pos is -1 when the item has just been deleted.
         */
        void onItemClick( CustomerGroup item, int pos );
    }

}
