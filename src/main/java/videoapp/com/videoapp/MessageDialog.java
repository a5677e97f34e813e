/*
 * Shows a modal alert with a single OK button through one shared, lazily created instance; an
 * optional title can be packed before a "::::" separator in the message.
 */
package videoapp.com.videoapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MessageDialog {

    private static MessageDialog instance = null;

    protected MessageDialog() {
    }

    public static MessageDialog getInstance() {
        if (instance == null) {
            instance = new MessageDialog();
        }
        return instance;
    }

    public void generateDialog(Context context, String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // "Error::::Enter Email\n" gives the title "Error" and the body "Enter Email\n".
        // "Title::::" splits to one piece, so the whole string is shown under "Message".
        String[] tmp = msg.split("::::");
        if (tmp.length == 2) {
            alertDialog.setTitle(tmp[0]);
            alertDialog.setMessage(tmp[1]);
        } else {
            alertDialog.setTitle("Message");
            alertDialog.setMessage(msg);
        }

        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // A touch outside does not dismiss it; the OK button's empty listener just lets the dialog
        // close.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
}
