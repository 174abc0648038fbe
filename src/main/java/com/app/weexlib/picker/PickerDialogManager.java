/*
 * Holds, in one shared instance, the list, checked index and title of a single-choice picker, and
 * shows them in a dialog whose result goes to a PickerListener. Callers set the data and the
 * listener, then call show. show captures the listener at that moment, so a later
 * setPickerListener does not redirect a dialog that is already open. OK dismisses the dialog and
 * reports the checked position; Cancel and back both go through the cancel listener and report
 * null.
 */
package com.app.weexlib.picker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.weexlib.R;

import java.util.List;

/** The single-choice picker dialog of the Weex pages: one list, a title, OK and Cancel. */
public class PickerDialogManager {

    /** Told the chosen index on OK (setSureClick) or null on Cancel and back (setCancleClick). */
    public interface PickerListener {
        void setCancleClick(Object obCancle);

        void setSureClick(Object obSure);
    }

    /**
     * Created lazily by getInstance. The data and listener fields outlast each dialog, so calling
     * show without fresh setPickerData shows the previous list again.
     */
    private static PickerDialogManager instance = null;

    private List<String> items = null;
    private int index = 0;
    private String title = null;
    private PickerListener listener = null;

    public static PickerDialogManager getInstance() {
        if (instance == null) {
            instance = new PickerDialogManager();
        }
        return instance;
    }

    private PickerDialogManager() {
    }

    /**
     * Stores the references as given. index is the row that is checked and scrolled to when the
     * dialog opens; for example, 2 marks the third item.
     */
    public void setPickerData(List<String> items, int index, String title) {
        this.items = items;
        this.index = index;
        this.title = title;
    }

    public void setPickerListener(PickerListener listener) {
        this.listener = listener;
    }

    /** Shows the current data; the listener set at this moment gets the answer. */
    public void show(Context context) {
        // Captured so that the answer goes to the listener that was set before this call, even if
        // another caller replaces it while the dialog is open.
        final PickerListener answer = listener;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.weex_dialog_wxpick);
        ((TextView) dialog.findViewById(R.id.text_title)).setText(title);
        final ListView wheel = dialog.findViewById(R.id.wxpick_wheelview);
        wheel.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        wheel.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items));
        wheel.setItemChecked(index, true);
        wheel.setSelection(index);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                answer.setCancleClick(null);
            }
        });
        dialog.findViewById(R.id.txt_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel is used rather than dismiss so that the cancel listener runs, and it
                // reports null just as back does.
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.txt_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not run the cancel listener, so only setSureClick fires. It reports
                // the row checked now, which may differ from index.
                dialog.dismiss();
                answer.setSureClick(wheel.getCheckedItemPosition());
            }
        });
        dialog.show();
    }
}
