/*
 * Lets a user pick the reading font and text size, saving each change at once for the user in the
 * "userid" extra. The font choices are the file names in the assets "fonts" folder, and each list
 * row draws its name in that font. Tapping a row stores the file name and restyles the sample
 * text. The seek bar sets the sample size to its progress plus 10 and stores that size on each
 * progress change.
 */
package com.selnoria.speedreader;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnoria.speedreader.data.DB;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class SelectAppearanceActivity extends Activity {
	private int userId;
	
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.textappearance);
		
		userId = getIntent().getIntExtra("userid", -1);
		
		final SeekBar seekBar = (SeekBar) findViewById(R.id.speedSeekBar);
		final TextView sampleText = (TextView) findViewById(R.id.sampleText);
        final ListView fontList = (ListView)findViewById(R.id.fontNameList);
        
        // Each font name is shown in its own typeface, without the file extension
        ArrayAdapter<String> adapter = new ArrayAdapter<String>( this, android.R.layout.simple_list_item_1, getFontList())
	    {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final String text = this.getItem(position);
		        TextView v = (TextView) convertView;
		        // The typeface is loaded from the asset on every getView call, for new and
		        // recycled rows alike.
		        final Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + text);
		        
		        if ( v == null )
		        {
		        	// A null convertView means there is no row to reuse, so a new
		        	// simple_list_item_1 view is inflated.
		        	v = (TextView) ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_list_item_1, null);
		        	v.setTypeface(font);
		            // The label stops at the first dot, so "Serif.ttf" is shown as "Serif".
		            v.setText(text.substring(0, text.indexOf(".")));
		        }
		        else
		        {
		        	v.setTypeface(font);
		            v.setText(text.substring(0, text.indexOf(".")));
		        }
		        
		        return v;    
		    }
	    };
	    final DB db = DB.getInstance(getApplicationContext());
        fontList.setAdapter(adapter);
        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override  
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                  final String item = (String) parent.getItemAtPosition(position);
                  // The full asset file name, extension included, is stored, and the same name
                  // rebuilds the path under "fonts/".
                  db.updateUserFontName(userId, item);
                  final Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + item);
                  sampleText.setTypeface(font);
             }
        });
        
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged (SeekBar seekBar, int progresValue, boolean fromUser) {
            	// Progress 0 gives size 10, so a seek bar maximum of M allows sizes 10 to M + 10.
            	sampleText.setTextSize(seekBar.getProgress() + 10);
            	// Only this callback writes to the database; the touch start and stop callbacks
            	// just refresh the sample.
            	db.updateUserTextSize(userId, seekBar.getProgress() + 10);
            }   

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            	sampleText.setTextSize(seekBar.getProgress() + 10);
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            	sampleText.setTextSize(seekBar.getProgress() + 10);
            }
        });
	}
	
	/**
	 * An IOException while listing the assets yields an empty list, so the font list shows no
	 * rows.
	 */
	private List<String> getFontList()
	{
    	List<String> fonts;
		
		try {
			fonts = this.listFiles("fonts");
		} catch (IOException e) {
			fonts = new LinkedList<String>();
		}
		
        return fonts;
	}
	
	private List<String> listFiles(String dirFrom) throws IOException 
	{
		List<String> files = new LinkedList<String>();
	    Resources res = getResources();
	    final AssetManager am = res.getAssets();
	    // AssetManager.list returns entry names relative to the folder, which is why getView
	    // prefixes "fonts/".
	    final String[] fileList = am.list(dirFrom);
	
	    for(String file : fileList)
	    {
	    	files.add(file);
	        Log.d("" , file);
	    }
	      
	    return files;
	}

}
