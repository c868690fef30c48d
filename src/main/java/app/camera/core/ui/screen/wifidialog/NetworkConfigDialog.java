/*
 * Builds, in its constructor, a dialog titled with the network's SSID over an inflated password
 * field. Connect reads the field when pressed and passes the text to the listener, while Cancel
 * only closes.
 */
package app.camera.core.ui.screen.wifidialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.norlenex.nubo.R;
import com.norlenex.nubo.data.model.WifiStatus;

/**
 * Asks the password of a secured network; Connect hands it on to the listener.
 */
public class NetworkConfigDialog extends AlertDialog {

    public interface PasswordListener {
        void onPasswordEntered(String password);
    }

    public NetworkConfigDialog(Context context, WifiStatus network, PasswordListener listener) {
        super(context);
        // Inflated with no parent, so the layout root's own layout params are not applied; setView
        // then hands the view to the dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_network_config, null);
        EditText passwordInput = view.findViewById(R.id.network_password_input);
        setTitle(network.getSsid());
        setView(view);
        // The password is read at click time, not at build time, so the listener gets what was
        // typed; an empty field passes an empty string.
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.Connect),
                (dialog, which) -> listener.onPasswordEntered(passwordInput.getText().toString()));
        // The cast to OnClickListener picks that setButton overload, and with a null listener the
        // button only dismisses the dialog.
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.Cancel),
                (DialogInterface.OnClickListener) null);
    }
}
