/*
 * Shows a list of BasicNameValuePair entries in row_favorites rows, with the pair's name in
 * txtFavorite and its value in txtCount. The list passed in is both handed to ArrayAdapter and
 * kept in mData, and getCount and getView read mData directly.
 */
package com.talrito.CalorieCount.v2.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talrito.CalorieCount.R;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FavoriteAdapter extends ArrayAdapter<BasicNameValuePair> {

    Context mContext;
    List<BasicNameValuePair> mData;

    public FavoriteAdapter(Context ctx, List<BasicNameValuePair> data) {
        super(ctx, R.layout.row_favorites, data);
        mContext = ctx;
        mData = data;
    }

    /**
     * The count comes from mData, the same list given to the superclass, so it follows any change
     * made to that list.
     */
    public int getCount() {
        return mData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = convertView;
        final ViewHolder holder;

        // A row is inflated with the parent for layout params but not attached, and its holder is
        // saved as the tag so recycled rows skip findViewById.
        if (ret == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ret = inflater.inflate(R.layout.row_favorites, parent, false);
            holder = new ViewHolder();
            holder.txtFavorite = (TextView) ret.findViewById(R.id.txtFavorite);
            holder.txtCount = (TextView) ret.findViewById(R.id.txtCount);
            ret.setTag(holder);
        } else
            holder = (ViewHolder) ret.getTag();

        if (ret != null && holder != null) {
            holder.txtFavorite.setText(mData.get(position).getName());
            holder.txtCount.setText(mData.get(position).getValue());
        }
        return ret;
    }

    /**
     * Caches one row's two text views between binds.
     */
    public static class ViewHolder {
        public TextView txtFavorite;
        public TextView txtCount;
    }
}
