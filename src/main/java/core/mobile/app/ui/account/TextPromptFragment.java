package core.mobile.app.ui.account;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norlenex.nubo.R;

/**
 * A step of the account screens that asks for one text: a message, the field, an error line and a
 * button that hands the text on.
 */
public abstract class TextPromptFragment extends Fragment {

    private TextView errorText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_prompt, container, false);
        EditText input = view.findViewById(R.id.text_prompt_input);
        errorText = view.findViewById(R.id.text_prompt_error);
        ((TextView) view.findViewById(R.id.text_prompt_message)).setText(getMessage());
        input.setInputType(getInputType());
        view.findViewById(R.id.text_prompt_submit).setOnClickListener(button -> {
            errorText.setVisibility(View.GONE);
            onTextEntered(input.getText().toString());
        });
        return view;
    }

    /** Shows the error under the field, until the text is handed on again. */
    public void showError(String error) {
        errorText.setText(error);
        errorText.setVisibility(View.VISIBLE);
    }

    protected abstract String getMessage();

    /** The field's android.text.InputType: a password, unless overridden. */
    protected int getInputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    }

    protected abstract void onTextEntered(String text);
}
