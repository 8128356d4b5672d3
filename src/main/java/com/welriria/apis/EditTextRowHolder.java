package com.welriria.apis;

import com.welriria.app.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Cell holder used by TableFragment with a label and an editable text field.
 */

public abstract class EditTextRowHolder extends BaseCellHolder
{
    // An editable text label embedded in the view
    public final TextView titleView;
    public final TextView editField;
    
    // Optional left icon image
    public final ImageView iconView;
    
    
    /**
     * The watcher is attached before any bind, so setText on editField while binding also reaches
     * it.
     */
    public EditTextRowHolder(TableFragment controller)
    {
        super(controller, controller.vInflater.inflate(R.layout.edit_layout, controller.recyclerView, false));

        // One watcher per holder, reused across rebinds.
        FieldWatcher fieldListener = new FieldWatcher(this, 1);
        
        titleView = (TextView)itemView.findViewById(R.id.textView);
        editField = (TextView)itemView.findViewById(R.id.editField);
        editField.addTextChangedListener(fieldListener);
        iconView = (ImageView)itemView.findViewById(R.id.leftImageView);
        ImageView accessoryView = (ImageView)itemView.findViewById(R.id.rightImageView);
    }
}
