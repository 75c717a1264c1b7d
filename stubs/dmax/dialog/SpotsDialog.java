// Stand-in for spots-dialog's SpotsDialog: the Builder gives a plain AlertDialog showing the message.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class SpotsDialog {

    public static class Builder {
        private Context context;
        private String message;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AlertDialog build() {
            // Always built not cancelable, whereas the library's builder is cancelable unless told
            // otherwise.
            return new AlertDialog.Builder(context).setMessage(message).setCancelable(false).create();
        }
    }
}
