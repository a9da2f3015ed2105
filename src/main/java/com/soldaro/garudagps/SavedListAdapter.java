/*
 * Binds a list of saved Coordinates to recycled row views and wires each row's buttons. getView
 * fills the row's fields and shows or hides each section from the Boolean flags given to the
 * constructor. The buttons delete a row after a confirm dialog, open the point in a map app
 * through a geo URI, share or copy text built by GeneralFunctions.collectData, and toggle the
 * favorite state. The adapter keeps the caller's list by reference and removes entries from it on
 * delete and unfavorite, so the caller sees those changes. Each change is also written through
 * DBManager, and notifyDataSetChanged then redraws the list.
 */
package com.soldaro.garudagps;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Row state lives in listData; the adapter keeps no other per-row state, so any change to a row
 * must go through that list.
 */
public class SavedListAdapter extends BaseAdapter {
    /**
     * Same list object the caller passed in, never copied; getView and every listener index into
     * it by position.
     */
    private ArrayList<Coordinates> listData;

    private LayoutInflater layoutInflater;
    private Context activity_context;
    private GeneralFunctions f = new GeneralFunctions();
    /**
     * Static, so all adapters share one formatter; getView sets English symbols on it each time,
     * which keeps a period as the decimal separator whatever the device locale.
     */
    private static DecimalFormat df2 = new DecimalFormat("#.##");
    DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
    private Coordinates last_coor;
    /**
     * Filled anew for each row in getView just before being formatted, so they only hold the
     * values of the row bound most recently.
     */
    private Double speed, altitude, accuracy;
    /**
     * Boxed Booleans that are unboxed in if tests and in collectData calls, so each must be
     * non-null when rows are drawn or buttons pressed.
     */
    private Boolean pref_address, pref_desc, pref_utm, pref_dec, pref_dms, pref_alt, pref_speed, pref_acc, pref_lastupdate, pref_measureunit;
    /**
     * Share and copy read elements 0, 1 and 2, so the array needs at least three entries.
     */
    private Boolean[] pref_url;
    /**
     * One DBManager per adapter, used for deletes and favorite updates keyed by the row's id.
     */
    private DBManager db;

    /**
     * Stores the context, the list reference and every display flag; nothing is drawn until the
     * list view calls getView.
     */
    public SavedListAdapter(Context aContext, ArrayList<Coordinates> listData, Boolean pref_address, Boolean pref_desc, Boolean pref_dec, Boolean pref_dms, Boolean pref_utm, Boolean pref_alt, Boolean pref_speed, Boolean pref_acc, Boolean[] pref_url, Boolean pref_lastupdate, Boolean pref_measureunit) {
        this.listData = listData;
        activity_context = aContext;
        layoutInflater = LayoutInflater.from(aContext);
        this.pref_measureunit = pref_measureunit;
        this.pref_utm = pref_utm;
        this.pref_address = pref_address;
        this.pref_desc = pref_desc;
        this.pref_dec = pref_dec;
        this.pref_dms = pref_dms;
        this.pref_alt = pref_alt;
        this.pref_speed = pref_speed;
        this.pref_acc = pref_acc;
        this.pref_url = pref_url;
        this.pref_lastupdate = pref_lastupdate;
        // Created here once rather than per click; delete and favorite listeners share it.
        db = new DBManager(aContext);
    }

    @Override
    public int getCount() {
        // Rows shown always equal the current list size, so removals shrink the list after
        // notifyDataSetChanged.
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift down by one for every row after a removed one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflate and look up children only for a new view; the holder is stored as the view's tag
        // so recycled views skip the findViewById calls.
        if (convertView == null) {
            // Inflated with a null parent, so the root's layout params from the XML are not
            // applied against the list.
            convertView = layoutInflater.inflate(R.layout.saved_list_layout, null);
            holder = new ViewHolder();
            holder.name_info = (TextView) convertView.findViewById(R.id.name_info);
            holder.desc_info = (TextView) convertView.findViewById(R.id.desc_info);
            holder.address_info = (TextView) convertView.findViewById(R.id.address_info);
            holder.latitude_info_decimal = (TextView) convertView.findViewById(R.id.latitude_info_decimal);
            holder.longitude_info_decimal = (TextView) convertView.findViewById(R.id.longitude_info_decimal);
            holder.latitude_info_dms = (TextView) convertView.findViewById(R.id.latitude_info_dms);
            holder.longitude_info_dms = (TextView) convertView.findViewById(R.id.longitude_info_dms);
            holder.altitude_info = (TextView) convertView.findViewById(R.id.altitude_info);
            holder.speed_info = (TextView) convertView.findViewById(R.id.speed_info);
            holder.accuracy_info = (TextView) convertView.findViewById(R.id.accuracy_info);
            holder.lastupdate_info = (TextView) convertView.findViewById(R.id.lastupdate_info);
            holder.utm_northing_info = (TextView) convertView.findViewById(R.id.utm_northing_info);
            holder.utm_easting_info = (TextView) convertView.findViewById(R.id.utm_easting_info);
            holder.utm_zone_info = (TextView) convertView.findViewById(R.id.utm_zone_info);
            holder.delete_btn = (ImageButton) convertView.findViewById(R.id.delete_btn);
            holder.open_maps_btn = (ImageButton) convertView.findViewById(R.id.open_maps_btn);
            holder.share_btn = (ImageButton) convertView.findViewById(R.id.share_btn);
            holder.copy_btn = (ImageButton) convertView.findViewById(R.id.copy_btn);
            holder.favorite_btn = (ImageButton) convertView.findViewById(R.id.favorite_btn);
            holder.utm_layout = (LinearLayout) convertView.findViewById(R.id.utm_layout);
            holder.dec_dms_layout = (LinearLayout) convertView.findViewById(R.id.dec_dms_layout);
            holder.dec_layout = (LinearLayout) convertView.findViewById(R.id.dec_layout);
            holder.dms_layout = (LinearLayout) convertView.findViewById(R.id.dms_layout);
            holder.alt_layout = (LinearLayout) convertView.findViewById(R.id.alt_layout);
            holder.acc_layout = (LinearLayout) convertView.findViewById(R.id.acc_layout);
            holder.speed_layout = (LinearLayout) convertView.findViewById(R.id.speed_layout);
            convertView.setTag(holder);
        } else {
            // A recycled view still shows the row it last held, so every field below is
            // overwritten.
            holder = (ViewHolder) convertView.getTag();
        }
        // Text is set even for sections that are hidden below, so turning a flag on needs no extra
        // binding.
        holder.name_info.setText(listData.get(position).getName());
        holder.desc_info.setText(listData.get(position).getDesc());
        holder.address_info.setText(listData.get(position).getAddress());
        holder.latitude_info_decimal.setText(listData.get(position).getLatitudeDecimal());
        holder.longitude_info_decimal.setText(listData.get(position).getLongitudeDecimal());
        // Speed, altitude and accuracy are converted to Double here and formatted further down
        // with the unit flag.
        speed = Double.valueOf(listData.get(position).getSpeed());
        altitude = Double.valueOf(listData.get(position).getAltitude());
        accuracy = Double.valueOf(listData.get(position).getAccuracy());

        // Applies the English symbols to the shared static formatter on every bind.
        df2.setDecimalFormatSymbols(dfs);

        // Each visibility is set in both branches because a recycled view may carry the previous
        // row's GONE or VISIBLE state.
        if (pref_address) {
            holder.address_info.setVisibility(View.VISIBLE);
        } else {
            holder.address_info.setVisibility(View.GONE);
        }
        if (pref_desc) {
            holder.desc_info.setVisibility(View.VISIBLE);
        } else {
            holder.desc_info.setVisibility(View.GONE);
        }

        // The outer block is hidden only when both decimal and DMS are off; with either on, the
        // two inner blocks are toggled separately.
        if (pref_dec || pref_dms) {
            holder.dec_dms_layout.setVisibility(View.VISIBLE);
            if (pref_dec) {
                holder.dec_layout.setVisibility(View.VISIBLE);
            } else {
                holder.dec_layout.setVisibility(View.GONE);
            }
            if (pref_dms) {
                holder.dms_layout.setVisibility(View.VISIBLE);
                // DMS text is computed only when shown, parsing the stored decimal strings back to
                // doubles.
                holder.latitude_info_dms.setText(f.LatitudeDMS(activity_context, Double.valueOf(listData.get(position).getLatitudeDecimal())));
                holder.longitude_info_dms.setText(f.LongitudeDMS(activity_context, Double.valueOf(listData.get(position).getLongitudeDecimal())));
            } else {
                holder.dms_layout.setVisibility(View.GONE);
            }
        } else {
            holder.dec_dms_layout.setVisibility(View.GONE);
        }

        if (pref_utm) {
            holder.utm_layout.setVisibility(View.VISIBLE);
            // degToUTM returns easting, northing and zone at indexes 0, 1 and 2, in that order as
            // bound below.
            String utm[] = f.degToUTM(Double.valueOf(listData.get(position).getLatitudeDecimal()), Double.valueOf(listData.get(position).getLongitudeDecimal()));
            holder.utm_easting_info.setText(utm[0]);
            holder.utm_northing_info.setText(utm[1]);
            holder.utm_zone_info.setText(utm[2]);
        } else {
            holder.utm_layout.setVisibility(View.GONE);
        }
        if (pref_alt) {
            holder.alt_layout.setVisibility(View.VISIBLE);
        } else {
            holder.alt_layout.setVisibility(View.GONE);
        }
        if (pref_speed) {
            holder.speed_layout.setVisibility(View.VISIBLE);
        } else {
            holder.speed_layout.setVisibility(View.GONE);
        }
        if (pref_acc) {
            holder.acc_layout.setVisibility(View.VISIBLE);
        } else {
            holder.acc_layout.setVisibility(View.GONE);
        }

        if (pref_lastupdate) {
            holder.lastupdate_info.setVisibility(View.VISIBLE);
        } else {
            holder.lastupdate_info.setVisibility(View.GONE);
        }

        // Altitude and accuracy go through the same metric helper, speed through the speed helper,
        // each switching units on pref_measureunit.
        holder.altitude_info.setText(f.MetricSystem(activity_context, altitude, pref_measureunit));
        holder.speed_info.setText(f.SpeedSystem(activity_context, speed, pref_measureunit));
        holder.accuracy_info.setText(f.MetricSystem(activity_context, accuracy, pref_measureunit));
        holder.lastupdate_info.setText(listData.get(position).getLastUpdate());

        // Listeners are replaced on every bind so each click acts on the position passed to this
        // call, not the row the view showed before.
        holder.delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity_context);
                builder.setTitle(activity_context.getString(R.string.delete));
                builder.setMessage(R.string.deleteconfirmation);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton(activity_context.getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The database row is removed by its id first, then the list entry by
                        // position, then the view is refreshed so the row disappears.
                        db.delSaved(listData.get(position).getId());
                        listData.remove(position);
                        notifyDataSetChanged();
                    }
                });
                //No button.
                builder.setNegativeButton(activity_context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        holder.open_maps_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a query such as geo:0,0?q=45.07,7.68 from the stored strings, which map
                // apps read as a search for that point.
                Uri location = Uri.parse("geo:0,0?q=" + listData.get(position).getLatitudeDecimal() + "," + listData.get(position).getLongitudeDecimal());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, location);
                // Started directly from the adapter's context with no chooser.
                activity_context.startActivity(mapIntent);
            }
        });
        holder.share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies every field, favorite included, into a fresh Coordinates held in
                // last_coor, which collectData then formats.
                last_coor = new Coordinates();
                last_coor.setId(listData.get(position).getId());
                last_coor.setName(listData.get(position).getName());
                last_coor.setDesc(listData.get(position).getDesc());
                last_coor.setAddress(listData.get(position).getAddress());
                last_coor.setLatitudeDecimal(listData.get(position).getLatitudeDecimal());
                last_coor.setLongitudeDecimal(listData.get(position).getLongitudeDecimal());
                last_coor.setAltitude(listData.get(position).getAltitude());
                last_coor.setSpeed(listData.get(position).getSpeed());
                last_coor.setAccuracy(listData.get(position).getAccuracy());
                last_coor.setLastUpdate(listData.get(position).getLastUpdate());
                last_coor.setFavorite(listData.get(position).getFavorite());

                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // Passes true and a new three-element array taken from pref_url, together with the
                // same flags that drive the row's layout, so the text follows the user's display
                // settings.
                i.putExtra(Intent.EXTRA_TEXT, f.collectData(activity_context, last_coor, true, pref_address, pref_desc, pref_dec, pref_dms, pref_utm, pref_alt, pref_speed, pref_acc, new Boolean[]{pref_url[0], pref_url[1], pref_url[2]}, pref_lastupdate, pref_measureunit));
                // Plain text type so any app that accepts ACTION_SEND text can receive it.
                i.setType("text/plain");
                activity_context.startActivity(i);
            }
        });
        holder.copy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same field copy as share, so copied and shared text match.
                last_coor = new Coordinates();
                last_coor.setId(listData.get(position).getId());
                last_coor.setName(listData.get(position).getName());
                last_coor.setDesc(listData.get(position).getDesc());
                last_coor.setAddress(listData.get(position).getAddress());
                last_coor.setLatitudeDecimal(listData.get(position).getLatitudeDecimal());
                last_coor.setLongitudeDecimal(listData.get(position).getLongitudeDecimal());
                last_coor.setAltitude(listData.get(position).getAltitude());
                last_coor.setSpeed(listData.get(position).getSpeed());
                last_coor.setAccuracy(listData.get(position).getAccuracy());
                last_coor.setLastUpdate(listData.get(position).getLastUpdate());
                last_coor.setFavorite(listData.get(position).getFavorite());

                ClipboardManager clipboard_manager;
                clipboard_manager = (ClipboardManager) activity_context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip_data;
                // Empty label; only the text from collectData matters to the user.
                clip_data = ClipData.newPlainText("", f.collectData(activity_context, last_coor, true, pref_address, pref_desc, pref_dec, pref_dms, pref_utm, pref_alt, pref_speed, pref_acc, new Boolean[]{pref_url[0], pref_url[1], pref_url[2]}, pref_lastupdate, pref_measureunit));
                clipboard_manager.setPrimaryClip(clip_data);
                // A short toast confirms the copy, since the clipboard gives no visible sign.
                Toast.makeText(activity_context, activity_context.getString(R.string.alldata) + " " + activity_context.getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
            }
        });

        // The icon is chosen from the stored state on every bind: 1 shows the gold star, any other
        // value the outline.
        if (listData.get(position).getFavorite() == 1) {
            holder.favorite_btn.setImageResource(R.drawable.ic_star_gold_24dp);
        } else {
            holder.favorite_btn.setImageResource(R.drawable.ic_star_border_black_24dp);
        }
        holder.favorite_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copy without favorite; the branch below sets it so the database gets the new
                // state.
                Coordinates coordinates = new Coordinates();
                coordinates.setId(listData.get(position).getId());
                coordinates.setName(listData.get(position).getName());
                coordinates.setDesc(listData.get(position).getDesc());
                coordinates.setAddress(listData.get(position).getAddress());
                coordinates.setLatitudeDecimal(listData.get(position).getLatitudeDecimal());
                coordinates.setLongitudeDecimal(listData.get(position).getLongitudeDecimal());
                coordinates.setAltitude(listData.get(position).getAltitude());
                coordinates.setSpeed(listData.get(position).getSpeed());
                coordinates.setAccuracy(listData.get(position).getAccuracy());
                coordinates.setLastUpdate(listData.get(position).getLastUpdate());
                // Toggles: 0 becomes 1; any other value, for example 1, becomes 0 and the icon
                // switches to match.
                if (listData.get(position).getFavorite() == 0) {
                    holder.favorite_btn.setImageResource(R.drawable.ic_star_gold_24dp);
                    listData.get(position).setFavorite(1);
                    coordinates.setFavorite(1);
                } else {
                    holder.favorite_btn.setImageResource(R.drawable.ic_star_border_black_24dp);
                    listData.get(position).setFavorite(0);
                    coordinates.setFavorite(0);
                    // With SavedActivity.sort_favorite set, an unstarred row leaves the list at
                    // once, yet the database update below still runs.
                    if (SavedActivity.sort_favorite){
                        listData.remove(position);
                        notifyDataSetChanged();
                    }
                }
                // Runs in both branches, writing the toggled copy keyed by the row's id.
                db.editSaved(coordinates);
            }
        });
        return convertView;
    }

    /**
     * Caches child views for one row layout, fetched once at inflation and reused each time the
     * view is recycled.
     */
    static class ViewHolder {
        LinearLayout utm_layout, dec_dms_layout, dec_layout, dms_layout, alt_layout, speed_layout, acc_layout;
        TextView name_info, desc_info, address_info, latitude_info_decimal, longitude_info_decimal, latitude_info_dms, longitude_info_dms, altitude_info, speed_info, accuracy_info, lastupdate_info, utm_northing_info, utm_easting_info, utm_zone_info;
        ImageButton delete_btn, share_btn, open_maps_btn, copy_btn, favorite_btn;
    }
}
