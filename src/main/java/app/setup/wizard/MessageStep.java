package app.setup.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;

import app.setup.wizard.brand.BrandModelAdapter;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * A wizard step of layout fragment_message_step: its title, a message and a button (resources; 0
 * for none), and what the step adds of a title text, an error, a text field, a progress bar, a
 * list and a second button. Each button tap is emitted: {@link #BUTTON} or {@link #SECOND_BUTTON}.
 */
public abstract class MessageStep extends WizardStep {

    public static final int BUTTON = 0;
    public static final int SECOND_BUTTON = 1;

    private final PublishSubject<Integer> clickSubject = PublishSubject.create();
    private final int titleRes;
    private final int messageRes;
    private final int buttonRes;
    private final int stepIndex;

    protected TextView titleText;
    protected TextView messageText;
    protected TextView errorText;
    protected EditText input;
    protected ProgressBar progress;
    protected RecyclerView list;
    protected Button button;
    protected Button secondButton;

    protected MessageStep(int titleRes, int messageRes, int buttonRes, int stepIndex) {
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.buttonRes = buttonRes;
        this.stepIndex = stepIndex;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_step, container, false);
        titleText = view.findViewById(R.id.step_title_text);
        messageText = view.findViewById(R.id.step_message_text);
        errorText = view.findViewById(R.id.step_error_text);
        input = view.findViewById(R.id.step_input);
        progress = view.findViewById(R.id.step_progress);
        list = view.findViewById(R.id.step_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        button = view.findViewById(R.id.step_button);
        secondButton = view.findViewById(R.id.step_second_button);
        button.setOnClickListener(clicked -> onClicked(BUTTON));
        secondButton.setOnClickListener(clicked -> onClicked(SECOND_BUTTON));
        showContent();
        return view;
    }

    /** Fills the views that the step shows: its message and its button. */
    protected void showContent() {
        if (messageRes != 0) {
            messageText.setText(messageRes);
        }
        if (buttonRes != 0) {
            show(button, getString(buttonRes));
        }
    }

    /** A tap on a button: emitted. */
    protected void onClicked(int clicked) {
        clickSubject.onNext(clicked);
    }

    /** Taps on the buttons. */
    protected Observable<Integer> clicks() {
        return clickSubject;
    }

    /** The text of the field, trimmed: empty taps are not passed on. */
    protected Observable<String> enteredTexts() {
        return clicks().filter(clicked -> clicked == BUTTON)
                .map(clicked -> input.getText().toString().trim())
                .filter(text -> !text.isEmpty());
    }

    /** Shows the text field, with its hint and input type (android.text.InputType). */
    protected void showInput(int hintRes, int inputType) {
        input.setHint(hintRes);
        input.setInputType(inputType);
        input.setVisibility(View.VISIBLE);
    }

    /** Lists the names; a tap hands on the item of that name. */
    protected <T> void showList(List<String> names, List<T> items, Consumer<T> tapped) {
        BrandModelAdapter adapter = new BrandModelAdapter(names);
        adapter.clicks().map(name -> items.get(names.indexOf(name))).subscribe(tapped);
        list.setAdapter(adapter);
        show(list, null);
    }

    /** Shows a view hidden by the layout, with the given text if it is a text view. */
    protected static void show(View view, CharSequence text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public int getTitleRes() {
        return titleRes;
    }

    @Override
    public int getStepIndex() {
        return stepIndex;
    }
}
