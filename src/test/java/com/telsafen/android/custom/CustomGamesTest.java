/*
 * Tests, under Robolectric, how user game files in the app's files folder appear in MainActivity's
 * game list and what their game menu commands do. place writes a file before start builds the
 * activity, so the list is read with the file present; menu taps a listed name and returns the
 * menu page that opens. idle runs the main looper, and waitFor polls for background results such
 * as publishing, up to 500 times 20 ms apart, before asserting. The publishing test starts a local
 * GameServer and points the solitaires.servers property at it, and clears both at the end.
 */
package com.telsafen.android.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.select.GameInfo;
import com.telsafen.android.select.SelectMenuPage;
import com.telsafen.android.server.GameServer;
import com.telsafen.android.solitaires.Command;
import com.telsafen.android.solitaires.GamePage;
import com.telsafen.android.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The example game file of doc/ placed as a user's saved game, and what its game menu offers. */
@RunWith(RobolectricTestRunner.class)
public class CustomGamesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    private File place(String name, byte[] content) throws IOException {
        // Written to filesDir before start, so the activity's list includes the file; an existing
        // file of that name is replaced.
        File file = new File(context.getFilesDir(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    private File placeExample() throws IOException {
        // The example is read from the doc folder beside the working directory.
        return place("custom-game.xml", Files.readAllBytes(new File(System.getProperty("user.dir"), "../doc/custom-game.xml").toPath()));
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s; the assert then fails if the condition still
        // does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private List<String> listed() {
        ListView list = activity.findViewById(R.id.SelectPage_List);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((GameInfo) list.getAdapter().getItem(i)).getName());
        return names;
    }

    /** Taps the game in the list, which opens its game menu. */
    private SelectMenuPage menu(String name) {
        ListView list = activity.findViewById(R.id.SelectPage_List);
        // The name must be listed; the position in the list is the item to click.
        int position = listed().indexOf(name);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        idle();
        // The cast fails if the tap opened some other page.
        return (SelectMenuPage) activity.getCurrentPage();
    }

    private static View find(View view, String description) {
        // A view without a description compares as the text "null".
        if (description.contentEquals(String.valueOf(view.getContentDescription())))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), description);
                if (found != null)
                    return found;
            }
        return null;
    }

    private int tableauPiles() {
        // The tests compare the pile count of group 2 with the game's Piles2 rule.
        return ((GamePage) activity.getCurrentPage()).getGame().groups[2].piles.length;
    }

    @Test
    public void theExampleShowsInTheListPlaysAndShowsItsRules() throws IOException {
        placeExample();
        start();
        assertTrue(listed().contains("Little Klondike"));
        SelectMenuPage menu = menu("Little Klondike");
        assertEquals("Little Klondike", menu.getTitle());

        menu.doCommand(Command.RULES, null);
        List<String> texts = new ArrayList<>();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        // The collected texts are the failure message, so a failed check shows what the rules
        // dialog held.
        assertTrue(texts.toString(), texts.toString().contains("Klondike with five piles"));
        assertTrue(texts.toString().contains("5 table piles: alternate colours, one rank down"));
        ShadowDialog.getLatestDialog().dismiss();

        menu.doCommand(Command.START, null);
        idle();
        // The example game has five table piles.
        assertEquals(5, tableauPiles());
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }

    @Test
    public void editChangesTheNameAndARuleInTheFileTheListAndTheGame() throws IOException {
        File file = placeExample();
        start();
        menu("Little Klondike").doCommand(Command.EDIT_GAME, null);
        View editor = activity.getCurrentPage().getPageView();
        ((EditText) find(editor, "Name")).setText("Big Klondike");
        ((EditText) find(editor, "Piles2")).setText("7");
        // Saving writes the edited values back to the game file.
        editor.findViewById(R.id.CustomEditor_Save).performClick();
        idle();

        String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The saved file carries the new name, the new pile count and a Revision of 1.
        assertTrue(saved, saved.contains("Name=\"Big Klondike\"") && saved.contains("Piles2=\"7\"") && saved.contains("Revision=\"1\""));
        assertTrue(listed().contains("Big Klondike"));
        assertFalse(listed().contains("Little Klondike"));
        // After saving, the game menu is shown again with the new name.
        SelectMenuPage menu = (SelectMenuPage) activity.getCurrentPage();
        assertEquals("Big Klondike", menu.getTitle());
        menu.doCommand(Command.START, null);
        idle();
        // The game now deals the seven piles set in the editor.
        assertEquals(7, tableauPiles());
    }

    @Test
    public void shareSendsTheFile() throws IOException {
        placeExample();
        start();
        menu("Little Klondike").doCommand(Command.SHARE_GAME, null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing opens a chooser that wraps a send intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is the game file served through the app's content provider.
        assertEquals("content://com.telsafen.android.fav_solitaires.provider/files/custom-game.xml", uri.toString());
    }

    @Test
    public void deleteRemovesTheFileAndTheListDropsIt() throws IOException {
        File file = placeExample();
        start();
        menu("Little Klondike").doCommand(Command.DELETE_GAME, null);
        // Runs the work the delete posted.
        idle();
        assertFalse(file.exists());
        assertFalse(listed().contains("Little Klondike"));
        // The menu page of the deleted game is left.
        assertFalse(activity.getCurrentPage() instanceof SelectMenuPage);
    }

    @Test
    public void theGridShowsTheGamesThatMovedUpAfterADelete() throws IOException {
        // A minimal game with one rule, so it is the only custom entry.
        place("aces.xml", "<Solitaire Type=\"0\" Name=\"Aces\"><Rules Piles0=\"1\"/></Solitaire>".getBytes());
        start();
        // Switches the list to the grid preview.
        activity.getCurrentPage().doCommand(Command.SHOW_GAME_PREVIEW, null);
        idle();
        menu("Aces").doCommand(Command.DELETE_GAME, null);
        idle();
        GridView grid = activity.findViewById(R.id.SelectPage_Grid);
        // The grid's first cell shows the same name as the first list entry after the delete.
        assertEquals(listed().get(0), ((TextView) grid.getChildAt(0).findViewById(R.id.GameName)).getText().toString());
    }

    private String load(String xml) {
        // Cleared so that the message at index 0 comes from this load.
        ShadowLog.clear();
        CustomGameInfo game = CustomGameInfo.Companion.load(activity, xml.getBytes(StandardCharsets.UTF_8));
        // The loaded game's name, or else the first reason logged by the load.
        return game != null ? "loaded " + game.getName() : ShadowLog.getLogsForTag("CustomGameInfo.load").get(0).msg;
    }

    @Test
    public void filesOfALaterVersionAnUnknownTypeOrWithoutRulesAreRefusedWithTheReasonLogged() throws IOException {
        // A game of Version 9 and a game without Rules, placed before start so the list load logs
        // why each is refused.
        place("nine.xml", "<Solitaire Version=\"9\" Type=\"0\" Name=\"Nine\"><Rules Piles0=\"1\"/></Solitaire>".getBytes());
        place("bare.xml", "<Solitaire Type=\"0\" Name=\"Bare\"></Solitaire>".getBytes());
        start();
        assertFalse(listed().contains("Nine"));
        assertFalse(listed().contains("Bare"));
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CustomGameInfo.load"))
            logged.add(item.msg);
        assertTrue(logged.toString(), logged.contains("unsupported game version 9 (nine.xml)"));
        assertTrue(logged.toString(), logged.contains("invalid file (bare.xml) content: no Rules"));

        // Type 3 and a missing Type are unsupported; a wrong root element or unclosed XML makes
        // the file invalid; the name in parentheses is empty because load gets bytes without a
        // file name.
        assertEquals("unsupported game type () content", load("<Solitaire Type=\"3\"><Rules/></Solitaire>"));
        assertEquals("unsupported game type () content", load("<Solitaire><Rules/></Solitaire>"));
        assertEquals("invalid file () content", load("<Game Type=\"0\"><Rules/></Game>"));
        assertEquals("invalid file () content", load("<Solitaire Type=\"0\"><Rules/>"));
        // no Version counts as 8
        assertEquals("loaded Old", load("<Solitaire Type=\"1\" Name=\"Old\"><Rules Piles0=\"x\"/></Solitaire>"));
    }

    @Test
    public void publishingKeepsTheGameOnTheServerUntilUnpublished() throws Exception {
        // The server keeps its files in a temporary folder, and its URL is given to the app
        // through the system property.
        GameServer server = GameServer.start(tmp.newFolder("server"));
        System.setProperty("solitaires.servers", server.getUrl());
        try {
            File file = placeExample();
            start();
            SelectMenuPage menu = menu("Little Klondike");
            // this app does not publish, so the menu offers the other commands only
            assertEquals(List.of(Command.EDIT_GAME, Command.SHARE_GAME, Command.DELETE_GAME),
                    List.of(menu.getGameInfo().getAdditionalCommands(activity)));

            // PUBLISH_GAME still runs through doCommand even though the menu does not offer it.
            menu.doCommand(Command.PUBLISH_GAME, null);
            // The server stores the game as 1.xml, and the local file gets PublishId 1 back.
            File published = new File(tmp.getRoot(), "server/1.xml");
            waitFor(() -> new String(readOrEmpty(file), StandardCharsets.UTF_8).contains("PublishId=\"1\""));
            String copy = new String(Files.readAllBytes(published.toPath()), StandardCharsets.UTF_8);
            // The server's copy has the game's name but no PublishCode.
            assertTrue(copy.contains("Name=\"Little Klondike\"") && !copy.contains("PublishCode"));

            menu.doCommand(Command.EDIT_GAME, null);
            View editor = activity.getCurrentPage().getPageView();
            ((EditText) find(editor, "Name")).setText("Renamed");
            editor.findViewById(R.id.CustomEditor_Save).performClick();
            idle();
            menu = (SelectMenuPage) activity.getCurrentPage();
            // Republishing sends the renamed game to the same server file.
            menu.doCommand(Command.REPUBLISH_GAME, null);
            waitFor(() -> new String(readOrEmpty(published), StandardCharsets.UTF_8).contains("Renamed"));

            menu.doCommand(Command.UNPUBLISH_GAME, null);
            // Unpublishing deletes the server's copy and then removes PublishId from the local
            // file.
            waitFor(() -> !published.exists());
            waitFor(() -> !new String(readOrEmpty(file), StandardCharsets.UTF_8).contains("PublishId"));
        } finally {
            // Cleared so later tests do not see this server.
            System.clearProperty("solitaires.servers");
            server.stop();
        }
    }

    /**
     * A missing file reads as empty, so waitFor keeps polling instead of throwing.
     */
    private static byte[] readOrEmpty(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
