/*
 * Dialog fragment with OK and Cancel buttons. OK reports to an OverlayPermissionListener, and
 * Cancel closes the dialog with an error toast. The listener is passed to newInstance and held in
 * a static field. When the listener is a fragment it is also set as the target fragment, and OK
 * prefers that target. The dialog has no title and uses the Material light alert style from
 * Lollipop on.
 */
package obneren.dashboard;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.batman.obneren.R;

public class PermissionDialogs extends android.support.v4.app.DialogFragment {
    /**
     * Static, so the most recent newInstance call sets the listener for every instance; OK
     * replaces it with the dialog's target fragment when there is one.
     */
    private static OverlayPermissionListener listener;
    private String tag="AccessUsageDialog";


    public interface OverlayPermissionListener{
        void onConfirm();
    }

    public static PermissionDialogs newInstance(OverlayPermissionListener l){
        listener=l;
        PermissionDialogs dialog=new PermissionDialogs();
        // A fragment listener is also kept as the target, which a restored dialog still has.
        if(l instanceof android.support.v4.app.Fragment) dialog.setTargetFragment((android.support.v4.app.Fragment)l,0);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.access_usage_dialog, container, false);
        // The no-title feature must be requested before the dialog's content is set, which
        // DialogFragment does after onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        TextView ok = (TextView) v.findViewById(R.id.access_usuage_ok);
        TextView cancel = (TextView) v.findViewById(R.id.access_usuage_cancel);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the target fragment to implement OverlayPermissionListener;
                // without a target, the static listener is used.
                if(getTargetFragment()!=null) listener=(OverlayPermissionListener)getTargetFragment();
                listener.onConfirm();
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
                Toast.makeText(getContext(),getString(R.string.usage_permission_error),Toast.LENGTH_SHORT).show();


            }
        });


        return v;

    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // setStyle runs before super.onCreateDialog builds the dialog, so the chosen theme is
            // applied to it.
            setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog_Alert);
        }
        return super.onCreateDialog(savedInstanceState);
    }


}
