/*
 * Shows a list of file and folder names, inflating one row per entry. Row views are cached in a
 * holder stored as the row's tag, so recycled rows skip findViewById. Each bind applies the font
 * chosen in Setup, sets the name, and colours the row by whether the name contains .IGC or .igc.
 * getView reads fileList and setup, which only the four-argument constructor assigns.
 */
package com.cyriria.parajournal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.cyriria.parajournal.custom.TextViewCustom;

import java.util.List;

public class FileListAdapter extends ArrayAdapter<String>
{
  private List<String> fileList;
  private Context context;
  private int layout;
  private Setup setup;
  
  public FileListAdapter(Context _ctx, int _textViewResourceId)
  {
    super(_ctx,0);
    context = _ctx;
    layout = _textViewResourceId;
  }
  
  public FileListAdapter(Context _context, int _textViewResourceId, List<String> _list, Setup _setup)
  {
    super(_context, _textViewResourceId, _list);
    layout = _textViewResourceId;
    context = _context;
    fileList = _list;
    setup = _setup; 
  }
  
  @Override
  public View getView(int _position, View _convertView, ViewGroup _parent)
  {
    FolderFileRow folderFileRow;
    View row = _convertView;
    
    if(row == null)
    {
      LayoutInflater inflater = LayoutInflater.from(context);
      row = inflater.inflate(layout, _parent, false);
                   
      folderFileRow = new FolderFileRow();
      folderFileRow.icon = row.findViewById(R.id.imgIcon);
      folderFileRow.filename = row.findViewById(R.id.txtName);
      // Captured once from the freshly inflated layout, before any recolouring, so folder rows can
      // get their original colours back after a recycled IGC row turned them yellow.
      folderFileRow.colours = folderFileRow.filename.getTextColors();
      row.setTag(folderFileRow);
    }
    else
    {
      folderFileRow = (FolderFileRow)row.getTag();
    }
    // Setup.FONTLIST is indexed by setup.useStandardFont, so that value must be a valid index into
    // it.
    folderFileRow.filename.setCustomFont(context, Setup.FONTLIST[setup.useStandardFont]);
    folderFileRow.filename.setText(fileList.get(_position));
    
    // set the icon and color depending on if it is a IGC file
    // or a folder; a recycled row gets both set anew
    if(fileList.get(_position).contains(".IGC") || fileList.get(_position).contains(".igc"))
    {
      folderFileRow.filename.setTextColor(context.getResources().getColor(R.color.paraJournalYellow)); 
      folderFileRow.icon.setImageDrawable(null);
    }
    else
    {
      folderFileRow.filename.setTextColor(folderFileRow.colours);
      folderFileRow.icon.setImageResource(R.drawable.directory);
    }
    return row;
  }
  
  static class FolderFileRow
  {
    TextViewCustom filename;
    ImageView icon;
    ColorStateList colours;
  }

}
