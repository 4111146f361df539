package obneren.util;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneNumberUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background service that reads device contacts into Contact objects and sends the list as a local
 * broadcast. IntentService runs onHandleIntent on a worker thread, so the blocking content queries
 * here stay off the main thread.
 */
public class AccessContactsService extends IntentService {
    private static String TAG = "AccessContactsService";
    private Intent broadcastIntent;

    /**
     * Contacts keyed by their Contacts._ID string. The detail readers find their contact through
     * the CONTACT_ID column of each data row, so those ids must match these keys.
     */
    private HashMap<String, Contact> contactsById = null;

    public AccessContactsService()
    {
        super(TAG);
    }

    /**
     * Access phone photo of any contact
     */
    @SuppressWarnings("deprecation")
    private Contact attachPhoto(Cursor cursor, Contact contact, ContentResolver cr)
    {
        // Reads the thumbnail column of the row the cursor is on, so the cursor must already be
        // positioned on a contact row. A null URI leaves the contact without a photo. Any failure
        // while loading or encoding is swallowed and the contact is returned without a photo. The
        // bitmap is stored as lossless PNG, which ignores the quality argument.
        String uri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.PHOTO_THUMBNAIL_URI));
        if (uri != null) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, Uri.parse(uri.toString()));
                if (bitmap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    contact.setPhoto(stream.toByteArray());
                }
            }
            catch (Exception e) {}
        }
        return contact;
    }

    /**
     * Reads contacts of the default directory together with their details
     * @param context Application context
     * @return List of contacts, empty if none could be read
     */
    private ArrayList<Contact> readContacts(Context context)
    {
        // A fresh map on every call, so contacts from an earlier run are dropped.
        contactsById = new HashMap<String, Contact>();
        ContentResolver cr = context.getContentResolver();
        Logger.debug(TAG, "QUERY before");
        Cursor cursor = null;
        try {
            cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                    null, null, null);

            if (cursor.getCount() > 0 && cursor != null) {
                while (cursor.moveToNext()) {
                    // account for Android L
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Read misc data associated with this contact
                        // This allows us to filter out contacts reported not to be in the default
                        // Contacts app
                        String inDefaultDirectory = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.IN_DEFAULT_DIRECTORY));
                        // On API 21 and later, only contacts whose IN_DEFAULT_DIRECTORY is "1" are
                        // kept. On earlier versions every contact is read.
                        if (!inDefaultDirectory.equals("1")) continue;
                    }
                    // extract necessary columns
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String rawId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.NAME_RAW_CONTACT_ID));
                    String lastUpdated = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP));
                    String name =cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    // Create contact
                    Contact contact = new Contact(id, 999, lastUpdated);
                    contact.setDisplayName(name);

                    Logger.debug(TAG, "id: "+id+" rawId: "+rawId+" name: "+name);
                    // Must run while the cursor is still on this row, because attachPhoto reads
                    // its thumbnail column.
                    contact = attachPhoto(cursor, contact, cr);
                    // A repeated id replaces the earlier entry, so each contact id appears once.
                    contactsById.put(id, contact);

                }
                // The detail readers run only after the map is complete, because each one skips
                // rows whose contact id is not yet a key. Each reader catches its own exceptions,
                // so one failed query does not stop the others.
                // the remaining details of each contact are added by these functions
                readAddresses(cr, context);
                readPhoneNumbers(cr,context);
                readEmails(cr, context);
                addGroups(cr, context);
                readNotes(cr);

                // The list follows HashMap iteration order, not the order of the query.
                return mapToList(contactsById);
            }
        }
        catch (Exception e) {
                e.printStackTrace();
            Logger.error(TAG, "readDirectoryContacts Exception: " + e);
        }
        finally {
            if (cursor != null) cursor.close();
        }
        // Reached when no contacts are found or when any step above throws. The caller then gets
        // an empty list, so the window shows an empty list instead of its spinner.
        return new ArrayList<Contact>();
    }

    /**
     * Returns null for a null map. If iteration throws, the partly filled list is returned.
     */
    private ArrayList<Contact> mapToList(HashMap<String, Contact> map)
    {
        if (map == null) return null;
        ArrayList<Contact> list = new ArrayList<Contact>();
        try {
            Iterator<String> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {

                list.add(map.get(iterator.next()));
            }
        }
        catch (Exception e) {
            Logger.error(TAG, "maptoList Exception: " + e);
        }
        return list;
    }

    /**
     * Add notes to contacts
     */
    private void readNotes(ContentResolver cr)
    {
        // Reads every Note row of the Data table, filtered by MIME type. The notes of one contact
        // are joined with newlines, and the first note is also preceded by one because the text
        // starts out empty: notes "a" then "b" give "\na\nb". A note that already occurs anywhere
        // in the joined text is skipped.
        Contact currentContact;
        Cursor c;
        String currentNote;
        try {
            // set up cursor
            c = cr.query(ContactsContract.Data.CONTENT_URI,
                    new String[] {ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.Note.NOTE},
                    ContactsContract.Data.MIMETYPE+"=?", new String[]{ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE},
                    null);
            // loop through cursor to add notes
            if (c != null) {
                while (c.moveToNext()) {
                    // Column indexes follow the projection: 0 is CONTACT_ID and 1 is NOTE.
                    String contactId = c.getString(0);
                    currentNote = c.getString(1);
                    if (currentNote == null || currentNote.length() <= 0) continue;
                    // if note valid, retrieve associated contact, append new note, and place back in contacts list
                    currentContact = contactsById.get(contactId);
                    if (currentContact != null) {
                        String updatedNote="";
                        if (currentContact.getNotes() != null) updatedNote = currentContact.getNotes();
                        // make sure this isn't a duplicate
                        if (updatedNote.contains(currentNote)) continue;
                        updatedNote = updatedNote + "\n" + currentNote;
                        currentContact.setNotes(updatedNote);
                        contactsById.put(contactId, currentContact);
                    }
                }
                c.close();
            }

        }
        catch (Exception e) {
        Logger.error(TAG, "addNotes Exception :"+e);
        }
    }

    private void readEmails(ContentResolver cr, Context context)
    {

        try {
            // Rows for contacts not in the map are skipped. An exception in any row ends the loop,
            // so later rows are not read.
            Cursor emailCur = cr.query( ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, null, null, null);
            if(emailCur!=null) {
                while (emailCur.moveToNext()) {
                    String contactId = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
                    // retrieve associated contact, append new email, and place back in contacts list
                    Contact currentContact = contactsById.get(contactId);
                    if (currentContact == null) continue;
                    String emailId = emailCur.getString( emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    String Type = emailCur.getString( emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA2));
                    String typeLabel = emailCur.getString( emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA3));
                    String type;
                    try {
                        // DATA2 holds the numeric type and DATA3 the custom label. If the type is
                        // missing or not a number, parseInt throws and the label falls back to
                        // "Other".
                        type = (String) ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(),
                                Integer.parseInt(Type), typeLabel);
                    } catch (Exception x) {
                        type = "Other";
                    }

                    // Empty addresses are not added. An address already held, compared after
                    // trimming, is not added either.
                    if (emailId != null && emailId.length() > 0 && isNotDuplicateEmail(emailId, currentContact)) {
                        currentContact.addEmail(emailId, type, 0);
                        Logger.debug(TAG, "Email: "+emailId+" id: "+contactId);
                        // The map already holds this same object, so this put changes nothing. The
                        // update is visible through the reference.
                        contactsById.put(contactId, currentContact);
                    }

                }
                emailCur.close();
            }
        }
        catch (Exception e) {
            Logger.error(TAG, "readEmail exception: " + e);
        }
    }

    /**
     * Test if phone is duplicate of existing phones
     * Check with phone comparison, in order to avoid different formatting of same number treated like two different numbers
     * @param phoneNumberToTest Number to test
     * @param contactToCheck contact to check. Include existing phones
     * @return true if not duplicate; otherwise false.
     */
    private static boolean isNotDuplicatePhone(String phoneNumberToTest, Contact contactToCheck)
    {
        // without a contact there is nothing to add the phone to
        if (contactToCheck == null) return false;
        // Expects an object with a "complete_phone" array whose entries carry a "phone" string.
        // PhoneNumberUtils.compare matches numbers that differ only in formatting. JSON that is
        // null, empty or unparseable counts as not a duplicate.
        String completePhoneJSON = contactToCheck.getCompletePhone();
        if (completePhoneJSON != null) {
            JSONArray completePhoneArray;
            JSONObject completePhoneObject;
            try {
                if (completePhoneJSON != null && completePhoneJSON.length() > 0) {
                    completePhoneObject = new JSONObject(completePhoneJSON);
                    completePhoneArray = completePhoneObject.getJSONArray("complete_phone");
                    for (int i = 0; i < completePhoneArray.length(); i++) {
                        JSONObject currentPhoneJSON = (JSONObject)completePhoneArray.get(i);
                        String currentPhone = currentPhoneJSON.getString("phone");
                        if (PhoneNumberUtils.compare(currentPhone, phoneNumberToTest)) return false;
                    }
                }
            }
            catch (Exception e) {
                Logger.error(TAG, "notDuplicatePhoneNumber Exception :"+ e);
            }
        }
        // if made it past error and check handlers, assume passed phone number is not a duplicate
        return true;
    }

    /**
     * In order to read user created group names in phone contacts
     */
    private static HashMap<String,String> readGroupTitles(Context context)
    {
        // Maps each group _ID to its TITLE. The result is empty, never null, when the cursor is
        // null or the query throws.
        HashMap<String,String> groups = new HashMap<>();
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.Groups.CONTENT_URI,
                    new String[] {ContactsContract.Groups._ID, ContactsContract.Groups.TITLE},
                    null, null, null);
            if (cursor != null) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String title = cursor.getString(1);
                        groups.put(cursor.getString(0), title);
                    }
                }
                cursor.close();
            }
        }
        catch (Exception e) {
            Logger.error(TAG, "readProfilePic exception: " + e);
        }
        return groups;
    }

    private void readPhoneNumbers(ContentResolver cr, Context context)
    {
        String Type;
        Contact contact;
        try {
            // A missing DATA2 type is read as type code 1. An exception in any row ends the loop,
            // so the remaining phone rows are not read.
            Cursor phoneCur = cr.query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

            if(phoneCur!=null) {
                while (phoneCur.moveToNext()) {

                    String contactId = phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    // retrieve associated contact, append new phone, and place back in contacts list
                    contact = contactsById.get(contactId);
                    if (contact == null) continue;
                    if (contact != null) {
                        String phoneId = phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
                        String Type1 = phoneCur.getString( phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA2));
                        if(Type1!=null){
                            Type = Type1;
                        }else
                            Type = "1";
                        String typeLabel=phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA3));
                        Logger.debug(TAG, "phone no :" + phoneId);
                        String type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(),
                                Integer.parseInt(Type), typeLabel);
                        // add phone if number is not empty and the number is not a duplicate.
                        if (phoneId != null && phoneId.length() > 0) {
                            // Only non-empty numbers that don't match an existing number of this
                            // contact are added.
                            if (isNotDuplicatePhone(phoneId, contact)) {
                                contact.addPhone(phoneId, type, 0);
                                contactsById.put(contactId, contact);
                            }
                        }

                    }
                }
                phoneCur.close();
            }
        }
        catch (Exception e) {
            Logger.error(TAG, "readPhoneNumber exception: " + e);
        }
    }
    /**
     * Emails count as equal only if they match exactly after trimming, so case differences make
     * them different. A null contact returns false, and JSON that is missing or unparseable
     * returns true.
     */
    private static boolean isNotDuplicateEmail(String emailToTest, Contact contactToCheck)
    {
        // without a contact there is nothing to add the email to
        if (contactToCheck == null) return false;
        String completeEmailJSON = contactToCheck.getCompleteEmail();
        if (completeEmailJSON != null) {
            try {
                if (completeEmailJSON != null && completeEmailJSON.length() > 0) {
                    JSONObject completeEmailObject = new JSONObject(completeEmailJSON);
                    JSONArray emailArray = completeEmailObject.getJSONArray("complete_email");
                    for (int i = 0; i < emailArray.length(); i++) {
                        JSONObject currentEmailJSON = (JSONObject)emailArray.get(i);
                        String currentEmail = currentEmailJSON.getString("email");
                        if (emailToTest.trim().equals(currentEmail.trim())) return false;
                    }
                }
            }
            catch (Exception e) {
                Logger.error(TAG, "notDuplicateEmail Exception :"+ e);
            }
        }
        // if made it past error and check handlers, assume passed email is not a duplicate
        return true;
    }



    private void readAddresses(ContentResolver cr, Context context)
    {
        Cursor addrCur = null;
        try {
            // Stores the trimmed FORMATTED_ADDRESS of each row. As in the other readers, an
            // exception in one row ends the read for all remaining rows.
            addrCur = cr.query( ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null, null, null, null);
            Contact currentContact;
            if(addrCur!=null) {
                while (addrCur.moveToNext()) {
                    String contactId = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID));
                    currentContact = contactsById.get(contactId);
                    if (currentContact == null) continue;
                    String addrId = addrCur.getString( addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
                    String Type = addrCur.getString( addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                    String typeLabel = addrCur.getString( addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL));

                    String type = (String) ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(),
                            Integer.parseInt(Type), typeLabel);
                    String mailAddress = addrId.trim();

                    if (mailAddress != null && mailAddress.length()>0){
                        currentContact.addAddress(mailAddress, type, 0.0, 0.0, 0);
                        contactsById.put(contactId, currentContact);
                    }
                }
            }
        }
        catch (Exception e) {
            Logger.error(TAG, "readAddress exception: " + e);
        }
        finally {
            if (addrCur != null) addrCur.close();
        }
    }

    private void addGroups(ContentResolver cr, Context context)
    {
        Contact contact;
        // Titles are loaded first so that each membership row's GROUP_ROW_ID can be turned into a
        // name.
        HashMap<String,String> groupTitles = readGroupTitles(context);
        Cursor groups;
        try {
            groups = cr.query(ContactsContract.Data.CONTENT_URI, new String[] {ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID},
                    ContactsContract.Data.MIMETYPE+"=?", new String[]{ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE}, null);
            if (groups != null) {
                while (groups.moveToNext()) {
                    contact = null;
                    // extract key and retrieve associated contact
                    String groupContactKey = groups.getString(0);
                    String groupName = groupTitles.get(groups.getString(1));
                    //restricting this group name, and memberships of unknown groups. Not displaying them to user.
                    if(groupName == null || groupName.equals("My ContactsApp"))
                        continue;
                    contact = contactsById.get(groupContactKey);
                    if (contact != null) {
                        ArrayList<String> currentGroups = contact.getGroups();
                        if (currentGroups == null) currentGroups = new ArrayList<String>();
                        // No duplicate check here, so each membership row adds one entry.
                        currentGroups.add(groupName);
                        contact.setGroups(currentGroups);
                        contactsById.put(groupContactKey, contact);
                    }

                }
                groups.close();
            }
        }
        catch (Exception e) {
            Logger.error(TAG, "addGroups Exception :"+e);
        }
    }


    @Override
    protected void onHandleIntent(Intent intent)
    {
        Logger.debug(TAG, "Inside onHandleIntent");
        // The action and the extra key are both "Stored_addresses", and receivers must register
        // for that action. The extra is empty when reading failed or found no contacts.
        broadcastIntent = new Intent ("Stored_addresses");

        ArrayList<Contact> storedContacts = readContacts(getApplicationContext());
        broadcastIntent.putExtra ("Stored_addresses", storedContacts);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

    }
}
