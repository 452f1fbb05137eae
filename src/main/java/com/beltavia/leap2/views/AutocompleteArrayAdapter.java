/*
 * Shows a list of text rows through an ArrayAdapter while keeping parallel arrays of text, icon
 * ids, icon bitmaps and two flags, all indexed the same way. The constructor and both update
 * methods rebuild every array with initArrays. The update methods then add only non-empty strings
 * to the adapter's own list, so with blanks present the adapter has fewer rows than the arrays
 * have slots. getView draws only the adapter item's text, while the icon setters write array slots
 * and call notifyDataSetChanged to redraw.
 */
package com.beltavia.leap2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.beltavia.leap2.R;
import com.beltavia.leap2.model.HistoryItem;
import com.beltavia.leap2.util.LocalDebug;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteArrayAdapter extends ArrayAdapter<String> {
    
    LocalDebug Debug=new LocalDebug(false,false,"RAA");
    /**
     * Each parallel array starts with one slot; the constructor replaces them all with arrays of
     * the value list's length.
     */
    private String[] searchText={""};
    private int[] searchIcons={R.drawable.url};
    private Bitmap[] searchIconsBitmaps=new Bitmap[1];
    private boolean[] highlight={false};
    private boolean[] customEntry={false};
    int currentValue=0;
    private boolean isTransparent=true;
    private boolean isHighlight=false;
    
    private final Context context;
    
    public AutocompleteArrayAdapter(Context context, List<String> values) {
        super(context,R.layout.list_item_autocomplete,values);
        
        this.context = context;
        initArrays(values.size());

        // Copies the strings into searchText so getSearchText returns them by the same index the
        // values list used.
        for (int n=0;n<values.size();n++)
            this.searchText[n]=values.get(n);

    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new row on every call; attachToRoot is false so the list view itself attaches
        // the returned row.
        View rowView = inflater.inflate(R.layout.list_item_autocomplete, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.lia_label);
        
        // Reads the adapter's list, not searchText: after updateContent with ["a", "", "b"], row 1
        // shows "b" while searchText[1] is "".
        textView.setText(getItem(position));
        
        return rowView;
    }
    
    /**
     * Counts array slots, blank entries included, so it can exceed getCount after an update that
     * skipped empty strings.
     */
    public int getItemsCount() {
        return this.searchText.length;
    }
    
    protected CharSequence getItemText(int position) {
        return searchText[position];
    }
    
    /**
     * Replaces every array rather than resizing, so any icon or flag set earlier is lost; each
     * text slot starts as "na" until the caller fills it.
     */
    private void initArrays(int length) {
        searchText=new String[length];
        searchIcons=new int[length];
        searchIconsBitmaps=new Bitmap[length];
        highlight=new boolean[length];
        customEntry=new boolean[length];
        
        for (int n=0;n<length;n++) {
            searchText[n]="na";
            searchIcons[n]=R.drawable.url;
            searchIconsBitmaps[n]=null;
            highlight[n]=false;
            customEntry[n]=false;
        }
    }
    
    public void setIcon(int position,int iconId) {
        searchIcons[position]=iconId;
        notifyDataSetChanged();
    }
    
    public void setIconBitmap(int position,Bitmap icon) {
        searchIconsBitmaps[position]=icon;
        notifyDataSetChanged();
    }
    
    public void setIconBitmapOffset(Bitmap icon,int offset) {
        // The offset is relative to the middle slot: with 5 entries, offset -1 writes index 1, and
        // offset 3 is ignored as out of range.
        if (getItemsCount()/2+offset>=0 && getItemsCount()/2+offset <=searchIconsBitmaps.length-1) {
            searchIconsBitmaps[getItemsCount()/2+offset]=icon;
            notifyDataSetChanged();
        }
    }
    
    public void setIconBitmap(Bitmap icon,int indexFromEnd) {
        getCount();
        // Counts back from the last adapter row: indexFromEnd 1 is the last row, so indexFromEnd
        // must lie in 1..getCount().
        searchIconsBitmaps[this.getCount()-indexFromEnd]=icon;
        notifyDataSetChanged();
    }
    
    public void updateContent(ArrayList<String> data) {
        // Runs before initArrays because clearContent blanks the arrays and empties the adapter
        // list; running it afterwards would wipe the new strings.
        clearContent();
        initArrays(data.size());
        for (int n=0;n<data.size();n++) {
            searchText[n]=data.get(n);
            searchIcons[n]=R.drawable.url;
            searchIconsBitmaps[n]=null;
            highlight[n]=false;
            customEntry[n]=false;
            // An empty string keeps its array slot but gets no adapter row.
            if (searchText[n].length()>0)
                add(searchText[n]);
        }
        // Marks the middle slot: 5 entries give 2, and 4 entries also give 2.
        currentValue=getItemsCount()/2;
        notifyDataSetChanged();
    }
    
    /**
     * Works like updateContent, taking each row's text from the history item's search term.
     */
    public void updateHistoryContent(ArrayList<HistoryItem> data) {
        clearContent();
        initArrays(data.size());
        for (int n=0;n<data.size();n++) {
            searchText[n]=data.get(n).getSearchTerm();
            searchIcons[n]=R.drawable.url;
            searchIconsBitmaps[n]=null;
            highlight[n]=false;
            customEntry[n]=false;
            if (searchText[n].length()>0)
                add(searchText[n]);
        }
        currentValue=getItemsCount()/2;
        notifyDataSetChanged();
    }
    
    public void clearContent() {
        for (int n=0;n<searchText.length;n++) {
            searchText[n]="";
            searchIcons[n]=R.drawable.url;
            searchIconsBitmaps[n]=null;
            highlight[n]=false;
            customEntry[n]=false;
        }
        // Empties the adapter rows; the arrays keep their length until the next initArrays.
        clear();
        notifyDataSetChanged();
    }
    
    /**
     * Index counts array slots, 0 to getItemsCount() - 1, which can differ from the visible row
     * position.
     */
    public String getSearchText(int index) {
        return searchText[index];
    }
    
}
