/*
 * Drives a user's reading sessions from state that onResume loads: the user, the chosen book, the
 * text appearance and the raw resource id of the book text. The speed check shows an excerpt of
 * about 100 words, times the reading between startSpeedCheck and stopReading, and stores the
 * words-per-minute result, which then sets the pace of the flash drills. The text-flash drill
 * counts down on a Timer, then shows three-word chunks at 1.5, 2 and 3 times the last stored
 * speed, each round starting the next when its chunks run out. Timer callbacks touch views only
 * through runOnUiThread, and timer and runningTask hold the active Timer so Back and endPractice
 * can cancel it.
 */
package com.selnoria.speedreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selnoria.speedreader.data.Book;
import com.selnoria.speedreader.data.DB;
import com.selnoria.speedreader.data.TextAppearance;
import com.selnoria.speedreader.data.User;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Home screen for one user. From here the user runs the timed speed check and the text-flash
 * drills. Screens are swapped with setContentView, and currentLayout must follow each swap so Back
 * can return home.
 */
public class SpeedReaderActivity extends Activity {

	private static final String TAG = SpeedReaderActivity.class.toString();
	/**
	 * Seconds left on the text-flash countdown; it is set to 4 and drops by one per tick.
	 */
	private int countDown;
	private Integer readTextId;
    private Integer currentLayout;
    private Timer timer;
    /**
     * Holds the flash round's Timer from startTextFlashPractice until the round ends or Back
     * cancels it.
     */
    private Timer runningTask;
    private DB db;
    private Integer userId; 
    private Book book;
    private User user;
    private TextAppearance appearance;
    
    private long startTime;
    private long endTime;
    private int wordCount;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the user id is read here; the layout and data load in onResume, which also runs on
        // every return to this screen.
        super.onCreate(savedInstanceState);	
        
        //Get users id
        userId = this.getIntent().getIntExtra("userid",-1);
    }
    
    /**
     * Returns a pseudo-random number between min and max, inclusive.
     * The difference between min and max can be at most
     * <code>Integer.MAX_VALUE - 1</code>.
     *
     * @param min Minimum value
     * @param max Maximum value.  Must be greater than min.
     * @return Integer between min and max, inclusive.
     * @see java.util.Random#nextInt(int)
     */
    private static int randInt(int min, int max) {

        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }
	
	public void startSpeedCheck(View view) throws FileNotFoundException
	{
		setContentView(R.layout.speedcheck);
        currentLayout = R.layout.speedcheck;
        
        final TextView content = (TextView)findViewById(R.id.readingContent);
        final String text = getWordsFromText(100);
        content.setText(text);
        updateAppearance(content);
        // Words are counted by splitting on single spaces.
        wordCount = text.split(" ").length;
        startTime = new Date().getTime();
	}
	
	private void updateAppearance(final TextView content)
	{
		// The font file name stored by the appearance screen is loaded from assets on each call.
		final Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + appearance.getFontname());
        content.setTypeface(font);
        content.setTextSize(appearance.getFontsize());
	}
	
	private String getWordsFromText(double numOfWords)
	{
        String text = getReadingText();
        
        // Start after a random sentence end and take roughly numOfWords words (about 6 characters each)
        int startPos = text.indexOf(". ", randInt(0, 5000) * 6);
        // The start offset is a random multiple of 6, from 0 to 30000 characters. For 100 words
        // the end is the first ". " at least 600 characters past the start. If no ". " follows the
        // offset, startPos is -1. If no ". " follows the span, the excerpt runs to the end of the
        // text.
        int endPos = text.indexOf(". ", (int)(startPos + (numOfWords * 6)));
        if(endPos == -1){ endPos = text.length() - 1; }
        
        // Adding 2 skips the ". " itself, and endPos + 1 keeps the closing period; for example, a
        // start match at 40 and an end match at 700 yield characters 42 to 700.
        String result = text.substring(startPos + 2, endPos + 1);
        
        // A newline not followed by another newline is deleted, so a single line break vanishes
        // and a pair of newlines shrinks to one.
        return result.replaceAll("\\n(?!\\n)", "").replaceAll("\\r(?!\\r)", "\r");
	}
	
	private String getReadingText()
	{
		//Read readingTextContent
        return readTextFile(getResources().openRawResource(readTextId));
	}
	
    /**
     * Copies the stream into memory in 1 KB blocks and decodes it with the platform default
     * charset; an IOException ends the copy and returns what was read so far.
     */
    private String readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        byte buf[] = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
        }
        return outputStream.toString();
    }
	
    public void stopReading(View view)
	{
		endTime = new Date().getTime();
		
		// The long division runs before the cast, so only whole seconds count: 100 words over
		// 61,900 ms gives 100 / 61.0 × 60 ≈ 98.4, stored as 98.
		final Double timeTakenSeconds = (double)((endTime - startTime)/1000);
        final Double speedWps = wordCount / timeTakenSeconds;
        Double speedWpm = speedWps * 60;
        
        // Under one second the time is 0.0, so the speed becomes infinite and this cap turns it
        // into 1500.
        if(speedWpm > 1500){ speedWpm = 1500.0; }
        
        Toast.makeText(getApplicationContext(), "Speed: " + speedWpm.intValue(), Toast.LENGTH_LONG).show();
        
        db.addSpeed(speedWpm.intValue(), userId);
        
        loadHome();
	}
	
	@Override
    public void onResume() {
		super.onResume();
		
		// User, book and appearance are reloaded on each resume, so choices made on the book and
		// appearance screens show when the user comes back.
		db = DB.getInstance(getApplicationContext());
		user = db.getUserById(userId);
		book = db.getBookById(user.getBookId());
		appearance = db.getTextAppearance(userId);
		
		// Book texts are raw resources named book<id>
		try {
			// For book id 3 this reads the static field R.raw.book3.
			readTextId = (Integer) R.raw.class.getDeclaredField("book" + book.getId()).get(null);
		} catch (NoSuchFieldException e) {
			Log.d(TAG, "Failed to load book", e);
			readTextId = R.raw.book1;
		} catch (IllegalAccessException e) {
			Log.d(TAG, "Failed to load book", e);
			readTextId = R.raw.book1;
		}
		
		// Resuming always shows the home layout, even if a check or drill was on screen, so a
		// countdown or drill timer left running is cancelled.
		if(timer != null)
		{
			timer.cancel();
		}
		loadHome();
	}
	
	private void loadHome()
	{
		setContentView(R.layout.main);
        currentLayout = R.layout.main;
        
        final TextView currentSpeedText = (TextView)findViewById(R.id.currentSpeed);
        currentSpeedText.setText("You are reading at: " + db.getLastSpeed(userId) + " Words per Minute");
        
        
        final TextView readingTextLabel = (TextView) findViewById(R.id.readingTextLabel);
        readingTextLabel.setText("Book: " + book.getName() + " by " + book.getAuthor());
	}
    
    @Override
	public void onBackPressed() {
    	// Any layout other than home goes back home after the flash round's Timer is cancelled; on
    	// the home layout Back closes the activity.
    	if(currentLayout != R.layout.main)
    	{
    		if(runningTask != null)
    		{
    			runningTask.cancel();
    			runningTask = null;
    		}
    		loadHome();
    	}
    	else
    	{
    		finish();
    	}
	}
    
	public void updateCountDown(Integer viewId)
    {
        // The count drops before the check, so starting from 4 the label shows 3, 2 and 1, and
        // reaching 0 leaves it unchanged.
        countDown--;
        
        if(countDown > 0)
        {
            final TextView textView = (TextView)findViewById(viewId);
            if(textView == null)
            {
            	timer.cancel();
            }
            else
            {
            	textView.setText(String.valueOf(countDown));
            }
        }
    }
	
	public void startTextFlash(View view)
	{
		setContentView(R.layout.textflash);
		
		TextView readyText = (TextView) findViewById(R.id.readyText);
		final TextView readingContent = (TextView) findViewById(R.id.readingContent);
        
        updateAppearance(readyText);
        updateAppearance(readingContent);
        
        // Ticks fire at once and then each second, so the first drill starts at about the fifth
        // tick, four seconds in.
        countDown = 4;
        currentLayout = R.layout.textflash;
        timer = new Timer();
        
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if(countDown > 0)
                {
                	runOnUiThread(new Runnable() {
                       @Override
                       public void run(){
                             updateCountDown(R.id.readyText);
                       }
                     });
                }
                else
                {
                	timer.cancel();
                	runOnUiThread(new Runnable() {
                        @Override
                        public void run(){ 
                        	nextTextFlashPractice(1.5, 3);
                        }
                      });
                }
            }
          }, 0, 1000);
	}
	
	private void nextTextFlashPractice(final double speed, final int chunkSize)
	{
		Toast.makeText(getApplicationContext(), "Speed: " + speed + ", Chunk Size: " + chunkSize, Toast.LENGTH_LONG).show();
    	startTextFlashPractice(speed, chunkSize);
	}
	
	private void startTextFlashPractice(final Double speedMultiplier, final int chunkSize)
	{
		final TextView readyText = (TextView) findViewById(R.id.readyText);
		if(readyText == null)
		{
			Log.d(TAG, "Seems like back was pressed. cancelling this activity");
		}
		else
		{
			readyText.setText("");
			
			
			
			final TextView readingContent = (TextView) findViewById(R.id.readingContent);
			// With a last speed of 200 wpm and multiplier 1.5, this gives 300 wpm, 5 words per
			// second, 0.2 s per word and 0.6 s per 3-word chunk, so the timer period is 600 ms.
			final double speedWpm = speedMultiplier * db.getLastSpeed(userId);
			final double speedWps = speedWpm / 60;
			final double secondsPerWords = 1 / speedWps;
			final double secondsPerChunk = chunkSize * secondsPerWords;
			
			if(timer != null)
			{
				// The previous Timer is cancelled first so that only one round ticks; runningTask
				// mirrors the new one so Back can stop it.
				timer.cancel();
			}
			timer = new Timer();
			runningTask = timer;
			
			// Asks for about twelve seconds of reading at the target pace, such as 60 words at 300
			// wpm.
			final String readingText = getWordsFromText(0.2 * speedWpm);
			
	        final String[] chunks = chunksFromText(readingText, chunkSize);
	        
	        final int length = chunks.length;
	       
	        timer.scheduleAtFixedRate(new TimerTask() {
	            private int index = 0;
	           
				@Override
	            public void run() {
	            	runOnUiThread(new Runnable() {
                       @Override
                       public void run(){
                    	   // When all chunks have been shown, the multiplier is matched exactly:
                    	   // 1.0, 1.5 and 2.0 step up to 1.5, 2.0 and 3.0, and any other value
                    	   // ends the session on the home layout.
                    	   if(index >= length){
                    		   timer.cancel();
                    		   runningTask = null;
                    		   if(speedMultiplier.equals(1.0))
                    		   {
                    			   nextTextFlashPractice(1.5, 3);
                    		   }
                    		   else if(speedMultiplier.equals(1.5))
                    		   {
                    			   nextTextFlashPractice(2.0, 3);
                    		   }
                    		   else if(speedMultiplier.equals(2.0))
                    		   {
                    			   nextTextFlashPractice(3.0, 3);
                    		   }
                    		   else
                    		   {
                    			   Toast.makeText(getApplicationContext(), "Text flash Session Finished", Toast.LENGTH_LONG).show();
                    			   loadHome();
                    		   }
                    		   
                    	   }else{
                    		   readingContent.setText(chunks[index]);
                    		   index++;
                    		   Log.d("Length", index + " : " + length);
                    	   }
                       }
                     });
	            }
	        }, 0, (long) (1000 * secondsPerChunk));
		}
	}
	
	private String[] chunksFromText(final String readingText, final int chunkSize)
	{
		final String[] parts = readingText.replace("\n", " ").replace("\r", " ").replaceAll(" +", " ").split(" ");
        final List<String> strList = new ArrayList<String>();
        
        // The bound of length minus 2 keeps indices in range for chunk size 3 and drops a final
        // partial chunk: 10 words give chunks from words 0 to 2, 3 to 5 and 6 to 8, and word 9 is
        // not shown.
        for(int x = 0; x < parts.length - 2; x += chunkSize){
        	StringBuilder tmpStr = new StringBuilder();
        	for(int i = 0; i < chunkSize; i++)
        	{
        		tmpStr.append(parts[x + i]).append(" ");
        	}
        	strList.add(tmpStr.toString());
        }
        
        return strList.toArray(new String[strList.size()]);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	//Delete User
    public void deleteUser(View view)
    {
    	deleteUser();
    }
    
    private void deleteUser()
    {
    	final SpeedReaderActivity activity = this;
    	// Only Yes deletes the user and finishes the activity; No has no listener and just
    	// dismisses the dialog.
    	new AlertDialog.Builder(this)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setTitle(R.string.deleteUser)
	    .setMessage(R.string.deleteMessage)
	    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
	    {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				db.deleteUser(userId);
				
				Toast.makeText(activity.getApplicationContext(), "Deleted user", Toast.LENGTH_SHORT).show();
				activity.finish();
			}
	    })
	    .setNegativeButton(R.string.no, null)
	    .show();
    }
    
    /**
     * Cancels timer, whether it runs the countdown or a flash round, then uses the Back logic to
     * return home.
     */
    public void endPractice(View view)
	{
		//Cancel
		if(timer != null)
		{
			timer.cancel();
		}
		onBackPressed();
	}
    
    public void chooseReadingText(MenuItem item) {
    	Intent intent = new Intent(getApplicationContext(), BookListActivity.class);
		intent.putExtra("userid", userId);
		startActivity(intent);
    }
    
    public void deleteUser(MenuItem item) {
		deleteUser();
	}
    
    public void showFontChange(MenuItem item) {
		Intent intent = new Intent(getApplicationContext(), SelectAppearanceActivity.class);
		intent.putExtra("userid", userId);
		startActivity(intent);
	}
    
    public void showTextFlashHelp(View view) {
    	Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
		intent.putExtra("helpid", "textFlash");
		startActivity(intent);
    }
    
    public void startHomeHelp(View view) {
      	Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
  		intent.putExtra("helpid", "home");
  		startActivity(intent);
    }
    
    public void startSpeedCheckHelp(View view) {
    	Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
		intent.putExtra("helpid", "speedCheck");
		startActivity(intent);
    }
}
