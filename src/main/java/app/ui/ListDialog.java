/*
 * Shows a cancellable list of text rows in a scroll view and reports which row was tapped. After
 * bindViews finds the scroll view, row container and cancel button, populate rebuilds the rows
 * from a string array and tags each row with its index. ItemClickListener reads that tag and
 * passes it to the listener given to setItemListener. The row layout and height come from
 * ScreenConfig.mode, and the scroll view is sized to show at most four rows.
 */
package app.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import app.R;
import util2.Logger;
import util2.ScreenConfig;

public class ListDialog extends BaseDialog {
	
	public static ListDialog instance;

	public ListDialog() {
		super(0);
	}

	public static ListDialog getInstance(){
    	if(instance == null){
    		instance = new ListDialog(0);
    	}
    	return instance;
    }

	@Override
	public Dialog getDialog() {
		return dialog;
	}

	@Override
	public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	@Override
	public void dismiss() {
		cancel();
	}

	public ScrollView scrollView;
	public LinearLayout container;
	@TargetApi(21)
	@Override
	public void bindViews() {
		scrollView = (ScrollView) dialog.findViewById(R.id.dialog_scroll_view);		
		container = (LinearLayout) dialog.findViewById(R.id.items_list);
		dialog.findViewById(R.id.cancel_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                cancel();
			}
		});
		
	}
	
	
    @Override
    public void release(){
        dialog = null;
        instance = null;
    }

	public ListDialog(int i) {
		super(0);
	}
	
	public interface ItemSelectListener{
		public void onSelect(int index);
	}
	
	public class ItemClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag holds the row's array index set in populate; a view without an Integer tag
			// would throw here.
			int index = ((Integer)v.getTag());
			if(itemListener != null){
				itemListener.onSelect(index);
			}			
		}
		
	}
	
	public final View createRow(){
		// Only modes 1 and 4 have a row layout; any other mode returns null, and populate would
		// then fail on row.findViewById.
		switch(ScreenConfig.mode){
		case 1: return View.inflate(dialog.getContext(), R.layout.list_dialog_row, null);
		case 4: return View.inflate(dialog.getContext(), R.layout.list_dialog_row_big, null);
		}
		return null;
	}
	
	public final float getRowHeight(){
		switch(ScreenConfig.mode){
		case 1: return resources.getDimension(R.dimen.list_dialog_row_height_normal);
		case 4: return resources.getDimension(R.dimen.list_dialog_row_height_big);
		}
		// Any mode other than 1 or 4 gives a row height of 0.
		return 0;
	}
	
	public ItemSelectListener itemListener;
	public void setItemListener(ItemSelectListener listener){		
		itemListener = listener;
	}
	
	@TargetApi(16)
	public void populate(String[] items){
		// Removes rows from an earlier call so a second populate replaces the list instead of
		// appending to it.
		container.removeAllViews();
		
		float rowHeight = getRowHeight();
		Logger.debug("ListDialog", rowHeight + "");
		
		int totalHeight = 0;
		int separators = 0;
		ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
		for(int i = 0; i < items.length; i++){
			String title = items[i];
			View row = createRow();
			TextView tv = (TextView) row.findViewById(R.id.dialog_row_item_1);
            tv.setText(title);
            row.setTag(i);
            row.setOnClickListener(new ItemClickListener());
            container.addView(row);
            // only the first four rows count toward the visible height
            if(i <= 3){ 
            	// The float height is added to an int, dropping the fraction on each step. With
            	// six items at 48 each, indexes 0 to 3 give totalHeight 192 and separators 3, so
            	// the height becomes 196 and the last two rows scroll.
            	totalHeight += rowHeight;
            	separators = i;
            }
		}
		// separators holds the last counted index, which equals the number of gaps between counted
		// rows; two items at 48 give 96 + 1 + 1 = 98, and an empty array gives 1.
		lp.height = totalHeight + separators + 1;
		scrollView.setLayoutParams(lp);		
	}	
	
	
}
