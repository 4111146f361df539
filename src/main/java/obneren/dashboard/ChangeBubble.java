/*
 * Settings screen for the floating bubble's colour, opacity and size, with a live preview; Save
 * stores only the values the user changed. A preview ImageView is built from stored settings, and
 * both sliders are seeded from preferences before their listeners are attached. The colour picker
 * and slider listeners update the preview and the colorValue, alpha and bubbleSize fields, and
 * raise the matching changed flag. Home and Back ask through DiscardDialog when any flag is set.
 * The closing flag tells onPause whether the screen is leaving on purpose; if not, it ends the
 * whole task.
 */
package obneren.dashboard;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.batman.obneren.R;

import obneren.bubble.FloatingBubbleNew;
import obneren.util.AppSettings;
import obneren.util.Logger;
import obneren.util.WindowTagHelper;

public class ChangeBubble extends AppCompatActivity  implements DiscardDialog.OnDiscardListener{
    private String tag="ChangeBubble";
    /**
     * Save writes only the values whose flag is set, and Home and Back ask before discarding when
     * any of them is set.
     */
    private boolean colorChanged=false, alphaChanged=false,sizeChanged=false;
    private LinearLayout colorContainer;
    private SeekBar alphaSeekBar, sizeSeekBar;
    private int bubbleSize,alphaValue;
    private RelativeLayout alphaContainer, bubbleContainer, mainLayout;
    public int colorValue;
    public float alpha;
    private AppSettings prefs=null;
    private ImageView bubbleView;
    private TextView sizeDisplay;
    /**
     * Slider ranges: size runs from 25 to 55 dp and alpha from 20 to 200 on a 0..255 scale, and
     * progress p maps to min + p*step. With step 1 the size slider's max is 30 and the alpha
     * slider's max is 180.
     */
    private int minSize=25, maxSize=55, step=1,maxAlpha=200,minAlpha=20;
    /**
     * Set before each deliberate finish so that onPause does not also finish the task.
     */
    boolean closing=false;


    @Override
    public void onDiscard(boolean discard) {
        // DiscardDialog passes true when the user chooses to drop the edits; the screen then
        // closes without saving.
        if(discard){
            closing=true;
            finish();
        }
    }



    /**
     * New params replace the ones set in addBubble and lose their centring rule, so
     * CENTER_IN_PARENT is added again.
     */
    private void updateBubbleSize(int size){
        bubbleView.setLayoutParams(new RelativeLayout.LayoutParams(size,size));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)bubbleView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
        bubbleView.setLayoutParams(layoutParams);
    }






    /**
     * Builds the preview as a rectangle whose stroke width is a fifth of the stored size (dp
     * converted to px), with colour, tint and opacity read from preferences, centred in
     * bubbleContainer. It must run before the listeners, which dereference bubbleView.
     */
    private void addBubble(int size){

        bubbleView=new ImageView(this);
        bubbleView.setLayoutParams(new RelativeLayout.LayoutParams(size,size));

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);

        drawable.setStroke(WindowTagHelper.dpToPx(prefs.getInt("SIZE")/5), prefs.getBubbleColor("BUBBLE_COLOR_VALUE"));
        bubbleView.setColorFilter(prefs.getBubbleColor("BUBBLE_COLOR_VALUE"));
        bubbleView.setImageDrawable(drawable);
        bubbleView.setAlpha(prefs.getBubbleAlpha("BUBBLE_ALPHA_VALUE"));

        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) bubbleView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
        bubbleView.setLayoutParams(layoutParams);
        bubbleContainer.addView(bubbleView);
    }
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_bubble_settings);

        //binding views
        colorContainer=(LinearLayout)findViewById(R.id.custom_seekBar_color_bubble);
        alphaContainer=(RelativeLayout)findViewById(R.id.custom_seekBar_alpha_bubble);
        alphaSeekBar=(SeekBar)findViewById(R.id.alpha_seekBar_bubble);
        sizeSeekBar=(SeekBar)findViewById(R.id.seekBar_size_bubble);
        bubbleContainer=(RelativeLayout)findViewById(R.id.bubble_container);
        sizeDisplay=(TextView)findViewById(R.id.size_display);
        mainLayout=(RelativeLayout)findViewById(R.id.bubble_main_layout);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs=AppSettings.getInstance(this);

        Bitmap bitmap= WindowTagHelper.getBackgroundBitmap(this);
        if(bitmap!=null) {
            ViewCompat.setBackground(mainLayout, new BitmapDrawable(getResources(), bitmap));
        }
        alphaSeekBar.setBackgroundResource(R.drawable.alpha_rect);
        int dim15= WindowTagHelper.scaleDimension(Math.round(getResources().getDimension(R.dimen.size15dp)));
        alphaContainer.setPadding(dim15,0,dim15,0);

        addBubble(Math.round(WindowTagHelper.dpToPx(prefs.getInt("SIZE"))));
        // The sliders are initialised before their listeners are attached. So these setProgress
        // calls mark nothing changed; bubbleSize and alpha are filled with the stored values.
        initSizeSlider();
        initAlphaSlider();
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ColorPickerView colorPickerView=new ColorPickerView(this,new ColorPickerView.OnColorPickedListener() {
            @Override
            public void onColorPicked(int color) {
                Logger.debug(tag,"color : "+color);
                colorChanged=true;
                bubbleView.setColorFilter(color);
                colorValue=color;
            }
        });

        colorPickerView.setLayoutParams(layoutParams);
        colorContainer.addView(colorPickerView,0);

        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is false for the setProgress in initAlphaSlider, so seeding leaves the
                // flag clear; the flag takes the value from the latest call.
                alphaChanged=fromUser;
                // Example: progress 80 gives alphaValue 100 and alpha 100/255, about 0.39.
                alphaValue=minAlpha+progress*step;
                alpha=alphaValue/255.0f;
                bubbleView.setAlpha(alpha);


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                bubbleView.setAlpha(alpha);


            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                bubbleView.setAlpha(alpha);
            }
        });
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeChanged = fromUser;
                // Example: progress 23 gives bubbleSize 48 dp; the label shows its pixel value and
                // the preview is resized to that value rounded.
                bubbleSize = minSize + progress * step;
                sizeDisplay.setText(WindowTagHelper.dpToPx(bubbleSize) + "px");
                updateBubbleSize(Math.round(WindowTagHelper.dpToPx(bubbleSize)));


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                updateBubbleSize(Math.round(WindowTagHelper.dpToPx(bubbleSize)));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateBubbleSize(Math.round(WindowTagHelper.dpToPx(bubbleSize)));
            }
        });
        WindowTagHelper.register(this,tag);
    }
    /**
     * A stored size above 55 is reset to 48 before seeding. Any exception is logged and leaves the
     * slider as it was.
     */
    private void initSizeSlider(){
        try {

            sizeSeekBar.setMax((maxSize - minSize) / step);

            if(prefs.getInt("SIZE")>maxSize){
                prefs.putInt("SIZE",48);
            }
            int val = prefs.getInt("SIZE");
            bubbleSize = val;
            sizeSeekBar.setProgress(val-minSize);
            sizeDisplay.setText(WindowTagHelper.dpToPx(val) + "px");
        }catch(Exception e){
            Logger.error(tag,"handleAssistiveTouchSize Exception: "+e);
        }
    }
    private void initAlphaSlider(){
        alphaSeekBar.setMax((maxAlpha-minAlpha)/step);
        // The stored alpha is a 0..1 fraction; it is scaled to 0..255 and shifted by minAlpha, so
        // 0.5 gives 128 and progress 108.
        alpha=prefs.getBubbleAlpha("BUBBLE_ALPHA_VALUE");
        int progress=Math.round(alpha* 255f);
        alphaSeekBar.setProgress(progress-minAlpha);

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
            // Size is written under both BUBBLE_RADIUS_VALUE and SIZE; closing is set before
            // finish so onPause treats the exit as deliberate.
            case R.id.save:
                if(colorChanged) {
                    prefs.putBubbleColor("BUBBLE_COLOR_VALUE", colorValue);
                }
                if(alphaChanged){
                    prefs.putBubbleAlpha("BUBBLE_ALPHA_VALUE",alpha);
                }
                if(sizeChanged){
                    prefs.saveInt(this,"BUBBLE_RADIUS_VALUE", bubbleSize);
                    prefs.putInt("SIZE", bubbleSize);
                }
                Toast.makeText(this, getResources().getString(R.string.saved), Toast.LENGTH_LONG).show();
                closing=true;
                finish();
                break;
            case android.R.id.home:
                if(alphaChanged|| colorChanged||sizeChanged){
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
    public void onBackPressed(){
        // With unsaved edits Back only opens the dialog. Otherwise it sets
        // AppSettings.finishDashboard, which DashboardTabs checks in onPause to finish itself.
        if(alphaChanged|| colorChanged||sizeChanged){
            DiscardDialog dialog=new DiscardDialog();
            dialog.showDialog(this,this,getResources().getString(R.string.discard),getResources().getString(R.string.message),true);
        }
        else{
            closing=true;
            AppSettings.finishDashboard=true;
            super.onBackPressed();
        }

    }


    @Override
    public void onPause(){
        super.onPause();
        // Refreshes the floating bubble so that saved settings show, but only while its status is
        // "1".
        if("1".equals(prefs.getString("ASSITIVE_TOUCH_STATUS"))){
            FloatingBubbleNew.updateBubble();
        }
        // Leaving without Save, discard or Back, for example by switching apps, finishes the whole
        // task on API 16 and later, and this activity alone before that.
        if(!closing) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            } else {
                finish();
            }
        }
    }
    @Override
    public void onResume(){
        super.onResume();

    }
    @Override
    public void onStop(){
        super.onStop();
    }




}
