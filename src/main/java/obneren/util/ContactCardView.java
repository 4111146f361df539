/*
 * Fills a contact detail screen from one Contact. It finds the screen's containers in the given
 * root view, shows the detail layout and back button, and at once binds the name, photo,
 * addresses, phones, emails and notes. The address, phone and email fields are JSON strings, each
 * holding an array under a fixed key. Each array becomes a header plus one row per entry, built by
 * ContactRowBuilder, and the same data is appended to the plain-text summary in detailsText. Phone
 * and email rows also record their view ids in SparseArrays keyed to the number or address. The
 * back button hides the detail layout and shows the list again.
 */
package obneren.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.batman.obneren.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactCardView implements View.OnLongClickListener
{
    /**
     * All three list containers are emptied at the start of bindContact and again by the back
     * button, but notesContainer is only shown or hidden, never emptied.
     */
    private LinearLayout
        addressContainer,
        phoneContainer,
        emailContainer,
        notesContainer;
    private RelativeLayout addressLayout;
    /**
     * addressLayout and addressLayoutAlt are looked up with the same id, so both refer to one
     * view. The constructor shows it through the first, and the back button hides it through the
     * second.
     */
    private RelativeLayout listContainer,addressLayoutAlt;
    private ImageView backButton;
    private final int viewType = 4;
    private String tag = "AddressScreen";
    /**
     * Keys are view ids returned by ContactRowBuilder.build and values are that row's number or
     * email. Each phone puts two ids into phoneActionIds and one into phoneSecondaryIds, and each
     * email puts two ids into emailActionIds.
     */
    private SparseArray<String>
        phoneActionIds=new SparseArray<>(),
        phoneSecondaryIds=new SparseArray<>(),
        emailActionIds=new SparseArray<>();
    private View rootView;
    private Context context;
    /**
     * Plain-text summary filled in the order addresses, phones, emails, notes. Each section starts
     * after a blank line with its heading string, followed by "type : value" lines.
     */
    private String detailsText="";
    private Contact contact;
    /**
     * The first three values are the row kinds passed to createRow. viewCounter is incremented
     * once for each phone, WhatsApp and email row added.
     */
    private int
        addressType=1,
        emailType=2,
        phoneType=3,
        viewCounter=0;
    private CircleImageView profilePic;
    private TextView notesTitle,notesText,addName;

    /**
     * contact must be non-null, because it is logged through getCompleteName before binding.
     * rootView must contain every id looked up below.
     */
    public ContactCardView(Context context, View rootView, Contact contact)
    {
        this.contact = contact;
        this.rootView = rootView;
        this.context = context;
        addressContainer = (LinearLayout)rootView.findViewById(R.id.address_container);
        phoneContainer = (LinearLayout)rootView.findViewById(R.id.phone_container);
        emailContainer = (LinearLayout)rootView.findViewById(R.id.email_container);
        notesContainer = (LinearLayout)rootView.findViewById(R.id.notes_container);
        addressLayout= (RelativeLayout) rootView.findViewById(R.id.address_layout);
        backButton=(ImageView) rootView.findViewById(R.id.back_all_contacts);
        listContainer=(RelativeLayout) rootView.findViewById(R.id.list_container);
        addressLayoutAlt=(RelativeLayout) rootView.findViewById(R.id.address_layout);
        addressLayout.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        profilePic=(CircleImageView)rootView.findViewById(R.id.profilePic);
        notesTitle=(TextView)rootView.findViewById(R.id.notesTitle);
        notesText=(TextView)rootView.findViewById(R.id.notesText);
        addName=(TextView)rootView.findViewById(R.id.add_name);
        Logger.debug(tag,"complete Address :"+contact.getCompleteName());
        // Restores the list view. The name, photo and notes views keep their content until the
        // next bind overwrites them.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listContainer.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                addressLayoutAlt.setVisibility(View.GONE);
                addressContainer.removeAllViews();
                phoneContainer.removeAllViews();
                emailContainer.removeAllViews();
            }
        });

        //Fill contactView with data
        bindContact();
    }

    private void bindContact()
    {
        // Clearing first keeps rows from stacking when the containers still hold rows of an
        // earlier contact.
        addressContainer.removeAllViews();
        phoneContainer.removeAllViews();
        emailContainer.removeAllViews();
        String nameDetails;
        nameDetails=contact.getCompleteName();
        bindName(nameDetails);
        bindProfilePic();
        String phones= contact.getCompletePhone();
        String emails= contact.getCompleteEmail();
        String addresses= contact.getCompleteAddress();
        Logger.debug(tag, "phone: " + phones);
        Logger.debug(tag, "email: " + emails);
        // Only null hides a container. A non-null string that fails to parse still leaves the
        // container visible, holding whatever the fill method added before the failure.
        if (addresses != null) {
            fillAddresses(addresses);
            addressContainer.setVisibility(View.VISIBLE);
        }
        else {
            addressContainer.setVisibility(View.GONE);
        }
        if (phones != null) {
            fillPhones(phones);
            phoneContainer.setVisibility(View.VISIBLE);
        }
        else {
            phoneContainer.setVisibility(View.GONE);
        }
        if (emails != null) {
            fillEmails(emails);
            emailContainer.setVisibility(View.VISIBLE);
        }
        else{
            emailContainer.setVisibility(View.GONE);
        }
        JSONObject allNotes;
        String notesStr= contact.getNotes();
        // The plain-text notes, trimmed of the newline the service puts first, go into a JSON
        // object as its "notes" string. Notes that are only whitespace hide the notes view.
        if(notesStr!=null && notesStr.length()>0){
            try{
                allNotes = new JSONObject().put("notes", notesStr.trim());
                Logger.debug(tag, "allNotes : " + allNotes);
                if(allNotes.has("notes")){

                    String notesStr2 = allNotes.getString("notes");
                    Logger.debug(tag, "notesStr2 : " +notesStr2);
                    if(notesStr2 != null && notesStr2.length()==0){
                        notesContainer.setVisibility(View.GONE);
                    }else{
                        notesContainer.setVisibility(View.VISIBLE);
                        notesText.setText(notesStr2);
                        // Notes end the summary because this runs after the address, phone and
                        // email fills.
                        detailsText=detailsText+"\n\n"+context.getString(R.string.notes)+"\n"+notesStr2;
                    }

                }

            }catch(JSONException ex)
            {
                Logger.debug(tag, "json Exception e :" + ex);
            }
        }
        else{
            notesContainer.setVisibility(View.GONE);
        }



    }
    /**
     * Expects an object whose "full_name" value is read as text and parsed as an array, whose
     * first element holds "first" and "last". For example
     * {"full_name":[{"first":"Ann","last":"Lee"}]} sets "Ann Lee". Null or empty input changes
     * nothing.
     */
    private void bindName(String nameDetails) {
        JSONObject objectContainingAllNames;
        if(nameDetails!=null && nameDetails.length()>0) {

            try{
                objectContainingAllNames = new JSONObject(nameDetails);
                Logger.debug(tag, "allNotes : " + objectContainingAllNames);
                JSONArray nameArray;
                JSONObject nameObject = null;
                String allNames=null;
                try {
                    if (objectContainingAllNames.has("full_name")) {
                        allNames = objectContainingAllNames.getString("full_name");
                    }
                if (allNames != null) {
                    nameArray = new JSONArray(allNames);
                    nameObject = (JSONObject) nameArray.get(0);
                }}catch(JSONException ex2)
                {
                    Logger.debug(tag, "json Exception name :" + ex2);
                    // An empty array makes get(0) throw, and landing here leaves addName with its
                    // previous text.
                    nameObject = null;
                }
             if(nameObject!=null) {
                 String f_name="";
                 String l_name="";
                 if (nameObject.has("first")) {
                     f_name = nameObject.getString("first");
                     Logger.debug(tag, "f_name : " + f_name);
                 }
                 if (nameObject.has("last")) {
                     l_name = nameObject.getString("last");
                     Logger.debug(tag, "l_name : " + l_name);
                 }
                 // A missing part stays "", so only "first":"Ann" gives "Ann " with a trailing
                 // space.
                 addName.setText(f_name+" "+l_name);
             }


            }catch(JSONException ex)
            {
                Logger.debug(tag, "json Exception e :" + ex);
            }

        }
    }
    /**
     * Any exception leaves the picture view exactly as it was.
     */
    private void bindProfilePic(){
        try {
            Bitmap bm = WindowTagHelper.decodeBitmap(contact.getPhoto());
            if (bm != null) {
                profilePic.setImageBitmap(bm);
                profilePic.setVisibility(View.VISIBLE);
            } else {
                profilePic.setVisibility(View.GONE);
            }
        }
        catch (Exception e){

        }
    }
    /**
     * Expects {"complete_address":[{"address":...,"type":...},...]}. An entry missing either key
     * throws, which ends the loop, so rows already added stay and later ones are dropped.
     */
    private void fillAddresses(String addressesStr)
    {
        JSONObject addressObject;
        JSONArray addressArray;
        try {
            addressObject = new JSONObject(addressesStr);
            addressArray = addressObject.getJSONArray("complete_address");
            // The padding order is left, top, right, bottom, so only a one-dp bottom padding is
            // set. The same array is used for the header and every row.
            int[] padding={0,0,0,(int)context.getResources().getDimension(R.dimen.size1dp)};
            // The header gets view id 1, as do the phone and email headers, so that id repeats
            // across the containers.
            TextView tv = TextViewFactory.createTextView(context,context.getString(R.string.address),ViewGroup.LayoutParams.MATCH_PARENT, 1,context.getResources().getDimension(R.dimen.font_size17), Gravity.CENTER,padding,
                    ContextCompat.getColor(context, R.color.light_purple));
            addressContainer.addView(tv);
            int addressId = 0;
            int headings = 0;
            // Address rows get ids 0, 2, 4 and so on through addressId.
            for (int i = 0; i < addressArray.length(); i++,addressId=addressId+2) {
                JSONObject newObject = (JSONObject)addressArray.get(i);
                String address = newObject.getString("address");
                String type = newObject.getString("type");
                // Every row but the last shows a divider; with three entries, rows 0 and 1 get
                // one.
                boolean dividerVisibility = i != addressArray.length() - 1;
                new ContactRowBuilder()
                        .createRow(this, context,
                                addressType, addressId, type, address,
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, addressContainer,
                                dividerVisibility,
                                Gravity.START,
                                padding)
                        .build();
                // if first element in list, add as subtitle
                if (headings == 0) {
                    // The heading goes into the summary only once, before the first address.
                    detailsText = detailsText+"\n\n"+context.getString(R.string.address);
                    headings++;
                }
                detailsText = detailsText+ "\n" + type+" : "+address;

            }
        }
        catch (Exception e) {
            Logger.error(tag, "fillAddress JSON exception: " + e);
        }
    }

    /**
     * Expects {"complete_phone":[{"phone":...,"type":...},...]}. Each number gets a row and may
     * also get a WhatsApp row, and both share the phoneId counter.
     */
    private void fillPhones(String phoneStr)
    {
        try {
            JSONObject completePhoneObject = new JSONObject(phoneStr);
            JSONArray completePhoneArray = completePhoneObject.getJSONArray("complete_phone");
            int[] padding={0,0,0,(int)context.getResources().getDimension(R.dimen.size1dp)};
            TextView tv = TextViewFactory.createTextView(context,context.getString(R.string.phone),ViewGroup.LayoutParams.MATCH_PARENT, 1,context.getResources().getDimension(R.dimen.font_size17), Gravity.CENTER,padding,
                    ContextCompat.getColor(context, R.color.light_purple));
            phoneContainer.addView(tv);
            // phoneId grows by 5 after each main row and by 5 more after each WhatsApp row. With
            // two numbers that both get WhatsApp rows, the ids run 1000, 1005, 1010, 1015. With no
            // WhatsApp rows they run 1000 and 1005.
            int phoneId = 0;
            for (int i = 0; i < completePhoneArray.length(); i++) {
                viewCounter++;
                JSONObject newObject = (JSONObject)completePhoneArray.get(i);
                String phone = newObject.getString("phone");
                String type = newObject.getString("type");
                boolean dividerVisibility = i != completePhoneArray.length() - 1;
            final int[] currentRowIds = new ContactRowBuilder().
                        createRow(this, context,
                                phoneType,
                                1000+phoneId,
                                type, phone,
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, phoneContainer, dividerVisibility,
                                Gravity.START,
                                padding)
                        .build();
                // build must return at least three ids: the first two map to phoneActionIds and
                // the third to phoneSecondaryIds.
                phoneActionIds.append(currentRowIds[0], phone);
                phoneActionIds.append(currentRowIds[1], phone);
                phoneSecondaryIds.append(currentRowIds[2], phone);
                if(i==0){
                    detailsText = detailsText+"\n\n"+context.getString(R.string.phone);
                }
                detailsText = detailsText + "\n" + type+" : "+phone;
                phoneId=phoneId+5;
                // A null result adds no row, and phoneId then advances only by the earlier 5.
                ContactRowBuilder.WhatsAppRow whatsAppRow = new ContactRowBuilder().createWhatsAppRow(ContactRowBuilder.whatsAppPackage(),
                        this, context,1000+ phoneId, phone, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, phoneContainer, dividerVisibility,
                        Gravity.START, padding);
                        if(whatsAppRow!=null){
                            whatsAppRow.addToContainer();
                            whatsAppRow.getChatButton().setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v){
                                }
                            });
                            whatsAppRow.getCallButton().setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v){
                                }
                            });
                            whatsAppRow.getVideoCallButton().setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v){
                                }
                            });

                            detailsText = detailsText+"\n\n"+context.getString(R.string.whatsapp)+ " : " + phone;
                            detailsText = detailsText + "\n" + type+" : "+phone;
                            phoneId=phoneId+5;
                            viewCounter++;
                        }

            }
        }
        catch (Exception e) {
            Logger.error(tag, "fillPhone JSON exception: " + e);
        }

    }

    /**
     * Expects {"complete_email":[{"email":...,"type":...},...]}. Row ids are 2000, 2005, 2010 and
     * so on, because emailId grows by 5 for each entry.
     */
    private void fillEmails(String emailsStr)
    {
        JSONObject completeEmailObject;
        JSONArray completeEmailArray;
        try {
            completeEmailObject = new JSONObject(emailsStr);
            completeEmailArray = completeEmailObject.getJSONArray("complete_email");
            int[] padding={0,0,0,(int)context.getResources().getDimension(R.dimen.size1dp)};
            TextView tv = TextViewFactory.createTextView(context,context.getString(R.string.email),ViewGroup.LayoutParams.MATCH_PARENT, 1,context.getResources().getDimension(R.dimen.font_size17), Gravity.CENTER,padding,
                    ContextCompat.getColor(context, R.color.light_purple));
            emailContainer.addView(tv);
            int i;
            int emailId = 0;
            int headings=0;
            for (i=0;i<completeEmailArray.length(); i++) {
                viewCounter++;
                JSONObject newObject = (JSONObject)completeEmailArray.get(i);
                String email = newObject.getString("email");
               String type = newObject.getString("type");
                boolean dividerVisibility = i != completeEmailArray.length() - 1;
                final int[] currentRowIds = new ContactRowBuilder().
                        createRow(this, context,
                                emailType,
                                2000+emailId,
                                type, email,
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, emailContainer, dividerVisibility,
                                Gravity.START,
                                padding)
                        .build();
                // map the row's view ids to the email address
                emailActionIds.append(currentRowIds[0], email);
                emailActionIds.append(currentRowIds[1], email);
                // The email heading is written only once, before the first address line.
                if(headings==0){
                    detailsText = detailsText+"\n\n"+context.getString(R.string.email);
                    headings++;
                }
                detailsText = detailsText+ "\n" + type+" : "+email;

                emailId=emailId+5;

            }
        }
        catch (Exception e) {
            Logger.error(tag, "fillEmail JSON exception: " + e);
        }
    }


    /**
     * Returning false leaves long clicks unconsumed, so the view's normal long-click handling
     * still runs.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }



}
