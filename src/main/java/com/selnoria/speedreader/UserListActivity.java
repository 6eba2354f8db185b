/*
 * Lists all users and opens SpeedReaderActivity for the tapped user, passing that user's id as
 * "userid". An add-user form can be swapped in on the same activity. The list and its DB
 * connection are rebuilt on every resume and after each added user, and currentLayout records
 * which layout is showing so Back can leave the form.
 */
package com.selnoria.speedreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnoria.speedreader.data.DB;
import com.selnoria.speedreader.data.UserListAdapter;

public class UserListActivity extends Activity {
	private DB db;
	/**
	 * Stays 0 until addUser or loadHome sets a layout, so Back from the first list finishes the
	 * activity.
	 */
	private int currentLayout;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.user);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadUsers();
	}
	
	private void loadUsers()
	{
		ListView userList = (ListView) findViewById(R.id.userList);
		// The previous load's connection is released before a new one is opened.
		if(db != null)
		{
			db.close();
		}
		db = new DB(getApplicationContext());
		db.open();
		Cursor cursor = db.getAllUsers();
		final UserListAdapter adapter = new UserListAdapter(this, cursor);
		userList.setAdapter(adapter);
		
		final Context context = getApplicationContext();
		userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		   @Override
		   public void onItemClick(AdapterView<?> a, View v, int i, long id) {
		      Cursor cursor = (Cursor) adapter.getItem(i);
		      
		      Intent intent = new Intent(context, SpeedReaderActivity.class);
		      // Column 0 of the tapped row is passed on as the user's id.
		      intent.putExtra("userid", cursor.getInt(0));
		      startActivity(intent);
		   }
		});
	}
	
	public void addUser(View view) {
		setContentView(R.layout.adduser); 
		currentLayout = R.layout.adduser;
	}
	
	@Override
	public void onBackPressed() {
		if(currentLayout == R.layout.adduser)
    	{
    		loadHome();
    	}
    	else
    	{
    		finish();
    	}
	}
	
	public void doAddUser(View view)
	{
		TextView name = (TextView) findViewById(R.id.username);
		// Names shorter than three characters are refused with a toast and the form stays open;
		// "Al" is rejected, "Ann" is saved.
		if(name.getText() == null || name.getText().length() < 3)
		{
			Toast.makeText(getApplicationContext(), "Please Enter your name", Toast.LENGTH_LONG).show();
		}
		else
		{
			String userName = String.valueOf(name.getText());
			db.addUser(userName);
			loadHome();
		}
	}
	
	private void loadHome()
	{
		setContentView(R.layout.user); 
		currentLayout = R.layout.user;
		loadUsers();
	}
	
	public void startUserHelp(View view) {
    	Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
		intent.putExtra("helpid", "user");
		startActivity(intent);
    }
	
	
}
