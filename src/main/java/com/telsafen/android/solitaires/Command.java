/*
 * Ties every command shown in menus, toolbars and the game menu page to a string resource for its
 * text and a drawable resource for its icon. The ids are stored at construction and only resolved
 * into a tinted Drawable when getIcon is called with a Context. getOldIcon is getIcon with one of
 * two fixed colours picked by the enabled flag. Code that reacts to commands implements Listener,
 * which receives the chosen constant and an untyped argument.
 */
package com.telsafen.android.solitaires;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.telsafen.android.solitairelib.R;

/**
 * Commands of the menus, the toolbars and the game menu page, each with its text and icon.
 */
public enum Command {
	/**
	 * Several constants share an icon, such as START and START_NEW, so an icon or text never
	 * identifies a command on its own; compare the constants themselves.
	 */
	START(R.string.command_start, R.drawable.icon_start),
	START_NEW(R.string.command_start_new, R.drawable.icon_start),
	RESUME_GAME(R.string.command_resume_game, R.drawable.cmd_resume),
	START_RANDOM(R.string.command_start_random, R.drawable.icon_game_random),
	DEMO(R.string.command_demo, R.drawable.icon_demo),
	RULES(R.string.command_rules, R.drawable.icon_rules),
	ADD_TO_FAVORITES(R.string.command_add_to_favorites, R.drawable.icon_game_favorite),
	REMOVE_FAVORITE(R.string.command_remove_favorite, R.drawable.cmd_remove),
	SHOW_GAME_PREVIEW(R.string.command_show_game_preview, R.drawable.cmd_preview),
	HIDE_GAME_PREVIEW(R.string.command_hide_game_preview, R.drawable.cmd_preview),
	EDIT_GAME(R.string.command_edit_game, R.drawable.cmd_edit),
	SHARE_GAME(R.string.command_share_game, R.drawable.icon_share),
	DELETE_GAME(R.string.command_delete_game, R.drawable.cmd_remove),
	PUBLISH_GAME(R.string.command_publish_game, R.drawable.cmd_publish),
	REPUBLISH_GAME(R.string.command_republish_game, R.drawable.cmd_publish),
	UNPUBLISH_GAME(R.string.command_unpublish_game, R.drawable.cmd_remove),
	ABOUT(R.string.command_about, R.drawable.cmd_about),
	OPTIONS(R.string.command_options, R.drawable.cmd_options),
	REMOVE_ADS(R.string.command_remove_ads, R.drawable.cmd_remove_ads),
	OPEN_PUZZLE_DEMO(R.string.command_open_puzzle_demo, R.drawable.icon_demo),
	UNDO(R.string.command_undo, R.drawable.cmd_undo),
	REDO(R.string.command_redo, R.drawable.cmd_redo),
	QUICK_UNDO_REDO(R.string.command_quick_undo_redo, R.drawable.cmd_quick_undo),
	SET_BOOKMARK(R.string.command_set_bookmark, R.drawable.cmd_bookmark),
	BACK_BOOKMARK(R.string.command_back_bookmark, R.drawable.cmd_back_bookmark),
	AVAILABLE(R.string.command_available, R.drawable.cmd_available),
	COLLECT(R.string.command_collect, R.drawable.cmd_collect),
	AVAILABLE_PREVIOUS(R.string.command_available_previous, R.drawable.cmd_undo),
	AVAILABLE_NEXT(R.string.command_available_next, R.drawable.cmd_redo),
	AVAILABLE_MOVE(R.string.command_available_move, R.drawable.cmd_available),
	AVAILABLE_CLOSE(R.string.command_available_close, R.drawable.cmd_remove),
	SHUFFLE(R.string.command_shuffle, R.drawable.icon_game_random),
	AUTOPLAY(R.string.command_autoplay, R.drawable.cmd_collect),
	STATISTICS(R.string.command_statistics, R.drawable.cmd_statistics),
	GAME_MENU(R.string.command_game_menu, R.drawable.cmd_menu),
	MOVE_MENU(R.string.command_move_menu, R.drawable.cmd_menu),
	/**
	 * These menu variants have the same text and icon as MOVE_MENU or GAME_MENU and differ only as
	 * constants.
	 */
	MOVE_NO_COLLECT_MENU(R.string.command_move_menu, R.drawable.cmd_menu),
	MOVE_NO_COLLECT_AVAILABLE_MENU(R.string.command_move_menu, R.drawable.cmd_menu),
	GAME_MOVE_MENU(R.string.command_game_menu, R.drawable.cmd_menu),
	GAME_MOVE_NO_A_MENU(R.string.command_game_menu, R.drawable.cmd_menu),
	GAME_MOVE_NO_AU_MENU(R.string.command_game_menu, R.drawable.cmd_menu),
	BOOKMARKS_MENU(R.string.command_bookmarks_menu, R.drawable.cmd_bookmark),
	MORE_MENU(R.string.command_more_menu, R.drawable.tab_icon_more),
	DEMO_BACK(R.string.command_demo_back, R.drawable.tab_icon_back),
	DEMO_PAUSE(R.string.command_demo_pause, R.drawable.cmd_pause),
	DEMO_RESUME(R.string.command_demo_resume, R.drawable.cmd_resume),
	DEMO_SLOWLY(R.string.command_demo_slowly, R.drawable.cmd_slowly),
	DEMO_FAST(R.string.command_demo_fast, R.drawable.cmd_fast);

	/**
	 * The argument has no fixed type, so each caller and listener must agree on what it holds for
	 * a given command.
	 */
	public interface Listener {
		void doCommand(Command command, Object arg);
	}

	/**
	 * Both are R resource ids; nothing is loaded until a caller asks for the text or icon.
	 */
	private final int textId;
	private final int iconId;

	/**
	 * Enum constructors are implicitly private, so the set of commands is fixed to the constants
	 * above.
	 */
	Command(int textId, int iconId) {
		this.textId = textId;
		this.iconId = iconId;
	}

	public int getTextId() {
		return textId;
	}

	public int getIconId() {
		return iconId;
	}

	/**
	 * The icon tinted with color, or null when it cannot be loaded.
	 */
	public Drawable getIcon(Context context, int color) {
		// VectorDrawableCompat.create gives null when the resource cannot be inflated, and that
		// null is handed back to the caller unchanged.
		Drawable icon = VectorDrawableCompat.create(context.getResources(), iconId, null);
		// SRC_IN keeps the icon's alpha shape and paints it entirely in color, so color is an ARGB
		// int whose alpha also scales the result.
		if (icon != null)
			icon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		return icon;
	}

	/**
	 * The icon in the fixed colours of the old theme: dark when enabled, grey when not.
	 */
	public Drawable getOldIcon(Context context, boolean enabled) {
		// Both constants have an 0xFF alpha byte, so the icon is drawn fully opaque in either
		// state.
		return getIcon(context, enabled ? 0xFF303030 : 0xFFA0A0A0);
	}
}
