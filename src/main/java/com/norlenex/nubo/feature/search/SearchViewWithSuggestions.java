package com.norlenex.nubo.feature.search;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;

/**
 * A search field. The query goes out as it is typed; a query sent from the keyboard also goes to
 * the given activity as a search (ACTION_SEARCH) and, with suggestions on, is offered again as a
 * suggestion when a later query starts the same way.
 */
public class SearchViewWithSuggestions extends AutoCompleteTextView {

    private final BehaviorSubject<String> queries = BehaviorSubject.createDefault("");
    private final ArrayAdapter<String> suggestions;
    private ComponentName componentName;

    public SearchViewWithSuggestions(Context context, AttributeSet attributes) {
        super(context, attributes);
        suggestions = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<>());
        setSingleLine();
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setThreshold(1);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                queries.onNext(text.toString());
            }
        });
        setOnEditorActionListener((view, actionId, event) -> {
            submit(getText().toString());
            return true;
        });
    }

    /** The activity that hears the searches. */
    public void setComponentName(ComponentName componentName) {
        this.componentName = componentName;
    }

    public void setSuggestionsEnabled(boolean enabled) {
        setAdapter(enabled ? suggestions : null);
    }

    public void setHintText(String hint) {
        setHint(hint);
    }

    public void setQueryText(String query) {
        setText(query);
        setSelection(length());
    }

    /** The query now and as it changes. */
    public Observable<String> getOnQueryChangedObservable() {
        return queries;
    }

    private void submit(String query) {
        if (suggestions.getPosition(query) < 0) {
            suggestions.add(query);
        }
        if (componentName != null) {
            getContext().startActivity(new Intent(Intent.ACTION_SEARCH)
                    .setComponent(componentName)
                    .putExtra(SearchManager.QUERY, query));
        }
    }
}
