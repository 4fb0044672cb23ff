/*
 * Shows the business's tab-bar actions as a tappable, animated list and runs the action the user
 * picks. onCreateView builds the label list from the map that BizInfo.BizProperty.get_tabbar
 * returns, passing an exclusion list that holds "3". It wraps an ArrayAdapter in a swing-in
 * animation adapter and routes clicks to menuClickDo. menuClickDo looks the tapped row up in the
 * same map and hands that entry's selector string to Utils.callByName. Row positions and map keys
 * must line up, since both use the index written as a string.
 */
package com.jaltaTix;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTNotificationObject;
import com.global.Utils;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.paptap.R;

import devTools.dbUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Actions_Fragment extends extendBaseFragment {

	private ArrayAdapter<String> adapter;
	private ArrayList<String> menuValues;
	
	
	/**
	 * Shared by menu building and click handling; both read it with keys "0" up to size-1, so the
	 * keys must run contiguously from "0".
	 */
	private HashMap<String, Object> tabbarNavigationList;

	private ListView MenulistView;
	ListView list;
	ArrayList<PTNotificationObject> responseLevel = new ArrayList<PTNotificationObject>();
	public boolean pagerpouse=false;
	private String usersInstallLabel = "";

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		super.onCreateView(inflater,container,savedInstanceState);

		mainLayout = inflater.inflate(R.layout.pack_menu, container, false);
		activity = (Activity) mainLayout.getContext();
		myInflater=inflater;
		db=new dbUtils(activity);

		fillBundele();
		this.setMainLabel(biz_mod_mod_name);
		((extendLayouts)getActivity()).closePB();
		MenulistView = (ListView) mainLayout.findViewById(R.id.pack_menu_list);


		pagerpouse=true;

		menuValues = new ArrayList<String>() {
			
			private static final long serialVersionUID = -1773393753338094625L;

			{
				ArrayList<String> exclude = new ArrayList<String>();
				exclude.add("3");
				tabbarNavigationList = BizInfo.BizProperty.get_tabbar(exclude,activity);
				int numberOfActions = tabbarNavigationList.size();
				for (int i = 0 ; i < numberOfActions ; i++){
					JSONObject oneActionJSN = (JSONObject) tabbarNavigationList.get(String.valueOf(i));
					try {
						// An entry without "fu_label" is skipped after printing the stack trace,
						// leaving the list shorter than the map, so later rows no longer match
						// their keys.
						this.add(oneActionJSN.getString("fu_label").trim());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		adapter = new ArrayAdapter<String>(this.activity,
				R.layout.pack_menu_item, android.R.id.text1, menuValues) {
		
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
		
				TextView tv = (TextView) view
						.findViewById(android.R.id.text1);
		
				// Colour is parsed from the theme for every row; a malformed colour string makes
				// Color.parseColor throw IllegalArgumentException.
				tv.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
		
				// Return the view
				return view;
		
			}

		};

		SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(
				adapter);

		// Assign the ListView to the AnimationAdapter
		animationAdapter.setAbsListView(MenulistView);
		// Sets the 80 ms row animation only when the adapter has a view animator.
		if (animationAdapter.getViewAnimator() != null)
			animationAdapter.getViewAnimator().setAnimationDurationMillis(80);

		MenulistView.setAdapter(animationAdapter);

		MenulistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
		
				menuClickDo(position);
		
			}
		});

		return mainLayout;

	}

	




	public void menuClickDo(int menuClickPosition) {
		// Uses the same string key as the menu build, so row 0 reads key "0".
		JSONObject oneActionJSN = (JSONObject) tabbarNavigationList.get(String.valueOf(menuClickPosition));
		Utils utils = new Utils(activity, this);
		try {
			// Any failure here, including a missing "fuselector" or a null entry, is caught,
			// printed and ignored, so the tap then does nothing.
			utils.callByName(oneActionJSN.getString("fuselector"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onResume() {


		showNested(false);
		super.onResume();
	}
}
