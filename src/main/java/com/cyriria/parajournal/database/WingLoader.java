/*
 * A CursorLoader that loads the repository's queryWings cursor in the background; the query
 * arguments passed to its constructor reach only the superclass.
 */
package com.cyriria.parajournal.database;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

class WingLoader extends CursorLoader {
	final FlightLogDatabase repository;
    WingLoader(FlightLogDatabase _repo, Context context, Uri uri, String[] projection, String selection,
			   String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
		repository = _repo;
    }

    @Override
    public Cursor loadInBackground() {
    	return repository.queryWings();
    }
}
