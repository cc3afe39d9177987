/*
 * Filename filter that keeps directories and any name containing .IGC or .igc.
 */
package com.cyriria.parajournal.igc;

import java.io.File;
import java.io.FilenameFilter;

class IgcFileFilter implements FilenameFilter { 
	
	final ImportIGCActivity activity;
	
	IgcFileFilter(ImportIGCActivity activity){
		
		this.activity 	= activity;
	}
	
	@Override
	public boolean accept(File dir, String name) {
		
    	File sel = new File(dir + "//" + name); 
        // The match is by substring and is case-specific: flight.Igc is rejected, while
        // flight.igc.bak is accepted.
        return (name.contains(".IGC") || name.contains(".igc") || sel.isDirectory());
    } 
}
