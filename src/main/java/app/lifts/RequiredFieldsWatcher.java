/*
 * Text watcher that recomputes the button's enabled state after every edit, using the current
 * lengths of both fields.
 */
package app.lifts;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;

// Enables the button only while both fields contain text
public final class RequiredFieldsWatcher implements TextWatcher {
    public final Button button;
    public final TextView firstField;
    public final TextView secondField;

    public RequiredFieldsWatcher(Button button, TextView firstField, TextView secondField) {
        super();
        this.button = button;
        this.firstField = firstField;
        this.secondField = secondField;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Both fields are read each time rather than the edited text. For example, lengths 3 and 0
        // give false, so the button is disabled.
        boolean enabled = this.firstField.getText().length() > 0 && this.secondField.getText().length() > 0;
        DataUtils.setButtonEnabled(this.button, enabled);
    }

    /**
     * Only afterTextChanged is used, so these two hooks are empty.
     */
    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }
}
