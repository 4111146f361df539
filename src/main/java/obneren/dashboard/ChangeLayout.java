/*
 * Settings screen for the background colour and opacity of the launcher grid, previewed on a
 * GridView of nine fixed entries. The alpha slider is seeded from BACK_ALPHA_VALUE. The colour
 * picker and the slider listener update the grid and raise their changed flags, and Save stores
 * only flagged values. Home and Back ask through DiscardDialog when anything changed. The closing
 * flag marks deliberate exits; on any other pause, onPause restores the bubble and ends the task.
 */
package obneren.dashboard;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Toast;

import batman.android.moveit.settings.LayoutSettings;

import com.batman.obneren.R;

import obneren.bubble.FloatingBubbleNew;
import obneren.model.AppItem;
import obneren.util.AppSettings;
import obneren.util.Logger;
import obneren.util.WindowTagHelper;

import java.util.ArrayList;

public class ChangeLayout extends AppCompatActivity implements  DiscardDialog.OnDiscardListener{
    private String tag="ChangeLayout";
    private boolean colorChanged=false, alphaChanged=false;
    private LinearLayout colorContainer;
    private RelativeLayout alphaContainer;
    private SeekBar alphaSeekBar;
    public int colorValue;
    public float alpha;
    private AppSettings prefs=null;
    private GridView gridView;
    private ArrayList<AppItem> items;
    private ScrollView scrollView;
    private AppGridAdapter gridAdapter;
    private boolean closing=false;


    /**
     * Builds the nine preview entries. The first AppItem argument is a numeric id, and the order
     * of the add calls, not the ids, sets the order in the grid.
     */
    private void loadItems(){

        AppItem compass=new AppItem(2,getResources().getString(R.string.compass), ContextCompat.getDrawable(this,R.drawable.ic_compass_black_24dp));
        AppItem barcodeScanner=new AppItem(4,getResources().getString(R.string.barcode), ContextCompat.getDrawable(this,R.drawable.barcode_scanner));
        AppItem calculator=new AppItem(9,getResources().getString(R.string.calculator), ContextCompat.getDrawable(this,R.drawable.ic_calculator_black_24dp));
        AppItem googleImages=new AppItem(10,getResources().getString(R.string.google_images), ContextCompat.getDrawable(this,R.drawable.icons8_google));
        AppItem facebook=new AppItem(12,getResources().getString(R.string.facebook), ContextCompat.getDrawable(this,R.drawable.facebook));
        AppItem googleSearch=new AppItem(13,getResources().getString(R.string.google_search), ContextCompat.getDrawable(this,R.drawable.icons8_google));
        AppItem googleTranslator=new AppItem(14,getResources().getString(R.string.google_translator), ContextCompat.getDrawable(this,R.drawable.ic_g_translate_black_24dp));
        AppItem browser=new AppItem(16,getResources().getString(R.string.browser), ContextCompat.getDrawable(this,R.drawable.browser));
        AppItem battery=new AppItem(19,getResources().getString(R.string.battery_percentage),ContextCompat.getDrawable(this,R.drawable.ic_battery_unknown_black_24dp));

        items=new ArrayList<>();
        items.add(barcodeScanner);
        items.add(battery);
        items.add(browser);
        items.add(calculator);
        items.add(compass);
        items.add(facebook);
        items.add(googleImages);
        items.add(googleSearch);
        items.add(googleTranslator);
    }

    @Override
    public void onDiscard(boolean discard) {
        // DiscardDialog passes true when the user chooses to drop the edits; the screen then
        // closes without saving.
        if(discard){
            closing=true;
            finish();
        }
    }

    @Override
    public void onBackPressed(){
        // With no changes, it sets finishDashboard so DashboardTabs finishes on its next pause and
        // returns RESULT_OK before leaving. With changes, the dialog decides.
        if(!alphaChanged && !colorChanged){
            closing=true;
            AppSettings.finishDashboard=true;
            setResult(RESULT_OK);
            super.onBackPressed();
        }
        else{
            DiscardDialog dialog=new DiscardDialog();
            dialog.showDialog(this,this,getResources().getString(R.string.discard),getResources().getString(R.string.message),true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Logger.debug(tag,"onCreate called..");

        setContentView(R.layout.change_layout_grid);



        colorContainer=(LinearLayout)findViewById(R.id.custom_seekBar_color);
        alphaContainer=(RelativeLayout)findViewById(R.id.custom_seekBar_alpha);

        alphaSeekBar=(SeekBar)findViewById(R.id.alpha_seekBar);
        scrollView=(ScrollView)findViewById(R.id.scroll_window);
        prefs=AppSettings.getInstance(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bitmap bitmap= WindowTagHelper.getBackgroundBitmap(this);
        if(bitmap!=null) {
            ViewCompat.setBackground(scrollView, new BitmapDrawable(getResources(), bitmap));
        }

        alphaSeekBar.setBackgroundResource(R.drawable.alpha_rect);
        int dim15= WindowTagHelper.scaleDimension(Math.round(getResources().getDimension(R.dimen.size15dp)));
        alphaContainer.setPadding(dim15,0,dim15,0);

        // The stored alpha is a 0..1 fraction turned into progress by multiplying by 100, so 0.6
        // gives 60. The listener is attached later, so this does not set alphaChanged.
        alpha=prefs.getFloat("BACK_ALPHA_VALUE");
        int progress=Math.round(alpha*100.0f);
        alphaSeekBar.setProgress(progress);


        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ColorPickerView colorPickerView=new ColorPickerView(this, new ColorPickerView.OnColorPickedListener() {
            @Override
            public void onColorPicked(int color) {
                Logger.debug(tag,"color : "+color);
                colorChanged=true;
                gridView.setBackgroundColor(color);
                colorValue=color;
            }
        });
        colorPickerView.setLayoutParams(layoutParams);
        colorContainer.addView(colorPickerView,0);


        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The flag is set on every progress change, whether the user made it or not.
                alphaChanged = true;
                // Progress p becomes p/100, so 45 gives 0.45; progress 0 gives 0 on either branch.
                alpha = progress > 0 ? ((float) progress / 100.0f) : progress;
                gridView.setAlpha(alpha);


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                gridView.setAlpha(alpha);


            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                gridView.setAlpha(alpha);
            }
        });


        loadItems();
        gridAdapter=new AppGridAdapter(this,items);
            // gridView is assigned only after the picker and slider listeners that dereference it
            // are in place. They rely on no colour pick or progress change arriving before this
            // point in onCreate.
            gridView=(GridView)findViewById(R.id.launcher_grid1);
        // The grid starts with the stored colour and opacity, the same values the controls were
        // seeded from.
        gridView.setBackgroundColor(prefs.getColor("BACK_COLOR_VALUE"));
        gridView.setAlpha(prefs.getFloat("BACK_ALPHA_VALUE"));
            gridView.setAdapter(gridAdapter);


        WindowTagHelper.register(this,tag);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater=getMenuInflater();
        menuInflater.inflate(R.menu.save_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case R.id.save:
                // A changed colour is stored in preferences and also passed to the LayoutSettings
                // singleton. closing is set before finish so onPause treats the exit as
                // deliberate.
                if(colorChanged) {
                    prefs.putColor("BACK_COLOR_VALUE", colorValue);
                    LayoutSettings.getInstance().setBackColor(colorValue);
                }
                if(alphaChanged){
                    prefs.putFloat("BACK_ALPHA_VALUE", alpha);
                }
                Toast.makeText(this, getResources().getString(R.string.saved), Toast.LENGTH_LONG).show();
                closing=true;
                finish();
                break;
            case android.R.id.home:
                if(colorChanged|| alphaChanged){
                    DiscardDialog dialog=new DiscardDialog();
                    dialog.showDialog(this,this,getResources().getString(R.string.discard),getResources().getString(R.string.message),true);
                }
                else{
                    closing=true;
                    finish();
                }
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onPause(){
        super.onPause();
        Logger.debug(tag,"onPause called..");
        // On going to the background without save, discard or back, this brings the bubble back when
        // its status is "1", refreshes it, and finishes the whole task.
        if(!closing){
            if("1".equals(prefs.getString("ASSITIVE_TOUCH_STATUS"))) {
                FloatingBubbleNew.initBubble(this, false);
            }
            FloatingBubbleNew.updateBubble();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            } else {
                finish();
            }
        }
        // Runs on every pause, deliberate or not, so the bubble is also refreshed after a save or
        // discard.
        FloatingBubbleNew.updateBubble();
    }
    @Override
    public void onResume(){
        super.onResume();
        Logger.debug(tag,"onResume called..");
    }



}
