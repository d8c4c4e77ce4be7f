/*
 * Shows the games on the main screen either as a grid of previews or as a plain list, with one of
 * them shown at a time. The constructor wires both views to their adapters, hides the grid when
 * the preview flag is off and sizes the grid columns from the screen width. The menu offers a
 * toggle between the two views. doCommand carries out the toggle and saves the choice in the same
 * settings flag the constructor reads, so a new page starts in the last chosen mode. Taps on list
 * rows either start a game or open its menu, depending on a setting; the grid's adapter handles
 * taps on the grid.
 */
package com.telsafen.android.select;

import android.content.res.Configuration;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsafen.android.custom.CustomGameInfo;
import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.settings.EnumKey;
import com.telsafen.android.settings.Flag;
import com.telsafen.android.solitaires.Command;
import com.telsafen.android.solitaires.Utils;
import com.telsafen.android.ui.MainActivity;
import com.telsafen.android.ui.UiTheme;

import java.util.Vector;

public class SelectPage extends BaseSelectPage implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Feeds the plain list; clicks on the list come to this page.
     */
    private final SelectAdapter listAdapter;
    /**
     * Feeds the preview grid and also handles the grid's clicks itself.
     */
    private final SingleGamesAdapter gridAdapter;

    private final ListView listView;
    private final GridView gridView;

    public SelectPage(MainActivity activity) {
        super(activity, R.layout.select_page);

        boolean showGamePreview = activity.get(Flag.SHOW_GAME_LIST_PREVIEW);

        // No custom game factory is passed, so a grid item with id -1 opens no editor.
        gridAdapter = new SingleGamesAdapter(activity,null);
        listAdapter = new SelectAdapter(activity);

        setMenuButtonId(R.id.SelectPage_MenuButton);

        // The layout may lack either view, so each one is null-checked before setup.
        gridView = getPageView().findViewById(R.id.SelectPage_Grid);
        if (gridView != null) {
            gridView.setBackgroundColor(activity.getUiTheme().getBackgroundColor());
            gridView.setAdapter(gridAdapter);
            gridView.setOnItemClickListener(gridAdapter);
            gridView.setOnItemLongClickListener(gridAdapter);
            if (!showGamePreview) {
                gridView.setVisibility(View.GONE);
            }
        }

        listView = getPageView().findViewById(R.id.SelectPage_List);
        if (listView != null) {
            listView.setBackgroundColor(activity.getUiTheme().getBackgroundColor());
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);
            // With the preview flag on, the list keeps the visibility the layout gives it.
            if (!showGamePreview) {
                listView.setVisibility(View.VISIBLE);
            }
        }

        updateGridColumnCount(activity.getResources().getConfiguration());
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        UiTheme theme = activity.getUiTheme();

        if (gridView != null) {
            gridView.setBackgroundColor(theme.getBackgroundColor());
            // invalidateViews redraws the existing items so they pick up the new theme colours.
            gridView.invalidateViews();
        }
        if (listView != null) {
            listView.setBackgroundColor(theme.getBackgroundColor());
            listView.invalidateViews();
        }

        View pageView = getPageView();

        ImageView menuButton = pageView.findViewById(R.id.SelectPage_MenuButton);
        if (menuButton != null)
            menuButton.setImageDrawable(Utils.loadIcon(activity, com.telsafen.android.yandex.R.drawable.tab_icon_more, theme.getTextColor()));

        View view = pageView.findViewById(R.id.SelectPage_Title);
        if (view != null)
            view.setBackgroundColor(theme.getBackgroundColor());

        TextView tView = pageView.findViewById(R.id.SelectPage_TitleText);
        if (tView != null)
            tView.setTextColor(theme.getTextColor());

        // A dark theme shows the separator and hides the shadow, and a light theme does the
        // reverse. The shadow is hidden with INVISIBLE, which keeps its space, while the separator
        // uses GONE.
        if (theme.isDarkTheme()) {
            view = pageView.findViewById(R.id.SelectPage_Separator);
            if (view != null)
                view.setVisibility(View.VISIBLE);

            view = pageView.findViewById(R.id.SelectPage_Shadow);
            if (view != null)
                view.setVisibility(View.INVISIBLE);
        } else {
            view = pageView.findViewById(R.id.SelectPage_Separator);
            if (view != null)
                view.setVisibility(View.GONE);

            view = pageView.findViewById(R.id.SelectPage_Shadow);
            if (view != null)
                view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Command[] getMenu() {
        // The menu holds three or four commands in a fixed order: Options, one preview toggle,
        // About, and Remove Ads only when billing is available.
        Vector<Command> menuCommandsVec = new Vector<>();
        menuCommandsVec.add(Command.OPTIONS);
        // The toggle offered is the opposite of the grid's current state.
        if (gridView.getVisibility() == View.VISIBLE)
            menuCommandsVec.add(Command.HIDE_GAME_PREVIEW);
        else
            menuCommandsVec.add(Command.SHOW_GAME_PREVIEW);

        menuCommandsVec.add(Command.ABOUT);
        if (activity.isBillingAvailable())
            menuCommandsVec.add(Command.REMOVE_ADS);

        Command[] menuCommands = new Command[menuCommandsVec.size()];
        menuCommandsVec.toArray(menuCommands);
        return menuCommands;
    }

    /**
     * The flag is not read here; both adapters rebuild their lists and both views are redrawn.
     */
    @Override
    public void updateGamesLists(boolean updateCustomGamesList) {
        gridAdapter.updateGamesLists();
        if (gridView != null)
            gridView.invalidateViews();

        listAdapter.updateGamesLists();
        if (listView != null)
            listView.invalidateViews();
    }

    public void updateGridColumnCount(Configuration cfg) {
        // One column per 160 dp of width, but at least two. For example, 600 dp gives 3, while 300
        // dp gives 1, which is raised to 2.
        int columnCount = Math.max(2, cfg.screenWidthDp / 160);
        gridView.setNumColumns(columnCount);
    }

    /* Implementation of interface AdapterView.OnItemClickListener */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A GAME_ITEM_CLICK value of 0 makes a tap open the game menu. Any other value starts the
        // game at once, looked up by its id among the custom or built-in games.
        if (activity.get(EnumKey.GAME_ITEM_CLICK) == 0)
            showGameMenu((int) id);
        else if (id >= CustomGameInfo.BASE_ID) {
            // ids of custom games start at 0x40000000
            CustomGameInfo info = activity.customGames.getCustomGameById((int) id);
            // An id that is no longer found is ignored.
            if (info != null)
                activity.customGames.doCommand(Command.START, info);
        } else {
            BuiltinGameInfo info = activity.games.getGameById((int) id);
            if (info != null)
                activity.games.doCommand(Command.START, info);
        }
    }

    /* Implementation of interface AdapterView.OnItemLongClickListener */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Negative ids get no menu, yet the event is still reported as handled, so no ordinary
        // click follows.
        if (id >= 0)
            showGameMenu((int) id);

        return true;
    }

    private void showGameMenu(int id) {
        activity.showGameElementMenu(id);
    }

    @Override
    public void doCommand(Command command, Object data) {
        // Both commands swap the two views and store the new mode, so getMenu then offers the
        // opposite toggle; other commands go to the base page.
        switch (command) {
            case HIDE_GAME_PREVIEW:
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                activity.settings.set(Flag.SHOW_GAME_LIST_PREVIEW, false);
                break;
            case SHOW_GAME_PREVIEW:
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                activity.settings.set(Flag.SHOW_GAME_LIST_PREVIEW, true);
                break;
            default:
                super.doCommand(command, data);
        }
    }

}
