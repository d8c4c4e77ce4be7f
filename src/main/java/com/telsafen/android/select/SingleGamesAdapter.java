/*
 * Supplies the games shown in the preview grid: the built-in default favourites and every custom
 * game, sorted together, each drawn as a preview picture with its name. The list is built in the
 * constructor and rebuilt only when updateGamesLists is called. Each item's id is its game id,
 * which the click handlers use to find the game again and either open its menu or start it.
 */
package com.telsafen.android.select;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.telsafen.android.custom.CustomGameEditor;
import com.telsafen.android.custom.CustomGameException;
import com.telsafen.android.custom.CustomGameFactory;
import com.telsafen.android.custom.CustomGameInfo;
import com.telsafen.android.settings.EnumKey;
import com.telsafen.android.solitairelib.R;
import com.telsafen.android.solitaires.Command;
import com.telsafen.android.solitaires.GamePreview;
import com.telsafen.android.ui.GameActivity;

import java.io.IOException;
import java.util.Collections;
import java.util.Vector;

public class SingleGamesAdapter implements ListAdapter, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    protected final GameActivity activity;
    /**
     * May be null; then a tap on the item with id -1 opens no editor.
     */
    protected final CustomGameFactory factory;
    protected final Vector<GameInfo> games = new Vector<>();

    public SingleGamesAdapter(GameActivity activity, CustomGameFactory factory) {
        this.activity = activity;
        this.factory = factory;
        updateGamesLists();
    }

    public void updateGamesLists() {
        // Clearing first keeps repeated calls from duplicating entries.
        games.removeAllElements();
        for(int id : activity.getDefaultFavoritesIds()) {
            BuiltinGameInfo game = activity.games.getGameById(id);
            // Favourite ids with no matching built-in game are skipped.
            if (game != null)
                games.add(game);
        }

        games.addAll(activity.getCustomGames().getGames());
        // Sorted by the natural order of GameInfo.
        Collections.sort(games);
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public Object getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the game id rather than the position; the click listeners rely on this.
        return games.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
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
        // A reused view may have shown another game, so the content is filled on every call.
        if (convertView == null)
            convertView = LayoutInflater.from(activity).inflate(R.layout.grid_game_item, null);

        GamePreviewView previewView = convertView.findViewById(R.id.GamePreview);
        if (previewView != null) {
            // A fresh GamePreview is created on each call, and any I/O or custom-game error while
            // loading it is rethrown unchecked.
            try {
                if (info instanceof CustomGameInfo)
                    previewView.setGame(new GamePreview(activity, previewView, (CustomGameInfo) info), false);
                else if (info instanceof BuiltinGameInfo)
                    previewView.setGame(new GamePreview(activity, previewView, (BuiltinGameInfo) info), false);
            } catch (IOException | CustomGameException e) {
                throw new RuntimeException(e);
            }
        }

        TextView name = convertView.findViewById(R.id.GameName);
        if (name != null) {
            name.setTextColor(activity.getUiTheme().getTextColor());
            name.setText(info.getName());
        }

        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        //do nothing
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        //do nothing
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Id -1 opens an editor on a new custom game made by the factory. Other ids follow the
        // GAME_ITEM_CLICK setting: 0 opens the menu, and any other value starts the game.
        if (id == -1L) {
            if (factory != null) {
                activity.showPage(new CustomGameEditor(activity, factory.create(activity)), true);
            }
        } else if (activity.get(EnumKey.GAME_ITEM_CLICK) == 0)
            activity.showGameElementMenu((int) id);
        else if (id >= CustomGameInfo.BASE_ID) {
            // ids of custom games start at 0x40000000
            CustomGameInfo info = activity.customGames.getCustomGameById((int) id);
            if (info != null)
                activity.customGames.doCommand(Command.START, info);
        } else {
            BuiltinGameInfo info = activity.games.getGameById((int) id);
            if (info != null)
                activity.games.doCommand(Command.START, info);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true marks the long press as handled, so no click follows it, even when a
        // negative id shows no menu.
        if (id >= 0)
            activity.showGameElementMenu((int) id);
        return true;
    }
}
