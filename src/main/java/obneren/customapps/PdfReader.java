/*
 * Runs a floating PDF viewer that first lists the .pdf files found under external storage, then
 * shows the chosen file page by page. Building the window starts a background scan; when it ends,
 * the UI thread swaps in the found names and paths and sets the list adapter. A click opens the
 * path at that position in a PDFPagerAdapter, closes any earlier one, and hides the list. The menu
 * from g goes back to the list or stores the window's size and position under the keys the sizing
 * method reads, so saved values become the next defaults.
 */
package obneren.customapps;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import batman.android.moveit.StandOutWindow;

import com.batman.obneren.R;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.BasePDFPagerAdapter;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

import obneren.dashboard.PdfListAdapter;
import obneren.util.Logger;
import obneren.util.WindowTagHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PdfReader extends StandOutWindow  {

    private String tag = "PdfReader";
    private View rootView;
    private ListView fileList;
    private ProgressBar progressBar;
    private PDFViewPager pdfPager;
    /**
     * Holds the open document. It is closed before another one is opened and when d runs.
     */
    private BasePDFPagerAdapter pagerAdapter;
    /**
     * filePaths and fileNames are a finished scan's lists, set together, so the same index names
     * the same file. The adapter shows fileNames, and clicks look up filePaths by position.
     */
    private ArrayList<String> fileNames = new ArrayList<>();
    private ArrayList<String> filePaths = new ArrayList<>();
    private int windowId;
    private int screenWidth, screenHeight;
    private Double windowWidth = 0.0;
    private Double windowHeight = 0.0;
    private batman.android.moveit.a.a_2 windowController;

    /**
     * Runs the scan through AsyncTask. The list has no adapter, and the progress bar is not
     * hidden, until the scan finishes.
     */
    private void loadFileList() {

        class FileScanTask extends AsyncTask<Void,Void,Void> {

            // Each scan fills its own lists and hands them over only when it ends, so a window
            // made again while a scan runs lists each file once and no adapter sees a list change.
            private final ArrayList<String> names = new ArrayList<>();
            private final ArrayList<String> paths = new ArrayList<>();

            /**
             * Recurses from the external storage root on AsyncTask's worker thread, so a large
             * tree delays only the list, not the window.
             */
            protected Void scanFiles(Void... Voids) {
                scanDirectory( Environment.getExternalStorageDirectory(), paths, names);
                return null;
            }

            /**
             * Runs on the UI thread through onPostExecute, so both fields and the adapter are
             * replaced in one step before a click can read the new paths.
             */
            protected void onFilesScanned(Void aVoid) {
                progressBar.setVisibility(View.GONE);
                fileNames = names;
                filePaths = paths;
                PdfListAdapter fileListAdapter = new PdfListAdapter(PdfReader.this,fileNames);
                fileList.setAdapter(fileListAdapter);
                super.onPostExecute(aVoid);

            }

            @Override
            protected Void doInBackground(Void... voids) {
                // The two overrides only forward to scanFiles and onFilesScanned.
                return scanFiles(voids);
            }

            @Override
            protected void onPostExecute(Void result) {
                onFilesScanned(result);
            }
        }

        // Each call starts a new task, and its result replaces the lists when it ends.
        new FileScanTask().execute();
    }

    @Override
    public int a(int id) {
        return super.a(id) | batman.android.moveit.a.b_2.f | batman.android.moveit.a.b_2.n | batman.android.moveit.a.b_2.l |batman.android.moveit.a.b_2.a;
    }

    @Override
    public String a() {
        return getString(R.string.pdf_reader);
    }

    @Override
    public int b() {
        return R.drawable.ic_picture_as_pdf_black_24dp;
    }

    /**
     * Uses values saved under this id's keys, as the menu's save items write them, or defaults
     * from the screen size. On a 1080x1920 screen the defaults are 864 by 1536 (80% of each side)
     * at x 30, y 60.
     */
    @Override
    public StandOutWindow.b_2 a(int id, batman.android.moveit.b.b_2 window) {

        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        windowWidth = screenWidth * 0.80;
        windowHeight = screenHeight * 0.80;

        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(this);

        int width=sp.getInt("window_w_"+id,windowWidth.intValue());
        int height=sp.getInt("window_h_"+id,windowHeight.intValue());
        int wx=sp.getInt("window_x_"+id,30);
        int wy=sp.getInt("window_y_"+id,60);

        return new StandOutWindow.b_2(id,width,height,wx,wy);
    }

    @Override
    public void a(int id, FrameLayout frame) {

        windowId=id;

        try {

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.pdf_reader, frame);

            RelativeLayout pdf_layout = (RelativeLayout) rootView.findViewById(R.id.pdf_layout);
            pdfPager = (PDFViewPager) rootView.findViewById(R.id.pdfViewPager);
            fileList = (ListView) rootView.findViewById(R.id.pdf_list);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress);

            // The scan starts before the click listener is set. Until it ends the list has no
            // adapter, so there are no rows to click.
            loadFileList();

            fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Logger.debug(tag,"position :"+position);
                    Logger.debug(tag,"id :"+id);
                    // Closing the earlier adapter first keeps only one document open at a time.
                    if (pagerAdapter != null) pagerAdapter.close();
                    // Each click builds a new adapter from the tapped path, and the pager then
                    // reports the page count of that file.
                    pagerAdapter=new PDFPagerAdapter(PdfReader.this,filePaths.get(position));
                    Logger.debug(tag, "path :" + filePaths.get(position));
                    pdfPager.setAdapter(pagerAdapter);
                    Logger.debug(tag,"count "+pagerAdapter.getCount());
                    // The pager takes the list's place until the menu's new_file item swaps them
                    // back.
                    pdfPager.setVisibility(View.VISIBLE);
                    fileList.setVisibility(View.GONE);
                    Toast.makeText(PdfReader.this,getString(R.string.swipe_right),Toast.LENGTH_LONG).show();
                }
            });

            windowController = batman.android.moveit.a.a_2.a();

            WindowTagHelper.register(this, tag);

        }
        catch (Exception e) {
            Logger.error(tag, "createTouchView Exception: " + e);
        }
    }

    /**
     * Walks depth-first in listFiles order, so each subdirectory is fully listed where it appears,
     * and paths and names grow together. listFiles returns null for a directory it cannot read,
     * and that directory is skipped. The suffix test is case-sensitive: report.pdf is listed and
     * REPORT.PDF is not.
     */
    public void scanDirectory(File directory, ArrayList<String> paths, ArrayList<String> names) {

        File[] list = directory.listFiles();
        if(list != null) {
            for( int i=0; i < list.length; i++) {
                if( list[i].isDirectory() ) {
                    scanDirectory( list[i], paths, names );       // recursive call for subdirectory
                }
                else if(list[i].getName().endsWith(".pdf")) {
                    paths.add(list[i].toString());
                    names.add(list[i].getName());
                }
            }
        }
    }

    @Override public boolean d(int id, batman.android.moveit.b.b_2 window){
        // Releases the open document before the superclass handles d; with no document open, it
        // goes straight to super.
        if (pagerAdapter != null) pagerAdapter.close();
        return super.d(id, window);
    }

    @Override
    public void h(final int id) {

        // Calls o and applies the first params chain to the window from q now; the posted step
        // later caps the value f gives for this id at 1.0 and applies it with the 35dp size.
        o(id);

        final batman.android.moveit.b.b_2 window = q(id);
        batman.android.moveit.b.b_2.a_2 params = window.a();

        params.a(true, id, R.drawable.ic_picture_as_pdf_black_24dp);
        params.b(1.0f, 1.0f).b(0, 0).a();

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                batman.android.moveit.b.b_2.a_2 params = window.a();
                float alpha = windowController.f(id);
                alpha = alpha > 1.0f ? 1.0f : alpha;
                params.a(1.0f, alpha);
                params.a((int) getResources().getDimension(R.dimen.size35dp), (int) getResources().getDimension(R.dimen.size35dp)).a();
            }
        }, 10L);
    }

    /**
     * Builds three menu items in a fixed order: back to the list, save size, save position. The
     * save runnables read q(id)'s layout params when they run, not when the menu is built, so they
     * store the window's values at that moment.
     */
    @Override
    public List<StandOutWindow.a_2> g(final int id) {

        List<StandOutWindow.a_2> items = new ArrayList<StandOutWindow.a_2>();
        final SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        // One editor is shared by both save actions, and apply writes the change in the
        // background.
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        // back to the file list
        Runnable action = new Runnable() {
            @Override
            public void run() {
                fileList.setVisibility(View.VISIBLE);
                pdfPager.setVisibility(View.GONE);
            }
        };

        Runnable saveSize = new Runnable() {
            @Override
            public void run() {
                // These keys match the ones read when the window is sized, so a saved width of 700
                // replaces the 80% default the next time.
                editor.putInt("window_w_" + id, q(id).getLayoutParams().width);
                editor.putInt("window_h_" + id, q(id).getLayoutParams().height);
                editor.apply();
            }
        };

        Runnable savePosition = new Runnable() {
            @Override
            public void run() {
                // The saved x and y become the next defaults in place of 30 and 60.
                editor.putInt("window_x_" + id, q(id).getLayoutParams().x);
                editor.putInt("window_y_" + id, q(id).getLayoutParams().y);
                editor.apply();
            }
        };

        StandOutWindow.a_2 a1 = new StandOutWindow.a_2(R.drawable.ic_add_black_24dp,  getString(R.string.save_size), saveSize);
        StandOutWindow.a_2 a2 = new StandOutWindow.a_2( R.drawable.ic_add_black_24dp,  getString(R.string.save_position), savePosition);
        StandOutWindow.a_2 item = new StandOutWindow.a_2( R.drawable.ic_add_black_24dp,   getString(R.string.new_file), action);

        items.add(item);
        items.add(a1);
        items.add(a2);

        return items;

    }
}
