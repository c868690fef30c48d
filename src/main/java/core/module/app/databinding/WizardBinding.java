package core.module.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.norlenex.nubo.R;

import app.databinding.ViewsBinding;

/**
 * The views of layout activity_wizard that the wizards read: the header's title, buttons and
 * loading image. No data is bound to them.
 */
public class WizardBinding extends ViewsBinding {

    public final TextView titleText;
    public final View backButton;
    public final View cancelButton;
    public final ImageView loadingImage;
    public final ImageView refreshButton;

    public WizardBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        titleText = root.findViewById(R.id.wizard_title_text);
        backButton = root.findViewById(R.id.wizard_back_button);
        cancelButton = root.findViewById(R.id.wizard_cancel_button);
        loadingImage = root.findViewById(R.id.wizard_loading_image);
        refreshButton = root.findViewById(R.id.wizard_refresh_button);
    }
}
