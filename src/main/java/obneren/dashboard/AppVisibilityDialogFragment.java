/*
 * Shows a dialog with a title and one checkbox that stores a show/hide flag for a single app.
 * onCreateView reads the app id and display name from the fragment arguments and loads the current
 * flag from AppSettings under a key built from the id. A click on the checkbox writes its new
 * state under the same key and closes the dialog.
 */
package obneren.dashboard;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.batman.obneren.R;

import obneren.util.AppSettings;

public class AppVisibilityDialogFragment extends DialogFragment
{
    private RelativeLayout container;

    private CheckBox visibilityCheck;
    private TextView titleView;

    private Context context;
    private AppSettings settings;
    private int appId;

    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        final View view=inflater.inflate ( R.layout.settings_dialog_layout,container,false );

        this.container = (RelativeLayout) view.findViewById ( R.id.floating_container );

        visibilityCheck = (CheckBox) view.findViewById ( R.id.floating_check );

        titleView = (TextView) view.findViewById ( R.id.title );

        // init view from args..
        context =  getActivity();
        // The dialog is captured here so the click listener below can dismiss it after saving.
        final Dialog dialog = getDialog ();

        // id of the app whose visibility is being set..
        appId = getArguments ().getInt ( "FLOATING_APP_ID" );

        titleView.setText ( getArguments ().getString ("FLOATING_APP_NAME" ));

        settings = AppSettings.getInstance ( context );

        visibilityCheck.setOnClickListener ( new View.OnClickListener ()
        {
            @Override
            public void onClick ( View v )
            {
                // The key is the prefix plus the numeric id, so id 7 reads and writes
                // "APP_VISIBILITY_7". The read below uses the same key.
                settings.putVisibility ( "APP_VISIBILITY_"+appId,  visibilityCheck.isChecked () );
                dialog.dismiss ();

            }
        });

        // Setting the initial state programmatically does not trigger the OnClickListener, so
        // loading the stored value never writes it back.
        visibilityCheck.setChecked ( settings.getVisibility ( "APP_VISIBILITY_"+appId ));

        return view;
    }


}
