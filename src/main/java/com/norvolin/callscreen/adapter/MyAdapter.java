/*
 * Feeds a list view with the incoming-call screen styles a user can choose, each row showing a
 * picture and a title taken from two parallel arrays by position. The row count comes from the
 * names array, so getItem, getView and the item id all index by the same position. setScreen
 * stores one highlighted position and asks the list to redraw, and getView then paints that row's
 * background.
 */
package com.norvolin.callscreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvolin.callscreen.R;

public class MyAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Read by the same index as names, so only the first names.length entries are ever shown.
     */
    private int[] images = {
        R.drawable.screen1,
        R.drawable.screen2,
        R.drawable.screen3,
        R.drawable.screen4,
        R.drawable.screen5,
        R.drawable.screen6,
        R.drawable.screen7,
        R.drawable.screen8,
        R.drawable.coming_call_16,
        R.drawable.coming_call_16,
    };
    private String[] names = {
            "Android 2.2",
            "Android 2.3",
            "Samsung new",
            "GS4",
            "Android 4.0",
            "Android 4.1",
            "iOS 5",
            "iOS 7",
            "Random",

    };
    public MyAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int i) {
        return names[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * -1 highlights no row, since positions start at 0.
     */
    private int selected = -1;

    public void setScreen(int pos){
        this.selected = pos;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder = new Holder();
        // A recycled row carries its holder in its tag, so the three child views are looked up
        // only when a row is first inflated.
        if (view == null) {
            view = inflater.inflate(R.layout.screen_item, null);
            holder.name = view.findViewById(R.id.inflater_title);
            holder.credit = view.findViewById(R.id.inflater_credit);
            holder.image = view.findViewById(R.id.inflater_call_image);
            view.setTag(holder);
        } else holder = (Holder) view.getTag();

        // Both branches set the background, so a recycled row that was highlighted before loses it
        // when reused for another position.
        if(selected == i){
            view.setBackgroundResource(R.drawable.bg_tab);
        } else view.setBackgroundResource(0);

        holder.image.setImageResource(images[i]);
        holder.name.setText(names[i]);
        holder.credit.setText("");
        return view;
    }

    class Holder {
        TextView name;
        TextView credit;
        ImageView image;
    }
}
