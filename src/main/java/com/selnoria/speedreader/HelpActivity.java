/*
 * Shows a help page chosen by the "helpid" extra. The heading and the HTML body are string
 * resources found by reflection on R.string, and any failed lookup falls back to the home help
 * strings.
 */
package com.selnoria.speedreader;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

public class HelpActivity extends Activity {
	
	private String helpId;
	
	@Override
    public void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        setContentView(R.layout.help);
        
        helpId = getIntent().getStringExtra("helpid");
        
        TextView heading = (TextView)findViewById(R.id.helpHeadingLabel);
        WebView content = (WebView)findViewById(R.id.helpContent);
        
        // Help texts are looked up by name: <helpId>Heading and <helpId>Content
        try {
        	// For helpid "speedCheck" the fields read are speedCheckHeading and speedCheckContent;
        	// if either is absent, the exception moves control to the home fallback below.
        	heading.setText(getResources().getString(R.string.class.getField(helpId + "Heading").getInt(null)));
        	content.loadData(getResources().getString(R.string.class.getField(helpId + "Content").getInt(null)), "text/html", "utf-8");
		} catch (final Exception e) {
			e.printStackTrace();
			heading.setText(getResources().getString(R.string.homeHeading));
			content.loadData(getResources().getString(R.string.homeContent), "text/html", "utf-8");
		}
	}

}
