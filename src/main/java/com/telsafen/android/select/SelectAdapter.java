package com.telsafen.android.select;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsafen.android.solitairelib.R;
import com.telsafen.android.ui.GameActivity;
import com.telsafen.android.ui.GameListIcon;

/**
 * The same games as the grid, as a plain list of rows with an icon and the name. Item ids are the
 * game ids; the page that shows the list handles its clicks.
 */
public class SelectAdapter extends SingleGamesAdapter {

    public SelectAdapter(GameActivity activity) {
        super(activity, null);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameInfo info = games.get(position);
        if (convertView == null)
            convertView = LayoutInflater.from(activity).inflate(R.layout.select_item, parent, false);

        ImageView icon = convertView.findViewById(R.id.SelectItem_Icon);
        icon.setImageDrawable(activity.get(GameListIcon.GAME));

        TextView name = convertView.findViewById(R.id.SelectItem_Name);
        name.setTextColor(activity.getUiTheme().getTextColor());
        name.setText(info.getName());
        return convertView;
    }
}
