package com.telsafen.android.solitaires;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.telsafen.android.fav_solitaires.R;

public class DemoActivity extends GameActivity
{	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
		TextView title = (TextView)findViewById(R.id.game_title_text);
		title.setText("Demo: " + mGameName);
        
		findViewById(R.id.game_title_time).setVisibility(View.INVISIBLE);
    }
    
    @Override
    protected void onResume()
    {
        // Starts the demo through a posted message, so it runs after onResume has finished. The
        // cast holds because createGame installs a Demo.
        new Handler().post(new Runnable(){ public void run(){Demo demo = (Demo)mView.mGame; demo.start();}});
        super.onResume();
    }
    
    @Override
    protected void onDestroy()
    {
        // Stops the demo before the activity is torn down.
        Demo demo = (Demo)mView.mGame;
        demo.Terminate();
        super.onDestroy();
    }
    
    @Override
    protected void createGame(GameView view) 
    {
        view.setGame(this, new Demo(this, view, mSource));
    }
    
    /**
     * Empty body, so a call here shows no win message during the demo.
     */
    void Message_YouHaveWon()
    {
    }
	
	@Override
	public void redraw()
	{
		mView.mGame.RedrawZBufferAndInvalidateView();
	}
}
