/*
 * Lists every book from the database and, when one is tapped, records it as the chosen book for
 * the user whose id came in the "userid" extra, then closes. loadBooks opens this screen's own DB
 * connection and keeps it in db, so the click handler can write through it and onDestroy can close
 * it.
 */
package com.selnoria.speedreader;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnoria.speedreader.data.DB;
import com.selnoria.speedreader.data.UserListAdapter;

public class BookListActivity extends Activity {
	private DB db;
	private Integer userId;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.choosereadingtext);
		// A missing extra leaves userId at -1, which is passed to updateUserBook unchanged.
		userId = getIntent().getIntExtra("userid", -1);
		
		loadBooks();
	}
	
	private void loadBooks()
	{
		ListView bookList = (ListView) findViewById(R.id.bookList);
		db = new DB(getApplicationContext());
		db.open();
		Cursor cursor = db.getAllBooks();
		final UserListAdapter adapter = new UserListAdapter(this, cursor);
		bookList.setAdapter(adapter);
		
		final BookListActivity activity = this;
		bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			   @Override
			   public void onItemClick(AdapterView<?> a, View v, int i, long id) {
			      Cursor cursor = (Cursor) adapter.getItem(i);
			      // Column 0 of the row at the tapped position is passed as the book id.
			      db.updateUserBook(userId, cursor.getInt(0));
			      activity.finish();
			   }
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list's cursor and this screen's connection are released when the screen goes.
		((UserListAdapter) ((ListView) findViewById(R.id.bookList)).getAdapter()).getCursor().close();
		db.close();
	}
}
