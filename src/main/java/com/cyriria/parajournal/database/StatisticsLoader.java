/*
 * A CursorLoader whose loadInBackground, run off the main thread by the loader framework, returns
 * the repository's location statistics cursor instead of running the URI query given to the
 * superclass.
 */
package com.cyriria.parajournal.database;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

class StatisticsLoader extends CursorLoader {
	final FlightLogDatabase repository;
	StatisticsLoader(FlightLogDatabase _repo, Context context, Uri uri, String[] projection, String selection,
					 String[] selectionArgs, String sortOrder) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
		repository = _repo;
	}

	@Override
    public Cursor loadInBackground() {
		return repository.queryLocationStatistics();
    }
}
