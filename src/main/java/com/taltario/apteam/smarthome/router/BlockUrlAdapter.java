/*
 * Shows a caller-supplied list of URL strings as rows, each with its text and a delete icon.
 * Tapping the icon opens a confirmation dialog that shows that URL. Confirming removes the entry
 * by index from the same ArrayList the caller passed in, so the caller sees the shorter list
 * directly, and then redraws the list. Cancelling leaves everything unchanged.
 */
package com.taltario.apteam.smarthome.router;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.taltario.apteam.smarthome.R;

import java.util.ArrayList;

public class BlockUrlAdapter extends BaseAdapter implements ListAdapter {

    /**
     * Log tag used only by the debug lines that print when FeatureFlags.mockEnabled is set.
     */
    private static String TAG = "ParentalControl";
    private ArrayList<String> urls;
    public LayoutInflater inflater;
    Context context;

    public BlockUrlAdapter(ArrayList<String> list, Context context) {
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        urls = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int pos) {
        return urls.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no state from an
        // earlier row carries into this one.
        View view = this.inflater.inflate(R.layout.block_url_item, parent, false);
        TextView name = (TextView) view.findViewById(R.id.item_text);

        name.setText(urls.get(position));

        ImageView delete_img = (ImageView) view.findViewById(R.id.img_delete);
        // The listener captures this row's position at bind time, and both the dialog message and
        // the removal use that index.
        delete_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // AlertDialog
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setTitle(context.getResources().getString( R.string.parental_remove_url ))
                        .setMessage(urls.get(position))
                        .setPositiveButton(context.getResources().getString( R.string.pair_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {


                                // delete from list
                                if(com.taltario.apteam.smarthome.config.FeatureFlags.mockEnabled){Log.d(TAG, "position:" + position + "  list count = "+urls.size() );}
                                // Removes by index, not by value: with ["a","b","c"], confirming
                                // on row 1 removes "b" and leaves ["a","c"] with count 2.
                                urls.remove(position);
                                // Without this the view keeps its old row count and still shows
                                // the removed URL.
                                BlockUrlAdapter.this.notifyDataSetChanged();
                                if(com.taltario.apteam.smarthome.config.FeatureFlags.mockEnabled){Log.d(TAG, "After remove, list count = "+ urls.size() );}

                            }
                        })
                        .setNegativeButton(context.getResources().getString( R.string.pair_cancel) , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               // Cancel does nothing here; the dialog buttons dismiss the dialog
                               // themselves.
                               ;
                            }
                        })
                        .show();

            }
        });

        return view;
    }


}
