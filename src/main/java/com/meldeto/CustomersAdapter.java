/*
 * Binds a list of PTCustomer records into RecyclerView rows inflated from a caller-chosen layout,
 * in one of two modes picked by modeid. With "customers" a row shows name, email and last-seen
 * text; any other value shows the name with an unread count, the last message and its time. Every
 * row view is optional, so one adapter serves layouts that lack some of them. The holder wires
 * taps and long presses to the caller's listeners, a switch that writes its state back into the
 * shared list, and a popup menu that places a call or opens the chat fragment.
 */
package com.meldeto;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.biz.dataManagement.PTCustomer;
import com.paptap.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import user.userData;

@SuppressLint({"ParserError", "ParserError"})
public class CustomersAdapter extends RecyclerView.Adapter<CustomersAdapter.MyHolder>  {

    private Activity activity;
    // Layout inflated for every row; it decides which of the holder's views exist.
    private int layoutID;
    public myImageLoader imageLoader;
    // Holds the caller's list reference, so switch changes made in rows are visible to the caller.
    private ArrayList<PTCustomer> levelsList = new ArrayList<PTCustomer>();
    public boolean activitySwitchFlag = false;
    // Compared with "customers" on every bind to choose the row mode, so it must not be null.
    private String modeid;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    public boolean isScrolling;




    public interface OnItemClickListener {
        void onItemClick(PTCustomer item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTCustomer item);
    }



    public CustomersAdapter(Activity pActivity,ArrayList<PTCustomer> pLevelsList,int playoutID,String modid, OnItemClickListener listener, OnItemLongClickListener longListener)  {
        this.activity= pActivity;
        this.levelsList=pLevelsList;
        this.layoutID=playoutID;
        this.modeid=modid;
        this.listener=listener;
        this.longListener=longListener;

        imageLoader = new myImageLoader(activity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        View view = inflater.inflate(layoutID, parent, false);
        MyHolder viewHolder = new MyHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder,  int position) {
        PTCustomer currentItem = levelsList.get(position);
        // The position is passed on so the switch can find its list entry later through its tag.
        holder.bindList(currentItem, listener, longListener, position);
    }

    @Override
    public int getItemCount() {
        return levelsList.size();
    }

    // Looks up the row's views once per inflated layout; an id the layout lacks gives null, and
    // bindList skips those views.
    class MyHolder extends RecyclerView.ViewHolder {
        public RelativeLayout frameButton;

        TextView txtName;
        public int pos;
        TextView txtEmail;
        TextView txtLastSeen;
        SwitchCompat isActive;
        ImageView textViewOptions;
        TextView txtTime;
        ImageView icon;

        MyHolder(View itemView) {
            super(itemView);
            frameButton = (RelativeLayout) itemView.findViewById(R.id.frameButton);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtEmail = (TextView) itemView.findViewById(R.id.txtEmail);
            txtLastSeen = (TextView) itemView.findViewById(R.id.txtLastSeen);
            textViewOptions = (ImageView) itemView.findViewById(R.id.textViewOptions);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);
            icon = (ImageView) itemView.findViewById(R.id.imgButton);
            isActive = (SwitchCompat) itemView.findViewById(R.id.isActive);

        }

        /**
         * Sets every present view on each bind, clearing text when a value is missing, because
         * holders are reused and would otherwise keep an earlier customer's data.
         */
        void bindList(final PTCustomer item, final OnItemClickListener listener, final CustomersAdapter.OnItemLongClickListener longListener, int position) {

            if (modeid.equals("customers")) {

                //first_name
                if (txtName != null) {
                    String elementHeader = item.getCust_first_name().trim();
                    // The regex matches a backslash followed by a quote, so O\'Neil becomes
                    // O'Neil; the next line does the same for double quotes.
                    elementHeader=elementHeader.replaceAll("\\\\'","'");
                    elementHeader=elementHeader.replaceAll("\\\\\"","\"");
                    txtName.setText(elementHeader);
                }

                //email
                if (txtEmail != null) {
                    if (!appHelpers.isNullOrEmpty(item.getCust_email())) {
                        String elementDescription = item.getCust_email().trim();
                        elementDescription=elementDescription.replaceAll("\\\\'","'");
                        elementDescription=elementDescription.replaceAll("\\\\\"","\"");
                        // Prefixes the localized email label; a missing or empty email clears the
                        // field.
                        txtEmail.setText(String.format("%s %s", activity.getResources().getString(R.string.forms_email), elementDescription));
                    } else {
                        txtEmail.setText("");
                    }
                }

                //last seen
                if (txtLastSeen != null) {
                    if (!appHelpers.isNullOrEmpty(item.getCust_last_seen())) {
                        String elementDescription = item.getCust_last_seen().trim();
                        txtLastSeen.setText(String.format("%s %s", activity.getResources().getString(R.string.last_seen), elementDescription));
                    } else {
                        txtLastSeen.setText("");
                    }
                }


            } else {

                    if (txtName != null) {
                        String addNewMess = "";
                        String count_mess = item.getNew_messages().trim();
                        // "0" means no unread messages. Otherwise the name is bolded and gets a
                        // suffix such as " (3)". A reused row starts plain.
                        txtName.setTypeface(null, Typeface.NORMAL);
                        if (!count_mess.equals("0")) {
                            addNewMess = String.format(" (%s)", count_mess);
                            txtName.setTypeface(null, Typeface.BOLD);
                        }
                        String elementHeader = item.getCust_first_name().trim();
                        elementHeader = elementHeader.replaceAll("\\\\'", "'");
                        elementHeader = elementHeader.replaceAll("\\\\\"", "\"");
                        txtName.setText(String.format("%s%s", elementHeader, addNewMess));

                    }

                if (txtLastSeen != null) {
                    if (!appHelpers.isNullOrEmpty(item.getLast_message_date())) {
                        String elementDescription = item.getLast_message_date().trim();

                        // stored in UTC; show time for today, otherwise the date
                        java.util.Date mDate = new Date();
                        // The stored text is parsed as UTC so the Date holds the right instant;
                        // the output formats below use the device's default time zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        try {
                            // On a parse error mDate keeps the current time from new Date() above,
                            // which then counts as today.
                            mDate = sdf.parse(elementDescription);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        java.text.DateFormat df;
                        java.text.DateFormat tf;
                        // Country "1" selects month-first dates and a 12-hour clock with AM/PM;
                        // any other value uses day-first dates and a 24-hour clock.
                        if (userData.country.equals("1")) {
                            df = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                            tf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                        } else {
                            df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                            tf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                        }
                        // A message from today shows only its time, such as 14:05 or 02:05 PM; an
                        // older one shows only its date.
                        boolean isToday = DateUtils.isToday(mDate.getTime());
                            if (isToday) {
                                txtLastSeen.setText(String.format("%s", tf.format(mDate)));
                            } else {
                                txtLastSeen.setText(String.format("%s", df.format(mDate)));
                            }

                    }  else if (!appHelpers.isNullOrEmpty(item.getCust_last_seen())) {
                        // Without a message date, falls back to the labelled last-seen text, as in
                        // customers mode.
                        String elementDescription = item.getCust_last_seen().trim();
                        txtLastSeen.setText(String.format("%s %s", activity.getResources().getString(R.string.last_seen), elementDescription));
                    } else {
                        txtLastSeen.setText("");
                    }
                }

                if (txtEmail != null) {
                    // Prefers the last message, then the labelled email, else clears the field, so
                    // a customer without messages still shows contact details.
                    if (!appHelpers.isNullOrEmpty(item.getLast_message_text())) {
                        String elementDescription = item.getLast_message_text().trim();
                        elementDescription=elementDescription.replaceAll("\\\\'","'");
                        elementDescription=elementDescription.replaceAll("\\\\\"","\"");

                        txtEmail.setText(elementDescription);
                    } else if (!appHelpers.isNullOrEmpty(item.getCust_email())) {
                        txtEmail.setText(String.format("%s %s", activity.getResources().getString(R.string.forms_email), item.getCust_email()));
                    } else {
                        txtEmail.setText("");
                    }
                }
            }

            if (isActive != null) {
                if (item.isGroup_connected()) {
                    isActive.setChecked(true);
                } else {
                    isActive.setChecked(false);
                }

                // The tag carries the bound position; the listener reads it back at click time to
                // find the list entry.
                isActive.setTag(position);
                // A click listener rather than a checked-change listener, so the setChecked calls
                // above do not write into the list during binding; only a user tap does.
                isActive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int edit_pos = (int) v.getTag();
                        // Updates both the list entry at the tagged position and the customer
                        // captured at bind time.
                        levelsList.get(edit_pos).setGroup_connected(((SwitchCompat) v).isChecked());
                        item.setGroup_connected(((SwitchCompat) v).isChecked());
                    }
                });
            }


            if (icon != null) {
                try {
                    // The avatar comes from paptapUrl/cust_pic/<biz id>/<picture>, is cached under
                    // customers/<biz id> at 30 by 30 with the avatar drawable as placeholder; any
                    // exception is only printed.
                    imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/cust_pic/%s/%s", appHelpers.getSession("paptapUrl", activity), item.getBiz_id(),item.getCust_pic().trim()), item.getCust_pic().trim()), activity, icon, String.format("customers/%s",item.getBiz_id()), 30, 30,R.drawable.avatar);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Listeners are set again on each bind so they capture the current customer, not one
            // from the row's earlier use.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onItemClick(item);

                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {



                    longListener.onItemLongClick(item);

                    // Returning false leaves the long press unconsumed, so the view also delivers
                    // the normal click to the listener above when the finger lifts.
                    return false;
                }
            });

            if (textViewOptions != null) {
                textViewOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Anchored to the options icon and aligned to its right or end edge.
                        PopupMenu popup = new PopupMenu(activity, textViewOptions, Gravity.RIGHT | Gravity.END);
                        popup.inflate(R.menu.customer_actions);
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem mItem) {
                                switch (mItem.getItemId()) {
                                    case R.id.menuCall:
                                        // Calling needs both a phone number and the granted
                                        // CALL_PHONE permission; lacking either shows a snackbar
                                        // on the tapped icon instead.
                                        if (!appHelpers.isNullOrEmpty(item.getCust_phone1())) {
                                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                                // ACTION_CALL dials at once with the tel: URI,
                                                // unlike ACTION_DIAL, which only opens the dialer.
                                                callIntent.setData(Uri.parse(String.format("tel:%s", item.getCust_phone1())));
                                                activity.startActivity(callIntent);
                                            } else {
                                                appHelpers.showSnackBar(view, activity.getResources().getString(R.string.no_permission));
                                            }
                                        } else {
                                            appHelpers.showSnackBar(view, activity.getResources().getString(R.string.missing_phone_number));
                                        }
                                        break;
                                    case R.id.menuChat:
                                        Bundle bundle = new Bundle();
                                        // The whole customer goes to the chat fragment as a
                                        // Serializable under "customer_data"; the cast below
                                        // requires the hosting activity to be a MyApp.
                                        bundle.putSerializable("customer_data", item);
                                        ((MyApp) activity).openFragment("ChatFragment", true, bundle);
                                        break;

                                    default:
                                        break;
                                }

                                // Returning false reports the item as unhandled; the chosen action
                                // has already run.
                                return false;

                            }
                        });
                        // Shows the popup's own menu through MenuPopupHelper with item icons
                        // forced visible, at the same anchor and gravity.
                        MenuPopupHelper menuHelper = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), textViewOptions);
                        menuHelper.setForceShowIcon(true);
                        menuHelper.setGravity(Gravity.RIGHT | Gravity.END);
                        menuHelper.show();
                    }
                });
            }

        }
    }
}
