/*
 * Shows a one-field note editor with a save button, taking its inputs from the extras stored for
 * this activity class; saving hands the typed text to the annotations manager and closes the
 * activity.
 */
package com.ralvavan.dp.reader.annotations;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.ActivityExtraReference;

/**
 * Writes the note of an annotation, or a new note on a page. Its extras come through
 * ActivityExtraReference: annotations manager, page reference, an int, the annotation (or null),
 * metadata.
 */
public class NotesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Object[] extras = ActivityExtraReference.getInstance().getExtras(NotesActivity.class);
        // Without extras there is nothing to edit or to save into, so the activity closes before
        // building any view.
        if (extras == null) {
            finish();
            return;
        }
        final IAnnotation annotation = (IAnnotation) extras[3];
        final EditText note = new EditText(this);
        // A null annotation stands for a new note, so the field starts empty.
        note.setText(annotation == null ? null : annotation.getNote());
        Button save = new Button(this);
        save.setText(R.string.afdpreader_save);
        save.setOnClickListener(new View.OnClickListener() {
            // Index 1 goes to the manager as the page reference and index 4 as the metadata; the
            // annotation is passed as it came, null for a new note.
            @Override
            public void onClick(View v) {
                ((AnnotationsManager) extras[0]).saveNote(annotation, (String) extras[1], note.getText().toString(), (String) extras[4]);
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(note);
        layout.addView(save);
        setContentView(layout);
    }
}
