/*
 * Asks the user to pick a PDF through a content chooser. It stores the returned path under
 * PDF_URI_STRING in the default shared preferences and opens the PdfReader window. It finishes
 * whatever the chooser returns. While the chooser is open, it also walks external storage and logs
 * the .pdf files it finds.
 */
package obneren.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import batman.android.moveit.StandOutWindow;

import com.batman.obneren.R;

import obneren.customapps.PdfReader;
import obneren.util.Logger;

import java.io.File;
import java.util.ArrayList;

public class PdfReaderActivity extends Activity {
    private String tag="PdfReaderActivity";
    private ArrayList<String> pdfPaths=new ArrayList<>();
    /**
     * Depth-first walk that appends the path of each file whose name ends in ".pdf". The match is
     * case-sensitive, so ".PDF" files are not collected. listFiles returns null for an unreadable
     * directory, which is skipped.
     */
    public void collectPdfs(File file){
        File[] dirs= file.listFiles();

        if (dirs != null) {
            for (int i = 0; i < dirs.length; i++) {
                if(dirs[i].isDirectory()) {
                   collectPdfs(dirs[i]);
                }
                else{

                    if(dirs[i].getName().endsWith(".pdf")){
                        pdfPaths.add(dirs[i].toString());
                    }

                }


            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode==RESULT_OK){
            // 1005 is the request code passed to startActivityForResult in onCreate.
            if(requestCode==1005){
               String uri=data.getData().getPath();
                SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putString("PDF_URI_STRING",uri);
                editor.apply();
                Logger.debug(tag,"uri :"+uri);
                StandOutWindow.a(this, PdfReader.class,21, true);
            }
        }
        // Finishes on every outcome, including a cancelled chooser or another request code.
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this,getString(R.string.please_select_pdf),Toast.LENGTH_LONG).show();
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("application/pdf"), 1005);
        collectPdfs(Environment.getExternalStorageDirectory());
        for(String path : pdfPaths){
            Logger.debug(tag,"pdf file :"+path);
        }


    }

}
