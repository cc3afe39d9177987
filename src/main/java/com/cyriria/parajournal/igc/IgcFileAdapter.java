/*
 * Shows each string of the import list as a row with an icon and a name in the configured font,
 * and recycles row views through a ViewHolder kept in the view's tag. getView inflates
 * layoutResource only when no convertView is offered, and caches the icon, the name view and its
 * original colours. It then resets font, text, colour and icon on every call, so a reused view
 * carries nothing over from its previous row.
 */
package com.cyriria.parajournal.igc;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.cyriria.parajournal.R;
import com.cyriria.parajournal.custom.TextViewCustom;
import com.cyriria.parajournal.setup.SettingsRow;

import java.util.List;

public class IgcFileAdapter extends ArrayAdapter<String> {

    private Context context;
    private int layoutResource;
    private SettingsRow settings;
    private List<String> items;

    public IgcFileAdapter(Context context, int layoutResource, List<String> items, SettingsRow settings) {

        super(context, layoutResource, items);

        this.layoutResource = layoutResource;
        this.context = context;
        this.items = items;
        this.settings = settings;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutResource, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.icon = view.findViewById(R.id.imgIcon);
            viewHolder.nameView = view.findViewById(R.id.txtName);
            viewHolder.textColours = viewHolder.nameView.getTextColors();

            view.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) view.getTag();

        // SettingsRow.fontPaths is indexed by settings.useStandardFont, so that field must be a
        // valid index into the array.
        viewHolder.nameView.setCustomFont(context, SettingsRow.fontPaths[settings.useStandardFont]);
        viewHolder.nameView.setText(items.get(position));

        // Row 0 is "[Google Drive]" as placed by ImportIGCActivity.refreshEntries. Other rows get
        // the colour they were inflated with back, and a file row no icon, when a view is reused.
        if (position==0)
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.paraJournalBlue));
        else
            viewHolder.nameView.setTextColor(viewHolder.textColours);

        // This is a substring match, so "x.igc.bak" also counts as a file. It also runs after the
        // row 0 colouring, so a matching name there would turn yellow.
        if (items.get(position).contains(".IGC") || items.get(position).contains(".igc")) {
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.paraJournalYellow));
            viewHolder.icon.setImageDrawable(null);
        } else
            viewHolder.icon.setImageResource(R.drawable.directory);

        return view;
    }


    /**
     * Holds one inflated row's lookups, so findViewById runs once per view and not once per bind.
     */
    static class ViewHolder {
        ImageView icon;
        TextViewCustom  nameView;
        ColorStateList textColours;
    }

}
