/*
 * Runs a game's demo in the game screen: onResume queues the start of the Demo game, and onDestroy
 * terminates it before teardown.
 */
package com.telsafen.android.solitaires;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.telsafen.android.fav_solitaires.R;

public class DemoActivity extends GameActivity
{	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
		TextView title = findViewById(R.id.PageTitle_Text);
		title.setText("Demo: " + mGameName);
    }
    
    @Override
    protected void onResume()
    {
        // Posting makes start run after super.onResume has returned; the game must be a Demo or
        // the cast throws ClassCastException.
        new Handler().post(new Runnable(){ public void run(){Demo demo = (Demo)mView.getGame(); demo.start();}});
        super.onResume();
    }
    
    @Override
    public void onDestroy()
    {
        Demo demo = (Demo)mView.getGame();
        demo.terminate();
        super.onDestroy();
    }
    
    @Override
    protected void createGame(GameView view) 
    {
        // Shows the page of the demo built for mGameId.
        showPage(games.getGameById(mGameId).createDemo(this).getPage(), false);
    }
    
    /**
     * Empty, so calls to it have no effect in the demo.
     */
    void Message_YouHaveWon()
    {
    }
	
	@Override
	public void redraw()
	{
		mView.getGame().correctAndRedraw(true);
	}
}
